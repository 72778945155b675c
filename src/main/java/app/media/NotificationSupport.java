/*
 * Holds a notification action whose icon, title, intent, extras and remote inputs are set once in
 * the constructor and only read back through getters.
 */
package app.media;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * A notification action, as NotificationActionHelper adds it to a platform builder.
 */
final class NotificationSupport {

    public static class NotificationActionCompat {
        private final int icon;
        private final CharSequence title;
        private final PendingIntent actionIntent;
        private final Bundle extras;
        private final RemoteInputSupport.RemoteInputBase[] remoteInputs;

        /**
         * Stores the bundle and array as passed, without copying, so later changes by the caller
         * show through.
         */
        public NotificationActionCompat(int icon, CharSequence title, PendingIntent actionIntent, Bundle extras, RemoteInputSupport.RemoteInputBase[] remoteInputs) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
            this.extras = extras;
            this.remoteInputs = remoteInputs;
        }

        public int getIcon() {
            return icon;
        }

        public CharSequence getTitle() {
            return title;
        }

        public PendingIntent getActionIntent() {
            return actionIntent;
        }

        /** May be null. */
        public Bundle getExtras() {
            return extras;
        }

        /** May be null. */
        public RemoteInputSupport.RemoteInputBase[] getRemoteInputs() {
            // A caller must check for null before passing this to RemoteInputHelper.toPlatform,
            // which reads the array's length.
            return remoteInputs;
        }
    }
}
