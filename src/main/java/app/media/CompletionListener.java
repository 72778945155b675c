/*
 * Single-method callback that FileDownloadTask calls after each download attempt ends.
 */
package app.media;

public interface CompletionListener {
	void onFinished();
}
