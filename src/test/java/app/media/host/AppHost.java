package app.media.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import app.media.AdsInitializer;
import app.media.DownloadActivity;
import app.media.MainActivity2;
import app.media.PlayerService;
import app.media.TrackStore;
import music.player.ui.MenuActivity;

/**
 * Host part for tests and the start: launches the app from its launcher and runs its loopers and
 * background tasks to rest.
 */
public final class AppHost {

    /**
     * Starts MenuActivity as the launcher does, then each activity that the last one started, and
     * returns the screen it lands on.
     */
    public static Activity launch() throws Exception {
        // Static state is cleared first, so the launch starts as in a fresh process.
        newProcess();
        Activity current = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent next;
        // Follows the chain of started activities until none is left; the last one built is the
        // screen returned.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // a permission request, answered by nobody here
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
            settle();
            // Advances the main looper's clock by 600 ms, so messages posted with a delay up to
            // that run before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            settle();
        }
        return current;
    }

    /**
     * Tests share one JVM: the app's singletons and static state start empty again, as in a new
     * process.
     */
    public static void newProcess() throws Exception {
        settle(); // the last test's tasks end first
        reset(TrackStore.class, "instance", null);
        reset(AdsInitializer.class, "instance", null);
        reset(AdsInitializer.class, "failureCount", 0);
        reset(DownloadActivity.class, "currentQuery", "");
        reset(MainActivity2.class, "musicLibrary", null);
        // These fields are public and set directly; the reset calls above reach fields that are
        // not.
        MainActivity2.currentTrack = null;
        PlayerService.stop();
        MainActivity2.activeActivities.clear();
    }

    private static void reset(Object owner, String name, Object value) throws Exception {
        // The owner is either a Class, for a static field, or an object, for an instance field.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        // Static fields are set with a null target.
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** Runs the main looper until no LoadTask is left running or waiting to post its result. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // At most 2,000 rounds of about 5 ms, roughly 10 s, and it ends early after 3 quiet rounds
        // in a row.
        for (int i = 0; i < 2000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // a task just handed to a new pool thread is not counted until it runs, so a
            // quiet pool must stay quiet for a while
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            // Gives pool threads time to pick up and finish their tasks between idles.
            Thread.sleep(5);
        }
    }
}
