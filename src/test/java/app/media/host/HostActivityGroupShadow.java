package app.media.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: the real ActivityGroup runs. */
@Implements(ActivityGroup.class)
public class HostActivityGroupShadow extends ShadowActivity {
}
