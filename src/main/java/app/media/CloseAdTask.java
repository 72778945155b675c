package app.media;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Closes a clicked ad. A real ad SDK would report the click to its server in the background; this
 * stand-in calls no server, so the background step is empty and the activity and config are not
 * kept. On the UI thread the listener hears of the close, then the callback runs.
 */
final class CloseAdTask extends AsyncTask<Void, Void, Void> {

    interface CloseCallback {
        void onComplete();
    }

    private final RevMobActivity.AdListener listener;
    private final CloseCallback callback;

    /**
     * activity and adConfig are accepted but not stored; only listener and callback are kept.
     */
    CloseAdTask(Activity activity, RevMobActivity.AdConfig adConfig, RevMobActivity.AdListener listener, CloseCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener may be null. The callback is called without a check, so it must be
        // non-null.
        if (listener != null) {
            listener.onClose();
        }
        callback.onComplete();
    }
}
