package app.media;

/**
 * Hears whether an app install was registered.
 */
public interface InstallListener {
    void onRegistered(String rewardMessage);

    /**
     * Called with a message when registration did not succeed.
     */
    void onRegistrationFailed(String message);
}
