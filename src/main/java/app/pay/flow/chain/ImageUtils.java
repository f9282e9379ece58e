/*
 * Static helpers for image caching: the memory a bitmap uses, and a disk cache size taken from the
 * free space of the volume.
 */
package app.pay.flow.chain;

import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.File;

public final class ImageUtils {

    private static final long MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static final long MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private ImageUtils() {
    }

    public static int getBitmapBytes(Bitmap bitmap) {
        // Counts the whole allocation, which can exceed width times height times bytes per pixel
        // for a reused bitmap.
        return bitmap.getAllocationByteCount();
    }

    /**
     * 2% of the space of the volume holding dir, kept between 5 MB and 50 MB; 5 MB when the volume
     * cannot be read.
     */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // A 100 MB volume gives 2 MB, raised to 5 MB; a 16 GB volume gives over 300 MB, capped
            // at 50 MB.
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Clamps to the 5 MB to 50 MB range, including the 5 MB fallback.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

}
