package app.media;

import android.app.AlertDialog;

import com.goitres.groms.harping.R;

public final class DialogFactory {

    /**
     * The track-options dialog: download runs the listener's task, cancel closes it.
     */
    public static AlertDialog create(BaseActivity activity, BaseActivity.OptionsListener listener) {
        // One listener serves both buttons; it acts only on the positive one.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.track_options)
                .setPositiveButton(R.string.download, listener)
                .setNegativeButton(R.string.download_dialog_cancel, listener)
                .create();
    }
}
