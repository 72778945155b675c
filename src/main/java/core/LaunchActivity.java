package core;

import android.app.Activity;
import android.os.Bundle;

import app.media.ConfigUtils;

/**
 * Launcher base: opens the main flow, or only the unit converter when the restricted setting is
 * on, then closes itself.
 */
public abstract class LaunchActivity extends Activity {

    /**
     * Subclasses start the screen; this base only picks which one and then finishes.
     */
    public abstract void openSplash();

    public abstract void openMain();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigUtils.isRestricted(this)) {
            openMain();
        } else {
            openSplash();
        }
        // Runs after the next screen is started, so this activity leaves the back stack.
        finish();
    }
}
