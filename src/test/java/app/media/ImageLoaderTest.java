/*
 * Robolectric tests for the image loader as the app configures it. One test checks the
 * placeholder, the downscaled result, and the memory and disk caches against a request counter.
 * Another checks blocking loads. The last checks that the disk check routes cached and new images
 * to separate executors, and that FullySkippingInputStream skips by reading.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.goitres.groms.harping.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.media.host.AppHost;
import stubs.MusicServicesStub;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the stub that answers the image urls and counts requests per name; init then
        // configures the singleton loader before each test.
        MusicServicesStub.start();
        AppHost.newProcess();
        ImageLoader.getInstance().init(config());
    }

    /** As MainActivity2.onCreate configures it. */
    private ImageLoaderConfig config() {
        return new ImageLoaderConfig.Builder(context)
                .enableMemoryCache()
                .enableDiskCache()
                .setThreadPool()
                .setThreadPriority()
                .setHttpClient(new HttpClientFactory())
                .enableLogging()
                .setDisplayOptions(DisplayOptions.DEFAULT)
                .setDefaults()
                .build();
    }

    @Test
    public void displayImageShowsPlaceholderThenSizedImageAndCachesIt() throws Exception {
        // The options the track rows get.
        DisplayOptions options = new DisplayOptions.ImageOptionsBuilder()
                .showImageOnLoading(R.drawable.music_note)
                .cacheInMemory()
                .cacheOnDisk()
                .considerExifParams()
                .resetViewBeforeLoading()
                .build();
        String url = "http://i1.sndcdn.com/artworks-display-crop.jpg";

        // Layout params of 20 by 10 give the loader its target size.
        ImageView row = imageView(20, 10);
        ImageLoader.getInstance().displayImage(url, row, options);
        Drawable placeholder = row.getDrawable();
        // The placeholder is set synchronously inside displayImage, before any load.
        assertEquals(R.drawable.music_note, shadowOf(placeholder).getCreatedFromResId());
        Bitmap shown = awaitImage(row, placeholder);
        // Decoded down to fit the view's 20 by 10 bounds, and fetched over the network once.
        assertTrue(shown.getWidth() <= 20 && shown.getHeight() <= 10);
        assertEquals(1, MusicServicesStub.requestCount("artworks-display"));

        // Same size: straight from the memory cache, without a placeholder.
        ImageView again = imageView(20, 10);
        ImageLoader.getInstance().displayImage(url, again, options);
        // A memory hit is shown at once, with the very bitmap decoded before.
        assertSame(shown, ((BitmapDrawable) again.getDrawable()).getBitmap());

        // Another size: decoded again from the disk cache.
        ImageView larger = imageView(40, 40);
        ImageLoader.getInstance().displayImage(url, larger, options);
        awaitImage(larger, larger.getDrawable());
        // The count stays 1, so the 40 by 40 image came from the disk cache without another
        // request.
        assertEquals(1, MusicServicesStub.requestCount("artworks-display"));
    }

    @Test
    public void loadBitmapReturnsImageOrNullForFailingUrl() {
        assertNotNull(ImageLoader.getInstance().loadBitmap("http://i1.sndcdn.com/avatars-load-large.jpg"));
        // The stub cannot serve this url, and the failure comes back as null rather than an
        // exception.
        assertNull(ImageLoader.getInstance().loadBitmap("http://i1.sndcdn.com/missing-large.jpg"));
    }

    @Test
    public void diskCheckSendsCachedImagesToTheirOwnExecutorAndSkipReadsToTheEnd() throws Exception {
        ImageLoaderConfig config = config();
        // Both executor flags are set; the two executors are then swapped for list appenders that
        // record tasks instead of running them.
        config.customExecutor = config.customExecutorForCached = true;
        TaskDispatcher dispatcher = new TaskDispatcher(config);
        List<Runnable> fresh = new ArrayList<>(), cached = new ArrayList<>();
        dispatcher.taskExecutor = fresh::add;
        dispatcher.taskExecutorForCached = cached::add;
        // Only the first uri is in the disk cache; one byte is enough for the check.
        dispatcher.configuration.diskCache.save("http://x/cached.png", new ByteArrayInputStream(new byte[] {1}));
        for (String uri : new String[] {"http://x/cached.png", "http://x/new.png"}) {
            // Each check hands its load task to one executor, chosen by whether the disk cache
            // holds the uri.
            new DiskCheckTask(dispatcher, new ImageLoadTask(dispatcher, uri, new BaseImageTarget(null), DisplayOptions.DEFAULT, null)).run();
        }
        assertEquals("http://x/cached.png", ((ImageLoadTask) cached.get(0)).uri);
        assertEquals("http://x/new.png", ((ImageLoadTask) fresh.get(0)).uri);

        // a stream whose own skip never moves still skips by reading, and stops at its end
        InputStream lazy = new FilterInputStream(new ByteArrayInputStream(new byte[10])) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        FullySkippingInputStream in = new FullySkippingInputStream(lazy);
        assertEquals(4, in.skip(4));
        // Ten bytes: skipping 4 leaves 6, so asking for 20 stops at the end and reports 6.
        assertEquals(6, in.skip(20));
    }

    private ImageView imageView(int width, int height) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    private static Bitmap awaitImage(ImageView view, Drawable placeholder) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; each round drains the main looper so work the load
        // posts to it can run.
        for (int i = 0; i < 500 && view.getDrawable() == placeholder; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
