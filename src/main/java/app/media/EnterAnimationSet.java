/*
 * Builds entrance animations as overrides of Link, each ending at the view's resting state: full
 * opacity, no offset, scale 1 and no rotation. Every call returns a new instance, so a caller can
 * set duration or listeners on one without touching the others.
 */
package app.media;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class EnterAnimationSet extends Link {
	@Override
	public AlphaAnimation alphaIn() {
		return new AlphaAnimation(0.0f, 1.0f);
	}
	
	@Override
	public AlphaAnimation alphaOut() {
		return new AlphaAnimation(2.0f, 1.0f);
	}
	
	@Override
	public TranslateAnimation slideUp() {
		// Offsets are in multiples of the view's own size, so this starts two view heights below
		// and rises into place.
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public TranslateAnimation slideDown() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public TranslateAnimation slideRight() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public TranslateAnimation slideLeft() {
		return new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 2f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public ScaleAnimation scaleUp() {
		// Both grow from half size to full size around the view's centre.
		return new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	@Override
	public ScaleAnimation scaleDown() {
		return new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}
	
	@Override
	public RotateAnimation rotateClockwise() {
		// The pivot is the view's top-right corner, as 1.0 of the width and 0 of the height.
		return new RotateAnimation(-90, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
	}
	
	@Override
	public RotateAnimation rotateCounterClockwise() {
		// With no pivot given, this turns about the view's top-left corner.
		return new RotateAnimation(90, 0);
	}

}
