package app.media;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * An ad widget: a view inside an activity.
 */
public class ActivityBaseWidget extends FrameLayout {

    /**
     * The helper is not kept; only the activity becomes the view's context.
     */
    public ActivityBaseWidget(Activity activity, ActivityHelper helper) {
        super(activity);
    }

    public ActivityBaseWidget(WidgetHost host, String locationName, String activityName, ActionListener callback) {
        // Only the host is used, as the view's context; the other arguments are not kept.
        super(host);
    }
}
