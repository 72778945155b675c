package app.media;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * An ad screen whose actions go through an ActionHandler ("#close", "#click").
 */
public class WidgetHost extends RevMobActivity {
    /** The layout holding the ad's content view; here the root layout. */
    ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = rootLayout;
        // Assigned after super.onCreate, so this handler is the controller in place once creation
        // ends.
        controller = new ActionHandler(this);
    }
}
