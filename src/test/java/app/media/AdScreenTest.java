/*
 * Robolectric tests for the full-screen ad screens. Each close route (the button, an animated
 * close, a close without animation, repeated requests, showing the ad) reaches the listener at
 * most once and finishes the activity. Other tests check that the action handler maps "#close" and
 * "#click", and that the resolver tells declared activities from undeclared ones.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import music.player.ui.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {
    /**
     * Counts listener calls; JUnit makes a new instance for each test, so it starts at 0 each
     * time.
     */
    private int closes;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup drives the activity through create, start and resume; the listener is then replaced by
     * one that counts.
     */
    private <T extends RevMobActivity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        activity.listener = () -> closes++;
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyClosePathClosesOnce() {
        RevMobActivity animated = open(RevMobActivity.class);
        animated.closeButton.performClick();
        animated.controller.closeWithAnimation();
        // The button click and the animated close together call the listener once.
        assertEquals(1, closes);
        Animation exit = animated.adView.getAnimation();
        assertFalse(animated.isFinishing());
        Transformation t = new Transformation();
        exit.getTransformation(0, t);
        exit.getTransformation(1000, t);
        // Finishing waits for the exit animation to end; sampling well past its end completes it.
        assertTrue(animated.isFinishing());
        assertEquals(View.INVISIBLE, animated.adView.getVisibility());

        RevMobActivity silent = open(RevMobActivity.class);
        FullscreenAdController controller = new FullscreenAdController(silent);
        assertTrue(controller.closeWithoutAnimation());
        controller.closeWithAnimation();
        controller.requestClose();
        idle();
        assertTrue(silent.isFinishing());
        assertEquals(0, silent.rootLayout.getChildCount());
        // Closing without animation finishes the activity and empties the root layout but adds no
        // listener call; later close requests do nothing.
        assertEquals(1, closes);

        RevMobActivity clicked = open(RevMobActivity.class);
        controller = new FullscreenAdController(clicked);
        assertTrue(controller.requestClose());
        assertTrue(controller.requestClose());
        controller.closeWithAnimation();
        assertFalse(clicked.isFinishing());
        idle();
        assertTrue(clicked.isFinishing());
        assertFalse(clicked.rootLayout.isClickable());
        assertEquals(View.GONE, clicked.closeButton.getVisibility());
        // Three close requests give one listener call, and finishing waits for the posted work.
        assertEquals(2, closes);

        RevMobActivity shown = open(RevMobActivity.class);
        new FullscreenAdController(shown).showAd();
        idle();
        assertTrue(shown.isFinishing());
        assertEquals(3, closes);
    }

    @Test
    public void actionHandlerMapsCloseAndClick() {
        WidgetHost host = open(WidgetHost.class);
        ActionHandler handler = (ActionHandler) host.controller;
        // An unknown fragment is still reported as handled but closes nothing.
        assertTrue(handler.onAction("ad#other"));
        assertEquals(0, closes);
        assertTrue(handler.onAction("ad#close"));
        handler.onAction("ad#click");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Close and click together still make a single listener call.
        assertEquals(1, closes);
        // Only the exit animation's end finishes this one.
        assertTrue(host.isFinishing());
        handler.onDetach();
        assertNull(host.contentView.getParent());

        WidgetHost clicked = open(WidgetHost.class);
        ((ActionHandler) clicked.controller).onAction("ad#click");
        idle();
        assertTrue(clicked.isFinishing());
        assertEquals(2, closes);
    }

    @Test
    public void resolverTellsDeclaredActivities() {
        Activity activity = Robolectric.buildActivity(RevMobActivity.class).get();
        // MenuActivity is declared in the manifest; the bare Activity class is not.
        assertTrue(ActivityResolver.canResolveActivity(activity, MenuActivity.class));
        assertFalse(ActivityResolver.canResolveActivity(activity, Activity.class));
    }
}
