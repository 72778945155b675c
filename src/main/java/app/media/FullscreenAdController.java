/*
 * Closes a fullscreen ad by working on the owning activity's layout, config and listener. Every
 * close path checks and then sets the shared closed flag, so only the first one to run does the
 * teardown. requestClose pairs prepareClose with a CloseAdTask that finishes the activity when it
 * completes. showAd posts the same task to the UI thread without checking the flag.
 */
package app.media;

import android.util.Log;
import android.view.animation.Animation;

public class FullscreenAdController {
    protected final RevMobActivity activity;
    /**
     * Set by the first close path to run and never reset, so a controller tears its activity down
     * at most once.
     */
    protected boolean closed;

    public FullscreenAdController(RevMobActivity activity) {
        this.closed = false;
        this.activity = activity;
    }

    /**
     * Tears down at once: it empties the root layout, then lets the activity clear its state and
     * finish. It returns true even when the ad was already closed.
     */
    public final boolean closeWithoutAnimation() {
        if (this.closed) {
            return true;
        }
        this.closed = true;
        this.activity.rootLayout.removeAllViews();
        this.activity.clearAdState();
        this.activity.finishAd();
        return true;
    }

    public final boolean closeWithAnimation() {
        if (this.closed) {
            return true;
        }
        this.closed = true;
        // The listener is told before any animation starts, so onClose fires even if the exit
        // animation never finishes.
        if (this.activity.listener != null) {
            this.activity.listener.onClose();
        }
        // With no close target, the ad view plays an exit animation and AdExitAnimationListener
        // takes over when it ends. Otherwise the views are dropped and the activity finishes right
        // away.
        if (this.activity.adConfig.closeTarget == null) {
            Animation exitAnimation = this.activity.adConfig.animationFactory.createAnimation();
            this.activity.adView.setAnimation(exitAnimation);
            exitAnimation.setAnimationListener(new AdExitAnimationListener(this.activity));
            this.activity.adView.startAnimation(exitAnimation);
        } else {
            this.activity.rootLayout.removeView(this.activity.contentView);
            this.activity.rootLayout.removeAllViews();
            this.activity.finish();
        }
        return true;
    }

    public final void showAd() {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                new CloseAdTask(activity, FullscreenAdController.this.activity.adConfig, FullscreenAdController.this.activity.listener, new CloseAdTask.CloseCallback() {
                    public final void onComplete() {
                        Log.d("[RevMob]", "Closing Fullscreen activity");
                        activity.finish();
                    }
                }).execute();
            }
        });
    }

    /**
     * prepareClose returns false only on the first close, so the task is posted once. Later calls
     * just return true.
     */
    public final boolean requestClose() {
        if (!prepareClose()) {
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    new CloseAdTask(activity, activity.adConfig, activity.listener, new CloseAdTask.CloseCallback() {
                        public final void onComplete() {
                            Log.d("[RevMob]", "Closing Fullscreen activity");
                            activity.finish();
                        }
                    }).execute();
                }
            });
        }
        return true;
    }

    public final boolean prepareClose() {
        if (this.closed) {
            return true;
        }
        this.closed = true;
        this.activity.rootLayout.setClickable(false);
        this.activity.closeAd();
        return false;
    }
}
