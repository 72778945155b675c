/*
 * Checks ImageSizeCalculator on fixed sizes. It covers the decode sample size under each
 * ViewScaleType, with and without the power-of-two flag. It also covers that value's floor of 1
 * and its cap from computeMaxSampleSize, the scale factor, and the target size read from an
 * ImageView's layout params.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeCalculatorTest {

    /**
     * A 500 by 500 target shared by the sample-size tests, and the fallback size in the view test.
     */
    private static final ImageSize TARGET = new ImageSize(500, 500);

    @Test
    public void sampleSizeHalvesUntilBothSidesFitInsideOrEitherSideCrops() {
        // Only the width exceeds the target. FIT_INSIDE must shrink the 2000 wide side, so it
        // expects 2. CROP only needs the 500 high side to cover the target, which it already does,
        // so it expects 1.
        ImageSize wide = new ImageSize(2000, 500);
        assertEquals(2, ImageSizeCalculator.computeSampleSize(wide, TARGET, ViewScaleType.FIT_INSIDE, true));
        assertEquals(1, ImageSizeCalculator.computeSampleSize(wide, TARGET, ViewScaleType.CROP, true));
    }

    @Test
    public void sampleSizeWithoutPowerOf2DividesByLargerOrSmallerRatio() {
        // The width ratio 4000/500 is 8 and the height ratio 3000/500 is 6. FIT_INSIDE expects the
        // larger ratio and CROP the smaller.
        ImageSize photo = new ImageSize(4000, 3000);
        assertEquals(8, ImageSizeCalculator.computeSampleSize(photo, TARGET, ViewScaleType.FIT_INSIDE, false));
        assertEquals(6, ImageSizeCalculator.computeSampleSize(photo, TARGET, ViewScaleType.CROP, false));
        // Smaller than the target: never below 1.
        assertEquals(1, ImageSizeCalculator.computeSampleSize(new ImageSize(100, 100), TARGET, ViewScaleType.FIT_INSIDE, false));
    }

    @Test
    public void sampleSizeGrowsUntilTheMaxBitmapSizeFits() {
        // Target and source are equal, so the ratio alone would give 1. The expected 3 is what
        // computeMaxSampleSize gives for this 5000 wide strip, and with the power-of-two flag the
        // next allowed value at or above 3 is 4.
        ImageSize strip = new ImageSize(5000, 100);
        assertEquals(3, ImageSizeCalculator.computeSampleSize(strip, strip, ViewScaleType.FIT_INSIDE, false));
        assertEquals(4, ImageSizeCalculator.computeSampleSize(strip, strip, ViewScaleType.FIT_INSIDE, true));
        assertEquals(3, ImageSizeCalculator.computeMaxSampleSize(strip));
    }

    @Test
    public void scaleFactorMatchesTheSideTheScaleTypePicks() {
        // FIT_INSIDE takes the tighter side, 200/1000 = 0.2, and CROP the looser side, 200/500 =
        // 0.4. The delta of 0 demands exact float results.
        ImageSize src = new ImageSize(1000, 500);
        ImageSize box = new ImageSize(200, 200);
        assertEquals(0.2f, ImageSizeCalculator.computeScaleFactor(src, box, ViewScaleType.FIT_INSIDE, false), 0f);
        assertEquals(0.4f, ImageSizeCalculator.computeScaleFactor(src, box, ViewScaleType.CROP, false), 0f);
    }

    @Test
    public void scaleFactorEnlargesOnlyWithPowerOf2() {
        // Fitting 100 by 50 into 200 by 200 would scale by 2. Without the flag the factor stays at
        // 1; with it the 2 is kept.
        ImageSize small = new ImageSize(100, 50);
        ImageSize box = new ImageSize(200, 200);
        assertEquals(1f, ImageSizeCalculator.computeScaleFactor(small, box, ViewScaleType.FIT_INSIDE, false), 0f);
        assertEquals(2f, ImageSizeCalculator.computeScaleFactor(small, box, ViewScaleType.FIT_INSIDE, true), 0f);
    }

    @Test
    public void targetSizeIsTheViewsElseTheFallback() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The width is an explicit 40 px. MATCH_PARENT gives no size, so the expected height is
        // TARGET's 500 until the view's max height is set.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageSize size = ImageSizeCalculator.decodeTargetSize(new ImageViewTarget(view), TARGET);
        assertEquals(40, size.width);
        assertEquals(500, size.height);
        // The ImageView's own max height counts when the layout gives none.
        view.setMaxHeight(70);
        assertEquals(70, ImageSizeCalculator.decodeTargetSize(new ImageViewTarget(view), TARGET).height);
    }
}
