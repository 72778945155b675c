/*
 * Starts the local music services server before anything else, so the JVM's http proxy properties
 * already point at it when the app first makes requests. It then writes the restricted preference
 * and lets AppHost.launch pick the first screen. The landing window's view tree is read twice:
 * once as text on standard output, and once drawn into a 480x800 bitmap saved as PNG.
 */
package music.player.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.media.ConfigUtils;
import app.media.host.AppHost;
import stubs.MusicServicesStub;

/**
 * The start, not a test: `mvn -B test -Dtest=AppStart` launches the app from MenuActivity under
 * Robolectric with the stand-in server as its network, prints the texts on the screen it lands on
 * and writes target/start-screen.png. With -Drestricted=true the restricted setting is on first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MusicServicesStub.start();
        // Boolean.getBoolean reads the JVM system property, so without -Drestricted=true this
        // stores false and overwrites any earlier value before launch reads it.
        ConfigUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("restricted", Boolean.getBoolean("restricted")).commit();
        Activity screen = AppHost.launch();
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(decor);

        // The decor view is measured and laid out by hand at exactly 480x800, so the draw below
        // has bounds that match the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not shown is skipped with its whole subtree,
     * because isShown is false when the view or any ancestor is hidden. Empty TextViews are not
     * printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
