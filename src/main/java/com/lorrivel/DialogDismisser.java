/*
 * Dismisses a dialog by posting the dismiss call to the main thread's looper, so it can be called
 * from any thread; a null dialog is skipped.
 */
package com.lorrivel;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DialogDismisser {

    public static void dismissSafely(final DialogInterface dialog) {
        if (dialog != null) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // dismiss failed; ignored
                    }
                }
            };
            // The message carries no data, since handleMessage dismisses on any message; an
            // IllegalArgumentException from dismiss is swallowed.
            handler.sendEmptyMessage(0);
        }
    }
}
