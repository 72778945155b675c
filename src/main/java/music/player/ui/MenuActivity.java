/*
 * Implements the two LaunchActivity navigation hooks: openSplash starts SplashActivity and
 * openMain starts the imported MainActivity, each with an explicit intent.
 */
package music.player.ui;

import android.content.Intent;

import com.lanvania.unitconverter.MainActivity;

import core.LaunchActivity;

public class MenuActivity extends LaunchActivity {
    @Override
    public final void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }
    @Override
    public final void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
