/*
 * Handles DownloadManager completion broadcasts. It queries the status of the download whose id
 * the parent MainActivity2 stores in downloadId. When that download succeeded, it logs the
 * download's local URI and reloads the activity's local songs through a new LoadTask.
 */
package app.media;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

final class DownloadCompleteReceiver extends BroadcastReceiver {

    final DownloadActivity activity;

    DownloadCompleteReceiver(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Only the download-complete action is handled; any other intent does nothing.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(((MainActivity2) activity.getParent()).downloadId);
                Cursor c = ((MainActivity2) activity.getParent()).downloadManager.query(query);
                // If the cursor has no row, as for an id the manager does not know, nothing is
                // reloaded; the cursor is closed in both cases.
                if (c.moveToFirst()) {
                    int columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c
                            .getInt(columnIndex)) {
                        String uriString = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        AppLog.log(BaseActivity.logTag, "BroadcastReceiver =================> download url=" + uriString);

                        // The reload takes in the new file, because LocalSongsTaskCallback inserts
                        // the disk files the store does not have yet.
                        activity.loadTask = new LoadTask(new LocalSongsTaskCallback(activity));
                        activity.loadTask.execute();
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
