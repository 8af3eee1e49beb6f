/*
 * Subclasses BaseImageDownloader without overriding anything, so every fetch runs the base class's
 * code with the given context.
 */
package com.telvora.makemesaen.utility;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader that FAImageLoader gives Universal Image Loader: http(s), file, content,
 * assets and drawable URIs are fetched as BaseImageDownloader does.
 */
public class SecureImageDownloader extends BaseImageDownloader {

    public SecureImageDownloader(Context context) {
        super(context);
    }
}
