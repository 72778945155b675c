/*
 * Checks where the app goes on launch, depending on stored preferences. It may land on the tabbed
 * host with four tabs, show the terms notice with a permission request, or open the unit converter
 * when restricted is set. The last test steps through MenuActivity and SplashActivity by hand,
 * without AppHost.launch, to see the splash open the track store and wait before starting the
 * host.
 */
package music.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import app.media.ConfigUtils;
import app.media.MainActivity2;
import app.media.TrackStore;
import app.media.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherLandsOnHostWithItsTabsAndSearchScreen() throws Exception {
        MainActivity2 host = (MainActivity2) AppHost.launch();
        // Tab titles are read from each indicator's android title view, in tab order.
        TabWidget tabs = host.getTabHost().getTabWidget();
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
        }
        assertEquals(Arrays.asList("Search", "Downloads", "Playlists", "Library"), Arrays.asList(titles));
        // The first tab's activity is current and has the host as its parent, as the
        // LocalActivityManager shadow sets it.
        assertTrue(host.getCurrentActivity() instanceof OnlineActivity);
        assertSame(host, host.getCurrentActivity().getParent());
        // No track is current after a fresh launch, and layout_listen_music is expected to be
        // gone.
        assertEquals(View.GONE, host.findViewById(R.id.layout_listen_music).getVisibility());
        // terms not accepted: no notice, the missing permissions are asked for, and back asks again
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The requested permissions must include write storage.
        assertTrue(Arrays.asList(shadowOf((Activity) host).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Back does not finish the host in this state.
        host.onBackPressed();
        assertFalse(host.isFinishing());
    }

    @Test
    public void acceptedTermsShowTheNoticeAndAskForTheStoragePermission() throws Exception {
        // Terms accepted beforehand lead to a showing dialog and a request whose first permission
        // is write storage.
        ConfigUtils.getPreferences(context).edit().putBoolean("terms_accepted", true).commit();
        MainActivity2 host = (MainActivity2) AppHost.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf((Activity) host).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void restrictedSettingOpensOnlyTheUnitConverter() throws Exception {
        // With restricted set, the launch chain ends on the converter instead of the host.
        ConfigUtils.getPreferences(context).edit().putBoolean("restricted", true).commit();
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof com.lanvania.unitconverter.MainActivity);
    }

    @Test
    public void splashOpensTheStoreThenTheHostAfterItsPause() {
        // MenuActivity starts SplashActivity and finishes itself.
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent toSplash = shadowOf(menu).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Setting up the splash opens the store's database.
        assertTrue(TrackStore.getInstance(context).database.isOpen());
        // Back is consumed: onKeyDown returns true, and the splash keeps running and starts
        // nothing.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After 500 ms of looper time the splash starts MainActivity2 and finishes; AppHost.launch
        // idles 600 ms per screen, which covers this pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
