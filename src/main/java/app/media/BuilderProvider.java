package app.media;

import android.app.Notification;

/**
 * Gives the platform Notification.Builder behind a compat builder.
 */
interface BuilderProvider {
    /**
     * Returns the platform builder itself, for calls made directly on it.
     */
    Notification.Builder getBuilder();
}
