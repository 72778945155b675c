package app.media;

import android.os.Bundle;

/**
 * The remote input that RemoteInputHelper turns into a platform RemoteInput.
 */
final class RemoteInputSupport {

    /**
     * RemoteInputCompat extends it, and NotificationActionCompat holds arrays of it.
     */
    public abstract static class RemoteInputBase {
        /** Makes remote inputs; it has no members. */
        public interface RemoteInputBaseFactory {
        }

        public abstract String getResultKey();

        public abstract CharSequence getLabel();

        public abstract CharSequence[] getChoices();

        public abstract boolean getAllowFreeForm();

        public abstract Bundle getExtras();
    }
}
