package app.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads images from http and file URIs into views, through the caches the options ask for.
 * MainActivity2 initializes the one instance.
 */
public final class ImageLoader {

    /**
     * The instance is created eagerly, but it has no dispatcher until init runs.
     */
    private static final ImageLoader instance = new ImageLoader();

    private TaskDispatcher dispatcher;

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The first configuration stays; a recreated MainActivity2 reuses its pools and caches.
     */
    public synchronized void init(ImageLoaderConfig config) {
        // Later configurations are ignored, not merged.
        if (dispatcher == null) {
            dispatcher = new TaskDispatcher(config);
        }
    }

    /**
     * Shows the image from the memory cache at once, or the loading image while a pool thread
     * loads it.
     */
    public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
        ImageViewTarget target = new ImageViewTarget(imageView);
        // The handler posts results to the main thread, whichever thread calls this.
        ImageLoadTask task = new ImageLoadTask(dispatcher, uri, target, options, new Handler(Looper.getMainLooper()));
        // This is recorded before any load starts, so an older task for the same view sees a
        // different key and does not deliver.
        dispatcher.memoryKeyByTargetId.put(target.getId(), task.memoryKey);
        Bitmap bitmap = task.cachedBitmap();
        if (bitmap != null) {
            options.displayer.deliver(bitmap, target);
            return;
        }
        if (options.loadingImageRes != 0) {
            // A loading image takes precedence over resetViewBeforeLoading.
            target.setDrawable(imageView.getContext().getDrawable(options.loadingImageRes));
        } else if (options.resetViewBeforeLoading) {
            target.setDrawable(null);
        }
        // The memory cache has already been checked here; the pool task covers the disk and the
        // network.
        dispatcher.taskDistributor.execute(new DiskCheckTask(dispatcher, task));
    }

    /**
     * Loads on the calling thread with the configuration's display options, sized to fit the
     * screen; null when the URI fails.
     */
    public Bitmap loadBitmap(String uri) {
        // With a null handler and a viewless target, load() neither posts nor delivers; it only
        // returns the bitmap.
        return new ImageLoadTask(dispatcher, uri, new BaseImageTarget(null), dispatcher.configuration.defaultDisplayOptions, null).load();
    }
}
