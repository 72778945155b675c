/*
 * Contract with a single method, release, that takes no arguments.
 */
package app.media;

public interface Releasable {
   void release();
}
