package app.media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A plain stand-in for a fullscreen ad screen: it shows a blank ad view with a close button and
 * never calls an ad server. FullscreenAdController closes it.
 */
public class RevMobActivity extends Activity {

    /** Hears when the ad closes. */
    public interface AdListener {
        void onClose();
    }

    /** How the ad leaves the screen. */
    public static final class AdConfig {
        /** Makes the animation that takes the ad view out. */
        public interface AnimationFactory {
            Animation createAnimation();
        }

        /** Where closing leads; when set the screen closes at once, without the exit animation. */
        public String closeTarget;
        /**
         * The default exit is a fade over 300 ms. Replace the factory to use another animation.
         */
        public AnimationFactory animationFactory = new AnimationFactory() {
            @Override
            public Animation createAnimation() {
                Animation animation = new ExitAnimationSet().alphaOut();
                animation.setDuration(300);
                return animation;
            }
        };
    }

    public FrameLayout rootLayout;
    /** The ad's content, a child of rootLayout. */
    public View contentView;
    /** The view the exit animation moves: the ad's content. */
    public View adView;
    public ImageView closeButton;
    public AdConfig adConfig = new AdConfig();
    public AdListener listener;
    /** Closes the ad once, whichever path asks first. */
    FullscreenAdController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views, since the close button hands every close to it.
        controller = new FullscreenAdController(this);
        rootLayout = new FrameLayout(this);
        contentView = new View(this);
        contentView.setBackgroundColor(Color.DKGRAY);
        adView = contentView;
        rootLayout.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = new ImageView(this);
        closeButton.setImageDrawable(CloseButtonDrawable.getCloseButton());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the animated path. A closeTarget, when set, skips the animation.
                controller.closeWithAnimation();
            }
        });
        rootLayout.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(rootLayout);
    }

    /** Forgets the ad's view and listener, so nobody hears of it after a silent close. */
    void clearAdState() {
        // Both are null afterwards, so any later use must check for null first.
        adView = null;
        listener = null;
    }

    /** Finishes the screen with no exit transition. */
    void finishAd() {
        finish();
        // Must follow finish() directly. The values 0, 0 mean no enter or exit animation.
        overridePendingTransition(0, 0);
    }

    /** Hides the close button once a close has started. */
    void closeAd() {
        // GONE rather than INVISIBLE, so the button takes no space and gets no more taps.
        closeButton.setVisibility(View.GONE);
    }
}
