package app.media;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends FullscreenAdController.closeWithAnimation: when the ad view's exit animation ends, the view
 * stays hidden and the ad screen finishes.
 */
final class AdExitAnimationListener implements Animation.AnimationListener {
    private final RevMobActivity activity;

    AdExitAnimationListener(RevMobActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens at start or repeat; only the end of the animation acts.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is hidden before finishing, so it does not show again in place while the screen
        // closes.
        activity.adView.setVisibility(View.INVISIBLE);
        activity.finish();
    }
}
