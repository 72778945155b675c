/*
 * Makes TabHost run its real constructor in place of Robolectric's shadow version. A second
 * constructor call on the same shadow falls back to ShadowViewGroup's handling instead.
 */
package app.media.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: lets TabHost's own constructor run, in place of Robolectric's fake TabHost.
 */
@Implements(TabHost.class)
public class HostTabHostShadow extends ShadowViewGroup {
    @RealObject
    TabHost realTabHost;
    /**
     * Per-shadow flag, set before the real constructor runs, so any further call during or after
     * it takes the ShadowViewGroup path instead of running TabHost's constructor again.
     */
    private boolean constructing;

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (constructing) {
            super.__constructor__(context, attrs, defStyleAttr, defStyleRes);
            return;
        }
        constructing = true;
        reflector(TabHostReflector.class, realTabHost).__constructor__(context, attrs, defStyleAttr, defStyleRes);
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);
    }
}
