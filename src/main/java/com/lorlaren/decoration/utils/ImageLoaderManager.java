/*
 * A lazily built singleton that holds one DisplayImageOptions, with memory and disk caching, and
 * reuses it for every show call. ImageLoader itself must already be configured before show is
 * called.
 */
package com.lorlaren.decoration.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows images through Universal Image Loader (set up in JApplication), cached in memory and on disk.
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final DisplayImageOptions options;

    private ImageLoaderManager() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The method is synchronized, so two threads calling it at the same moment cannot each build
     * an instance.
     */
    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public void show(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
