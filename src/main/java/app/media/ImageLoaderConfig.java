package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * The image loader's caches, thread pools and HTTP client, built once by MainActivity2.
 */
public final class ImageLoaderConfig {

    /**
     * Both pools stay null until setDefaults() runs; no other builder call creates them.
     */
    Executor taskExecutor;
    Executor taskExecutorForCached;
    /**
     * No builder call sets executors of its own, so both pools come from ThreadPools.
     */
    boolean customExecutor;
    boolean customExecutorForCached;
    /**
     * setDefaults() reads this and threadPriority when it creates the pools, so both stay 0 unless
     * their setters run before it.
     */
    int threadPoolSize;
    int threadPriority;
    ThreadPools.ProcessingType processingType;
    LruCache<String, Bitmap> memoryCache;
    DiskCache diskCache;
    HttpClientFactory httpClient;
    DisplayOptions defaultDisplayOptions;
    /**
     * The decode size when a view has no size of its own: the screen.
     */
    ImageSize maxImageSize;

    public static class Builder {

        private final Context context;
        private final ImageLoaderConfig config = new ImageLoaderConfig();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A memory cache holding up to an eighth of the heap in bitmaps.
         */
        public Builder enableMemoryCache() {
            // The limit is maxMemory() / 8 in bytes, matching sizeOf below. For example, a 256 MB
            // heap gives a cache of about 32 MB.
            config.memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The size is counted in bytes so it adds up against the byte limit. A 100 x
                    // 100 ARGB_8888 bitmap counts 40,000.
                    return bitmap.getByteCount();
                }
            };
            return this;
        }

        public Builder enableDiskCache() {
            config.diskCache = new DiskCache(new File(context.getCacheDir(), "images"));
            return this;
        }

        public Builder setThreadPool() {
            config.threadPoolSize = 3;
            return this;
        }

        /**
         * Below normal, so that loads do not slow the UI thread.
         */
        public Builder setThreadPriority() {
            config.threadPriority = Thread.NORM_PRIORITY - 2;
            return this;
        }

        public Builder setHttpClient(HttpClientFactory httpClient) {
            config.httpClient = httpClient;
            return this;
        }

        public Builder enableLogging() {
            ErrorLogger.enabled = true;
            return this;
        }

        public Builder setDisplayOptions(DisplayOptions options) {
            config.defaultDisplayOptions = options;
            return this;
        }

        /**
         * Fills what the calls above leave open: the pools, newest load first as in a scrolled
         * list, and the fallback decode size.
         */
        public Builder setDefaults() {
            config.processingType = ThreadPools.ProcessingType.LIFO;
            // The pool size, priority and order are read as they stand now; setter calls made
            // afterwards do not change these pools.
            config.taskExecutor = ThreadPools.createExecutor(config.threadPoolSize, config.threadPriority, config.processingType);
            // This is a second pool of the same shape, kept apart for cached loads.
            config.taskExecutorForCached = ThreadPools.createExecutor(config.threadPoolSize, config.threadPriority, config.processingType);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The screen size is taken once, when this runs.
            config.maxImageSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
            return this;
        }

        public ImageLoaderConfig build() {
            // This is the instance the builder keeps; builder calls made after build() still
            // change it.
            return config;
        }
    }
}
