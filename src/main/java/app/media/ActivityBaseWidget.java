package app.media;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * An ad widget: a view inside an activity, with what it was given to run there.
 */
public class ActivityBaseWidget extends FrameLayout {
    final ActivityHelper helper;
    final String locationName;
    final String activityName;
    final ActionListener actionListener;

    public ActivityBaseWidget(Activity activity, ActivityHelper helper) {
        super(activity);
        this.helper = helper;
        this.locationName = null;
        this.activityName = null;
        this.actionListener = null;
    }

    public ActivityBaseWidget(WidgetHost host, String locationName, String activityName, ActionListener callback) {
        super(host);
        this.helper = null;
        this.locationName = locationName;
        this.activityName = activityName;
        this.actionListener = callback;
    }
}
