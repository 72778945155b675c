/*
 * Robolectric tests for ad and notification helpers. The first test covers campaign registration
 * and id parsing, the close-button drawable, FileDownloadTask's save-once behavior with its
 * callback on every outcome, and the install listener's stored flag. The second samples the enter
 * and exit animation sets at both ends. The third checks that the compat notification builder
 * carries its action, remote input, extras and people list into the platform notification.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdPartsTest {

    /**
     * Only the key varies between the campaigns built here; it is the second argument, and getKey
     * and getCampaignId read it.
     */
    private static AdCampaign campaign(String key) {
        return new AdCampaign("label", key, true, null, "name", "campaign-key", "Campaign", "text", null, null,
                "tag", true, "camp", "sub", 0, 1, 1, 0, "line", null, null, "start", "end", null, null, null, null, null);
    }

    @Test
    public void campaignsCloseButtonDownloadsAndInstalls() throws Exception {
        AdCampaign campaign = campaign("http://ads.test/show?x=1&campaign_id=42");
        // Registering makes findByKey return this very object; unregistering below makes it return
        // null again.
        AdCampaign.register(campaign);
        assertSame(campaign, AdCampaign.findByKey("http://ads.test/show?x=1&campaign_id=42"));
        // The id is the key's campaign_id query value, so x=1&campaign_id=42 gives "42".
        assertEquals("42", campaign.getCampaignId());
        AdCampaign.unregister(campaign);
        assertNull(AdCampaign.findByKey(campaign.getKey()));
        // A key with no query at all yields "Testing Mode", while a query without campaign_id
        // yields an empty string.
        assertEquals("Testing Mode", campaign("http://ads.test/show").getCampaignId());
        assertEquals("", campaign("http://ads.test/show?x=1").getCampaignId());

        assertNotNull(CloseButtonDrawable.getCloseButton());
        assertSame(CloseButtonDrawable.getCloseButton(), CloseButtonDrawable.getCloseButton());

        // AsyncTask background work then runs inline inside execute; anything posted to the main
        // looper waits for the idle calls below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = File.createTempFile("ads", ".bin");
        Files.write(source.toPath(), "payload".getBytes("UTF-8"));
        // A file: url, so the download reads the temp file written above.
        String url = source.toURI().toURL().toString();
        // One-element array so the lambdas can increment a counter they capture.
        int[] finished = {0};
        FileDownloadTask first = new FileDownloadTask(activity, url, "fallback", () -> finished[0]++);
        first.execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy lands in the activity's files directory, named by the SHA-1 hex of the url.
        File saved = new File(activity.getFilesDir(), StringHasher.hash(url));
        assertEquals("payload", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(first.downloaded);
        // Once saved, the file is kept and the source is not read again.
        source.delete();
        FileDownloadTask again = new FileDownloadTask(activity, url, "fallback", () -> finished[0]++);
        again.execute();
        // One url points at no file and the next is not a url at all; both fail without throwing
        // out of execute.
        FileDownloadTask missing = new FileDownloadTask(activity, url + ".gone", "fallback", () -> finished[0]++);
        missing.execute();
        FileDownloadTask malformed = new FileDownloadTask(activity, "no url", "fallback", () -> finished[0]++);
        malformed.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.downloaded);
        assertFalse(missing.downloaded);
        assertFalse(malformed.downloaded);
        // Four tasks, four callbacks: the callback runs after a fresh download, an already saved
        // file and both failures.
        assertEquals(4, finished[0]);

        new RevMobInstallListener(activity).onRegistered("thanks");
        // Mode 0 is MODE_PRIVATE; the listener records the registration as Registered true in the
        // "RevMob" preferences.
        assertTrue(activity.getSharedPreferences("RevMob", 0).getBoolean("Registered", false));
    }

    /**
     * Sets up the animation for a 10 by 10 view in a 10 by 10 parent, lasting 100 ms from time 0,
     * then samples it at the given time.
     */
    private static Transformation at(Animation animation, long time) {
        animation.initialize(10, 10, 10, 10);
        animation.setDuration(100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        return t;
    }

    @Test
    public void enterSetsEndAndExitSetsStartAtRest() {
        Link[] sets = {new EnterAnimationSet(), new ExitAnimationSet()};
        // Times at which each set is at rest: enter animations end at rest (100), exit animations
        // start at rest (0).
        long[] rest = {100, 0};
        for (int i = 0; i < 2; i++) {
            Link set = sets[i];
            for (Animation a : new Animation[] {set.slideUp(), set.slideDown(), set.slideLeft(), set.slideRight(),
                    set.scaleUp(), set.scaleDown(), set.rotateClockwise(), set.rotateCounterClockwise()}) {
                assertTrue(at(a, rest[i]).getMatrix().isIdentity());
                // The opposite end, 0 for enter and 100 for exit, must be displaced, so each
                // animation really moves.
                assertFalse(at(a, 100 - rest[i]).getMatrix().isIdentity());
            }
        }
        // Alpha in runs from transparent at 0 to opaque at 100; alpha out is transparent at its
        // end.
        assertEquals(0f, at(sets[0].alphaIn(), 0).getAlpha(), 0);
        assertEquals(1f, at(sets[0].alphaIn(), 100).getAlpha(), 0);
        assertEquals(0f, at(sets[1].alphaOut(), 100).getAlpha(), 0);
    }

    @Test
    public void notificationCarriesActionWithRemoteInputs() {
        Context context = RuntimeEnvironment.getApplication();
        // The legacy notification supplies the icon and the auto-cancel flag that the built one
        // must keep.
        Notification legacy = new Notification();
        legacy.icon = android.R.drawable.ic_dialog_info;
        legacy.flags = Notification.FLAG_AUTO_CANCEL;
        Bundle extras = new Bundle();
        extras.putString("source", "player");
        // The list ["ann"] and the extras bundle are the arguments checked below; most others are
        // null, zero or false.
        NotificationActionHelper.NotificationBuilderCompat builder = new NotificationActionHelper.NotificationBuilderCompat(
                context, legacy, "Title", "Text", null, null, 0, null, null, null, 0, 0, false, true, false, 0, null,
                false, new ArrayList<>(Arrays.asList("ann")), extras, null, false, null);
        RemoteInputSupport.RemoteInputBase reply = new RemoteInputSupport.RemoteInputBase() {
            public String getResultKey() { return "reply"; }
            public CharSequence getLabel() { return "Reply"; }
            public CharSequence[] getChoices() { return new CharSequence[] {"yes", "no"}; }
            public boolean getAllowFreeForm() { return true; }
            public Bundle getExtras() { return null; }
        };
        // Reply actions with remote input need a mutable PendingIntent so the system can add the
        // typed text.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        builder.addAction(new NotificationSupport.NotificationActionCompat(android.R.drawable.ic_menu_send, "Answer",
                intent, null, new RemoteInputSupport.RemoteInputBase[] {reply}));
        Notification n = builder.build();

        assertEquals("Answer", n.actions[0].title.toString());
        RemoteInput input = n.actions[0].getRemoteInputs()[0];
        assertEquals("reply", input.getResultKey());
        assertEquals("no", input.getChoices()[1].toString());
        assertTrue(input.getAllowFreeFormInput());
        assertEquals("player", n.extras.getString("source"));
        assertArrayEquals(new String[] {"ann"}, n.extras.getStringArray("android.people"));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
