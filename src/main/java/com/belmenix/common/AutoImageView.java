/*
 * A custom image view that shows a bitmap fetched by url through the ImageManager singleton, and
 * falls back to its android:src resource while loading or when no image comes. loadImage records
 * the url, transform and current size, then runs the load at once or parks it in pendingLoad until
 * onLayout. The load reads the memory cache first; otherwise it shows the default and passes
 * imageCallback to the manager. imageCallback answers with the view's current url, size and
 * transform, and drops results for any other url. Several overrides time themselves and log a
 * warning beyond 4 ms.
 */
package com.belmenix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.handlerexploit.prime.utils.ImageManager;
import com.lorrivel.BitmapTransform;
import com.lorrivel.ImageListener;
import com.lorrivel.ImageRequest;

public class AutoImageView extends ImageView {
    private static final String TAG = "n7.ImageCache.AutoImageView";
    /**
     * Static, so it turns on the Log.d tracing for every instance at once.
     */
    public static boolean debug = false;
    String url;
    /**
     * Read from getWidth and getHeight in loadImage and reported to the manager through
     * getRequestedWidth and getRequestedHeight; both are 0 before the view has been laid out.
     */
    int width, height;
    ImageManager imageManager;
    /**
     * Holds the resource id from android:src, or -1 when the attribute is absent.
     */
    private int defaultResId;
    /**
     * Holds a load that waits for a layout pass; onLayout runs it once and then clears it.
     */
    private Runnable pendingLoad;
    BitmapTransform bitmapTransform;
    ImageListener listener;
    /**
     * Static: while false, requestLayout does nothing in any instance of this view.
     */
    private static boolean layoutRequestsEnabled = false;

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    private void initialize(Context context, AttributeSet attrs, int style) {
        // In the layout editor no manager is obtained, so imageManager stays null there.
        if (!isInEditMode()) {
            imageManager = ImageManager.getInstance(context);
        }
        if (attrs != null) {
            // Reads the raw android:src attribute and gets -1 when it is not set.
            defaultResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        }
    }

    public void setImageUrl(String url) {
        if (debug) {
            Log.d(TAG, "setImageURI for: " + url + " t0: " + System.currentTimeMillis());
        }
        loadImage(url, null);
    }

    public void loadImage(final String url, BitmapTransform transform) {
        long t0 = System.currentTimeMillis();
        // A repeat call with the same non-null url returns early when the transform is null or
        // equal to the current one. A null transform counts as a match, so the earlier transform
        // is kept.
        if (url != null && url.equals(this.url) && (transform == null || transform.equals(bitmapTransform))) {
            return;
        }
        this.url = url;
        bitmapTransform = transform;
        // A load still waiting for layout belongs to the previous url.
        pendingLoad = null;
        // A view that has not been measured yet reports 0 here, so its load goes to pendingLoad.
        width = getWidth();
        height = getHeight();

        if (url != null) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // On a cache hit the bitmap is set synchronously and reported with source
                    // MEMORY. On a miss the default shows first, and the manager answers later
                    // through imageCallback.
                    if (imageManager.isCached(ImageManager.cacheKey(url), imageCallback)) {
                        Bitmap bitmap = imageManager.getCached(ImageManager.cacheKey(url), imageCallback);
                        AutoImageView.this.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onImageSet(AutoImageView.this, bitmap, ImageManager.Source.MEMORY);
                        }
                    }
                    else {
                        showDefaultImage();
                        imageManager.load(imageCallback);
                    }
                }
            };
            // Without a size yet, the load waits for the next layout pass
            if (width > 0 && height > 0) {
                runnable.run();
            }
            else {
                pendingLoad = runnable;
            }
        }
        else {
            // A null url shows the default and tells the listener that no image will come.
            showDefaultImage();
            if (listener != null) {
                listener.onDefaultImage(this);
            }
        }
        // Warns when the call took more than 4 ms; for example, 6 ms elapsed logs a warning.
        if (System.currentTimeMillis() - t0 > 4) {
            Log.w(TAG, "setImageURI() for: " + ImageManager.cacheKey(this.url) + " took: " + (System.currentTimeMillis() - t0) + " ms");
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // A null uri is ignored, so the current image stays.
        if (uri != null) {
            setImageUrl(uri.toString());
        }
    }

    final void showDefaultImage() {
        if (debug) {
            Log.d(TAG, "Using default resource for: " + ImageManager.cacheKey(url));
        }
        // Only a positive id is used, so with -1 the view keeps whatever it showed before.
        if (defaultResId > 0) {
            setImageResource(defaultResId);
        }
    }

    /**
     * The getters read the view's fields at call time, so they follow the most recent loadImage.
     */
    ImageRequest imageCallback = new ImageRequest() {

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onImageReceived(final String url, final Bitmap bitmap, ImageManager.Source source) {
            // Results for a url other than the view's current one are dropped, and so are null
            // bitmaps.
            if (url != null && url.equals(AutoImageView.this.url) && bitmap != null) {
                long t0 = System.currentTimeMillis();
                if (debug) {
                    Log
                            .d(TAG, "Got image: "
                                    + (source == ImageManager.Source.MEMORY ? ImageManager.cacheKey(ImageManager.cacheKey(url),
                                            imageCallback) : ImageManager.cacheKey(url)) + " from: "
                                    + source);
                }
                AutoImageView.this.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageSet(AutoImageView.this, bitmap, source);
                }
                if (System.currentTimeMillis() - t0 > 4) {
                    Log.w(TAG, "onImageReceived() for: " + ImageManager.cacheKey(url) + " took: "
                            + (System.currentTimeMillis() - t0) + " ms");
                }
            }
        }

        @Override
        public void onNoImage(final String url) {
            if (url != null && url.equals(AutoImageView.this.url)) {
                long t0 = System.currentTimeMillis();
                showDefaultImage();
                if (listener != null) {
                    listener.onDefaultImage(AutoImageView.this);
                }
                if (System.currentTimeMillis() - t0 > 4) {
                    Log.w(TAG, "onNoImage() for: " + ImageManager.cacheKey(url) + " took: "
                            + (System.currentTimeMillis() - t0) + " ms");
                }
            }
        }

        @Override
        public Bitmap processBitmap(Bitmap bitmap) {
            // Without a transform the decoded bitmap passes through unchanged, and getTransformKey
            // returns null.
            return bitmapTransform != null ? bitmapTransform.transform(bitmap) : bitmap;
        }

        @Override
        public String getTransformKey() {
            return bitmapTransform != null ? bitmapTransform.getKey() : null;
        }

        @Override
        public int getRequestedHeight() {
            return height;
        }

        @Override
        public int getRequestedWidth() {
            return width;
        }
        
        @Override
        public Bitmap.Config getBitmapConfig() {
            // RGB_565 stores 2 bytes per pixel and has no alpha channel.
            return Bitmap.Config.RGB_565;
        }

        // Accepts only sizes up to an eighth of the image manager's limit
        @Override
        public boolean isCacheable(int size) {
            int maxSize = ImageManager.getInstance(AutoImageView.this.getContext()).getMaxCacheSize();
            // Integer division: with a limit of 8,000,000, sizes up to 1,000,000 are cacheable and
            // 1,200,000 is not.
            return size <= maxSize / 8;
        }
    };
    
    @Override
    public void draw(Canvas canvas) {
        long t0 = System.currentTimeMillis();
        super.draw(canvas);
        if (System.currentTimeMillis() - t0 > 4) {
            Log.w(TAG, "draw() for: " + ImageManager.cacheKey(url) + " took: "
                    + (System.currentTimeMillis() - t0) + " ms");
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        long t0 = System.currentTimeMillis();
        super.onDraw(canvas);
        if (System.currentTimeMillis() - t0 > 4) {
            Log.w(TAG, "onDraw() for: " + ImageManager.cacheKey(url) + " took: "
                    + (System.currentTimeMillis() - t0) + " ms");
        }
    }

    @Override
    public void invalidate() {
        if (debug) {
            Log.d(TAG, "invalidate()");
        }
        super.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        long t0 = System.currentTimeMillis();
        super.setImageBitmap(bm);
        if (System.currentTimeMillis() - t0 > 4) {
            Log.w(TAG, "setImageBitmap() for: " + ImageManager.cacheKey(url) + " took: "
                    + (System.currentTimeMillis() - t0) + " ms");
        }
    }

    // Layout requests are swallowed unless explicitly enabled
    @Override
    public void requestLayout() {
        if (debug) {
            Log.d(TAG, "requestLayout()");
        }
        if (layoutRequestsEnabled) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (debug) {
            Log.d(TAG, "onLayout: " + left + ", " + top + ", " + right + ", " + bottom);
        }
        // Runs only after super.onLayout has placed the view. Clearing the field afterwards keeps
        // later layout passes from starting the same load again.
        if (pendingLoad != null) {
            pendingLoad.run();
            pendingLoad = null;
        }
    }

}
