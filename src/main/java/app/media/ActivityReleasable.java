/*
 * An ActivityBaseWidget that passes either constructor straight to its parent and can be used
 * wherever a Releasable is expected; its release does nothing.
 */
package app.media;

import android.app.Activity;

public final class ActivityReleasable extends ActivityBaseWidget implements Releasable {

   public ActivityReleasable(Activity activity, ActivityHelper helper) {
      super(activity, helper);
   }

   public ActivityReleasable(WidgetHost host, String locationName, String activityName, ActionListener callback) {
      super(host, locationName, activityName, callback);
   }

   @Override
   public final void release() {
   }

}
