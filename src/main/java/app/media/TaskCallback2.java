package app.media;

/**
 * Work steps run by LoadTask: onStart, then loadInBackground, then onPostExecute.
 */
public interface TaskCallback2 {
    void onStart();

    void loadInBackground();

    void onPostExecute();
}
