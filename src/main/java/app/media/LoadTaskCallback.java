/*
 * Declares the three hooks that a LoadTask calls: onStart, loadInBackground and onPostExecute.
 */
package app.media;

public interface LoadTaskCallback {
    void onStart();

    void loadInBackground();

    void onPostExecute();
}
