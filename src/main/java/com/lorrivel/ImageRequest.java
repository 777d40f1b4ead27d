package com.lorrivel;

import android.graphics.Bitmap;

import com.handlerexploit.prime.utils.ImageManager;

/** A request to the ImageManager for the picture at a url, and its answer. */
public interface ImageRequest {

    String getUrl();

    /** Called on the main thread with the processed bitmap. */
    void onImageReceived(String url, Bitmap bitmap, ImageManager.Source source);

    /** Called on the main thread when the url gives no picture. */
    void onNoImage(String url);

    /** Turns the decoded bitmap into the one delivered and cached. */
    Bitmap processBitmap(Bitmap bitmap);

    /** Part of the cache key that tells processed bitmaps apart; null for none. */
    String getTransformKey();

    int getRequestedHeight();

    int getRequestedWidth();

    Bitmap.Config getBitmapConfig();

    /** Whether a bitmap of the given size in bytes may be kept in the memory cache. */
    boolean isCacheable(int size);
}
