package app.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;

import com.goitres.groms.harping.R;

/**
 * Base of every screen: loads the app's fonts, owns the loading dialog and has the hooks that
 * MainActivity2 calls on its registered screens.
 */
public class BaseActivity extends Activity {
    public static String logTag = "harping";

    public Typeface regularFont, lightFont, titleFont, subtitleFont;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts load on every onCreate. createFromAsset throws for a missing asset, so the screen
        // would fail to open.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        titleFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        subtitleFont = Typeface.createFromAsset(getAssets(), "fonts/Biko_Regular.otf");
    }

    /**
     * There is one dialog per activity, built on first use. The user cannot cancel it, so code
     * must dismiss it.
     */
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /** Reloads the screen's list after a download, delete or playlist change. */
    void refresh() {
    }

    /**
     * These hooks are empty here; subclasses override the ones they need.
     */
    public void onRefresh() {
    }

    public void onListUpdated() {
    }

    /**
     * Runs the callback's onPrepare when the track-options dialog is confirmed.
     */
    public static class OptionsListener implements DialogInterface.OnClickListener {
        final BaseActivity activity;
        final TaskCallback callback;

        public OptionsListener(BaseActivity activity, TaskCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive (download) button runs onPrepare; the cancel button just closes
            // the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                callback.onPrepare();
            }
        }
    }
}
