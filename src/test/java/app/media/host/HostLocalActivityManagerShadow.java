/*
 * Replaces LocalActivityManager's activity handling, so a tab host's children are real Robolectric
 * activities parented to the host. startActivity builds each id's activity once, drives it to
 * resumed and records it under the id. getCurrentActivity and getActivity answer from that record,
 * and dispatchDestroy tears every recorded activity down.
 */
package app.media.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part: starts a tab's activity with Robolectric, as a child of the tab host's activity.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManagerShadow {
    @RealObject
    LocalActivityManager realManager;
    private Activity parent;
    /**
     * Keyed by tab id in start order, so teardown follows the order in which the children were
     * started.
     */
    private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private Activity current;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
        // The real constructor still runs through the Direct reflector, so the manager's own
        // fields get set up.
        reflector(ManagerReflector.class, realManager).__constructor__(parent, singleMode);
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = started.get(id);
        // Only the first start of an id builds an activity; later starts return the same one
        // without repeating its lifecycle.
        if (controller == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent);
            // The parent is set before create, so the child already has the host as its parent
            // while it is being created.
            shadowOf(controller.get()).setParent(parent);
            controller.create().start().postCreate(null).resume();
            started.put(id, controller);
        }
        current = controller.get();
        // The most recent start becomes the current activity, and its window goes back to the
        // caller.
        return current.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : started.values()) {
            // Each started child is paused, stopped and destroyed; the finishing flag is not used.
            controller.pause().stop().destroy();
        }
    }

    @ForType(LocalActivityManager.class)
    interface ManagerReflector {
        @Direct
        void __constructor__(Activity parent, boolean singleMode);
    }
}
