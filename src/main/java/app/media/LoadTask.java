package app.media;

import android.os.AsyncTask;

/**
 * Runs a LoadTaskCallback: onStart on the calling (UI) thread, loadInBackground in the background,
 * one task after another, then onPostExecute back on the UI thread.
 */
public class LoadTask {
    private final LoadTaskCallback callback;

    public LoadTask(LoadTaskCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        // An AsyncTask runs only once, so each execute() builds a new one.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // This runs off the UI thread and must not touch views; view work belongs in
                // onPostExecute().
                callback.loadInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onPostExecute();
            }
        }.execute();
    }
}
