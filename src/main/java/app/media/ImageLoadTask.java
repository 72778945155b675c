package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads one image for one target, from the memory cache, the disk cache or the network, decoded
 * to the target's size; run() then shows it on the UI thread.
 */
final class ImageLoadTask implements Runnable, BitmapDecoder {

    final String uri;
    final String memoryKey;
    private final TaskDispatcher dispatcher;
    private final BaseImageTarget target;
    private final ImageSize targetSize;
    private final DisplayOptions options;
    private final Handler handler;

    ImageLoadTask(TaskDispatcher dispatcher, String uri, BaseImageTarget target, DisplayOptions options, Handler handler) {
        this.dispatcher = dispatcher;
        this.uri = uri;
        this.target = target;
        this.options = options;
        this.handler = handler;
        // The size is fixed when the task is made; a view laid out later does not change it.
        targetSize = ImageSizeCalculator.decodeTargetSize(target, dispatcher.configuration.maxImageSize);
        memoryKey = uri + "_" + targetSize.width + "x" + targetSize.height;
    }

    @Override
    public void run() {
        // This runs on a pool thread; only the delivery is posted to the UI thread.
        final Bitmap bitmap = load();
        // A failed load leaves the view as displayImage left it: the loading image, cleared, or
        // unchanged.
        if (bitmap != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A recycled view that has asked for another image since keeps that one.
                    if (memoryKey.equals(dispatcher.memoryKeyByTargetId.get(target.getId()))) {
                        options.displayer.deliver(bitmap, target);
                    }
                }
            });
        }
    }

    Bitmap cachedBitmap() {
        LruCache<String, Bitmap> memoryCache = dispatcher.configuration.memoryCache;
        return options.cacheInMemory ? memoryCache.get(memoryKey) : null;
    }

    /**
     * The bitmap, or null when the URI cannot be read or decoded. Loads of one URI take turns,
     * so a second one finds the first one's cached image.
     */
    Bitmap load() {
        // Every load of the same URI takes the same lock, so two tasks never download one file at
        // the same time.
        ReentrantLock lock = dispatcher.getLockForUri(uri);
        lock.lock();
        try {
            Bitmap bitmap = cachedBitmap();
            if (bitmap != null) {
                return bitmap;
            }
            File file = file();
            boolean downloaded = false;
            if (!file.exists()) {
                // openStream throws on failure, so nothing is saved and the decode is skipped.
                dispatcher.configuration.diskCache.save(uri, dispatcher.configuration.httpClient.openStream(uri));
                downloaded = true;
            }
            bitmap = decode(new DecodeRequest(uri, uri, memoryKey, targetSize, target.getScaleType(), target, options));
            // The file is deleted only when this call downloaded it; a file that was already
            // cached stays.
            if (downloaded && !options.cacheOnDisk) {
                file.delete();
            }
            if (bitmap != null && options.cacheInMemory) {
                dispatcher.configuration.memoryCache.put(memoryKey, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A file:// URI (a downloaded track's image) is read in place; others go through the disk
     * cache.
     */
    private File file() {
        return uri.startsWith("file://") ? new File(uri.substring(7)) : dispatcher.configuration.diskCache.get(uri);
    }

    /**
     * Subsamples by ImageSizeCalculator's sample size, then scales down to the target and turns
     * by the EXIF orientation if the options ask.
     */
    @Override
    public Bitmap decode(DecodeRequest request) {
        BitmapFactory.Options decodeOptions = request.decodeOptions;
        try {
            // The first pass reads only the bounds, not the pixels. decodeFile opens the file
            // again for each pass.
            decodeOptions.inJustDecodeBounds = true;
            decodeFile(decodeOptions);
            decodeOptions.inJustDecodeBounds = false;
            ImageSize srcSize = new ImageSize(decodeOptions.outWidth, decodeOptions.outHeight);
            // Subsampling first keeps a large image from being decoded at full size; the matrix
            // then applies the exact scale.
            decodeOptions.inSampleSize = ImageSizeCalculator.computeSampleSize(srcSize, request.targetSize, request.viewScaleType, true);
            Bitmap bitmap = decodeFile(decodeOptions);
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            float scale = ImageSizeCalculator.computeScaleFactor(new ImageSize(bitmap.getWidth(), bitmap.getHeight()),
                    request.targetSize, request.viewScaleType, false);
            matrix.setScale(scale, scale);
            if (request.considerExifParams) {
                // postRotate applies the rotation after the scale.
                matrix.postRotate(exifRotation());
            }
            // With no scale and no rotation, the decoded bitmap is returned as it is, without a
            // copy.
            return matrix.isIdentity() ? bitmap
                    : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    private Bitmap decodeFile(BitmapFactory.Options decodeOptions) throws IOException {
        InputStream in = new FullySkippingInputStream(new BufferedInputStream(new FileInputStream(file())));
        try {
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } finally {
            in.close();
        }
    }

    private int exifRotation() throws IOException {
        // A missing tag reads as 0. That and every other value, including flips, give no rotation.
        switch (new ExifInterface(file().getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
