/*
 * Builds the settings screens' yes/no alert dialogs and a show-once hint toast. Each public dialog
 * method only picks the message string and passes it to build, which wires the buttons to the
 * given PlaybackControl; the caller must still call show() on the result.
 */
package com.lorrivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belmenix.wallpaper.R;

/**
 * Yes/no questions of the settings screens. Each returns its dialog unshown: Yes calls start(),
 * No calls pause(), and cancelling calls release().
 */
public class AddonDialog {

    /** Offers the store for the add-on or particle pack a theme needs. */
    public static Dialog create(Activity activity, String addonName, PlaybackControl control) {
        // The add-on name is substituted into the message's format argument.
        return build(activity, activity.getString(R.string.addon_message, addonName), control);
    }

    public static Dialog showSaveChangesDialog(Activity activity, PlaybackControl control) {
        return build(activity, activity.getString(R.string.discard_changes_message), control);
    }

    public static Dialog showApplyDialog(Activity activity, PlaybackControl control) {
        return build(activity, activity.getString(R.string.randomize_message), control);
    }

    public static Dialog showExitDialog(Activity activity, PlaybackControl control) {
        return build(activity, activity.getString(R.string.exit_editor_message), control);
    }

    public static Dialog showConfirmDialog(Activity activity, PlaybackControl control) {
        return build(activity, activity.getString(R.string.remove_theme_message), control);
    }

    /**
     * Shows the hint once; the key remembers in the default preferences that it was shown.
     */
    public static void showToast(Activity activity, int stringRes, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Keys are prefixed so they cannot clash with other entries in the shared default
        // preferences; a missing flag reads as false, so the first call shows the hint.
        if (preferences.getBoolean("toast_shown_" + key, false)) return;
        // commit writes synchronously, so the flag is stored before the toast appears and a second
        // call right after finds it already set.
        preferences.edit().putBoolean("toast_shown_" + key, true).commit();
        Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show();
    }

    private static Dialog build(Activity activity, String message, final PlaybackControl control) {
        AlertDialog.Builder builder;
        // The themed builder constructor is used only from Lollipop on; older devices get the
        // platform's default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, R.style.StylledDialog);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the callback, so whatever the control starts runs
                // with the dialog already gone.
                DialogDismisser.dismissSafely(dialog);
                control.start();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismissSafely(dialog);
                control.pause();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Fires on back press or a touch outside, not on the buttons, since dismissing is
                // not cancelling.
                control.release();
            }
        });
        return builder.create();
    }
}
