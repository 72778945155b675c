package music.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.MainActivity2;
import app.media.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launcherLandsOnHostWithSearchTab() throws Exception {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof MainActivity2);
        MainActivity2 host = (MainActivity2) screen;
        assertEquals(4, host.getTabHost().getTabWidget().getTabCount());
        assertTrue(host.getCurrentActivity() instanceof OnlineActivity);
        assertSame(host, host.getCurrentActivity().getParent());
    }
}
