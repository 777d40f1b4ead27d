package com.lorrivel;

import android.graphics.Bitmap;

import com.belmenix.common.AutoImageView;
import com.handlerexploit.prime.utils.ImageManager;

/** Interface definition for callbacks invoked when an AutoImageView changes its picture. */
public interface ImageListener {

    /** Called when a loaded bitmap is shown. */
    void onImageSet(AutoImageView view, Bitmap bitmap, ImageManager.Source source);

    /** Called when the default picture is shown. */
    void onDefaultImage(AutoImageView view);
}
