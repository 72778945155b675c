package app.media;

/**
 * Adds notification actions to a builder.
 */
interface ActionApplier {
    /**
     * Each call adds one action to the builder.
     */
    void addAction(NotificationSupport.NotificationActionCompat action);
}
