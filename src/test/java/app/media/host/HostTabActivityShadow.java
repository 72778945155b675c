package app.media.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host part: the real TabActivity runs. */
@Implements(TabActivity.class)
public class HostTabActivityShadow extends HostActivityGroupShadow {
}
