package app.media.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host part: the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpecShadow {
}
