/*
 * Declares ten animation factories: fade in and out, four slides, scale up and down and two
 * rotations; subclasses choose the values.
 */
package app.media;

import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * A set of animations, one of each kind; EnterAnimationSet and ExitAnimationSet give them.
 */
public abstract class Link {
    public abstract AlphaAnimation alphaIn();

    /**
     * RevMobActivity's default exit animation takes this and sets its duration to 300 ms itself.
     */
    public abstract AlphaAnimation alphaOut();

    public abstract TranslateAnimation slideUp();

    public abstract TranslateAnimation slideDown();

    public abstract TranslateAnimation slideRight();

    public abstract TranslateAnimation slideLeft();

    public abstract ScaleAnimation scaleUp();

    public abstract ScaleAnimation scaleDown();

    public abstract RotateAnimation rotateClockwise();

    public abstract RotateAnimation rotateCounterClockwise();
}
