package com.lorrivel;

import android.graphics.Bitmap;

/** A change applied to a loaded bitmap before it is shown. */
public interface BitmapTransform {

    Bitmap transform(Bitmap bitmap);

    /** Names the transform in cache keys. */
    String getKey();
}
