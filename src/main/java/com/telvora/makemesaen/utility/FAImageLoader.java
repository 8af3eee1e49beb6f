/*
 * Wraps the Universal Image Loader singleton with one shared configuration and shared display
 * options, and hands out a lazily created shared instance through sharedInstance. Callers display
 * or load images, cancel or stop work, and clear or prune caches. onDestroy tears the loader down
 * and drops the shared instance, so the next sharedInstance call builds a fresh one.
 */
package com.telvora.makemesaen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvora.makemesaen.R;

import java.io.File;
import java.util.Collection;

public class FAImageLoader {

    /**
     * Built once in the constructor and applied by the three-argument displayImage; null after
     * onDestroy.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = null;
    private Context context;
    /**
     * Created by sharedInstance and reset to null by onDestroy.
     */
    private static FAImageLoader manager = null;

    /**
     * Sets worker priority to Thread.NORM_PRIORITY - 2 (5 - 2 = 3) and uses three worker threads,
     * a weak-reference memory cache, MD5-named disc files, last-in-first-out task order so the
     * newest request runs first, and downloads through SecureImageDownloader.
     */
    public FAImageLoader(Context context) {
        super();
        this.context = context;
        imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).threadPoolSize(3).imageDownloader(new SecureImageDownloader(context)).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);

        // Images are cached on disc but not in memory, views are cleared before each load, and an
        // empty URI shows the app icon.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.app_icon).resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * Clears the memory cache before destroy; nulling manager lets sharedInstance build a new
     * loader afterwards.
     */
    public void onDestroy() {
        clearCacheMemory();
        if (this.imageLoader != null)
            this.imageLoader.destroy();
        manager = null;
        options = null;
        context = null;
    }

    /**
     * The context is used only on the first call, or the first after onDestroy; later calls return
     * the existing instance and ignore it.
     */
    public static FAImageLoader sharedInstance(Context context) {
        if (FAImageLoader.manager == null) {
            FAImageLoader.manager = new FAImageLoader(context);
        }
        return FAImageLoader.manager;
    }

    /**
     * Clear Cache Memory e.g. Heap memory of bitmaps
     */
    public void clearCacheMemory() {
        imageLoader.clearMemoryCache();
    }

    /**
     * Clear Disc Memory e.g. Stored Images in Disc Directory
     */
    public void clearDiscMemory() {
        imageLoader.clearDiscCache();
    }

    /**
     * Clears both the memory cache and the disc cache
     */
    public void clearMemory() {
        clearCacheMemory();
        clearDiscMemory();
    }

    /**
     * Deletes the disc-cached file for the URL; any exception, such as one from a null url, is
     * printed and swallowed rather than thrown.
     */
    public void removeImage(String url) {
        try {
            String urlString = url.toString();

            File file = imageLoader.getDiscCache().get(urlString);

            if (file.exists())
                file.delete();

            MemoryCacheAware<String, Bitmap> cache = imageLoader.getMemoryCache();

            Collection<String> keys = cache.keys();
            for (String key : keys) {
                try {
                    if (key.contains(urlString)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        imageLoader.stop();
    }

    public void cancelDisplayTask(ImageView imageView) {
        imageLoader.cancelDisplayTask(imageView);
    }

    /**
     * Uses the library's default options rather than the shared options.
     */
    public void loadImage(String imagePath, ImageLoadingListener listener) {
        imageLoader.loadImage(imagePath, listener);
    }

    public void displayImage(String imagePath, ImageView imageView, ImageLoadingListener listener) {
        imageLoader.displayImage(imagePath, imageView, options, listener);
    }

    /**
     * Passes a null listener; exceptions are printed and swallowed.
     */
    public void displayImage(String imagePath, ImageView imageView) {
        try {
            displayImage(imagePath, imageView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
