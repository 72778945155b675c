/*
 * Builds exit animations as overrides of Link, each starting from the view's resting state and
 * moving away from it. Opacity, position, scale or rotation is changed only by its end values.
 * Each call returns a fresh instance.
 */
package app.media;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class ExitAnimationSet extends Link {
	@Override
	public AlphaAnimation alphaIn() {
		return new AlphaAnimation(1.0f, 2.0f);
	}
	
	@Override
	public AlphaAnimation alphaOut() {
		return new AlphaAnimation(1.0f, 0.0f);
	}
	
	@Override
	public TranslateAnimation slideUp() {
		// Ends two view heights above the start; slideDown mirrors this downward, and the
		// horizontal pair moves two view widths.
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -2f);
	}
	
	@Override
	public TranslateAnimation slideDown() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 2f);
	}
	
	@Override
	public TranslateAnimation slideRight() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public TranslateAnimation slideLeft() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public ScaleAnimation scaleUp() {
		// Scales are about the view's centre: 1.5 grows it by half, and scaleDown shrinks it to
		// half.
		return new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	@Override
	public ScaleAnimation scaleDown() {
		return new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	@Override
	public RotateAnimation rotateClockwise() {
		// Without pivot arguments both rotations turn about the top-left corner, by 90 degrees
		// each way.
		return new RotateAnimation(0, 90);
	}
	
	@Override
	public RotateAnimation rotateCounterClockwise() {
		return new RotateAnimation(0, -90);
	}
	
}
