/*
 * Unchecked exception that carries only a message and builds on Android's runtime exception type.
 */
package app.media;

import android.util.AndroidRuntimeException;

final class InitializationException extends AndroidRuntimeException {

   public InitializationException(String message) {
      super(message);
   }

}
