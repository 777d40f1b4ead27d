/*
 * Decides when to ask the user to rate the app and runs a two-step prompt, keeping all its state
 * in the default shared preferences. The increment and mark methods write counters for uses and
 * significant events, a first-use time, a shown flag and a rate-later time, and showIfNeeded reads
 * them. When events and whole days since first use reach thresholds stored under other keys, and
 * no later mark exists or it has expired, the first dialog appears. Accepting it opens a second
 * dialog whose Later button clears the shown flag and records a new later time.
 */
package com.lorrivel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.application.WallpaperApplication;

public class RateDialog {

    private static final String TAG = "n7.RateDialog";

    public static void showIfNeeded(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Once the shown flag is set, nothing appears until Later in the second dialog clears it.
        if (isDialogShown(preferences)) {
            Logger.debug(TAG, "Do not showing dialog, because already shown");
        } else {
            // Thresholds come from separate keys, with defaults of 1 day, 2 uses and 3 events;
            // only events and days are compared below.
            int minimumDays = preferences.getInt("rateDaysAfterInstalls", 1);
            int minimumUses = preferences.getInt("rateAppUses", 2);
            int minimumEvents = preferences.getInt("rateSignificantEvents", 3);

            int currentUses = getAppUses(preferences);
            int currentEvents = getSignificantEvents(preferences);
            int currentDays = getDaysSinceFirstUse(preferences);

            Logger.debug(TAG, "Server params: rateDays: " + minimumDays + ", rateAppUses: " + minimumUses + ", rateEvents: " + minimumEvents);
            Logger.debug(TAG, "Current params: rateDays: " + currentDays + ", rateAppUses: " + currentUses + ", rateEvents: " + currentEvents);

            // Example with defaults: 3 events and one full day since first use pass, while 3
            // events on the install day give 0 days and fail.
            if (currentEvents >= minimumEvents && currentDays >= minimumDays) {
                 // Without a later mark the dialog shows at once; with one, it shows only after
                 // rateLaterDays whole days.
                 if (!hasRateLater(preferences)) {
                    Logger.debug(TAG, "Params check OK, showing dialog");
                    showRateDialog(context, preferences);
                } else if (isLaterExpired(preferences)){
                    Logger.debug(TAG, "Params check OK, later time expired, showing dialog");
                    showRateDialog(context, preferences);
                } else {
                    Logger.debug(TAG, "Params check OK, but later time NOT expired, doing nothing");
                }
            }
        }
    }

    /**
     * Static fields hold the last button choice across both dialogs: 0 is rate, 1 is later, and 2
     * is no thanks or the default when the second dialog opens.
     */
    static int dialogChoice;
    static boolean dialogAccepted = false;
    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        // Marking before showing means a dialog whose show throws, or one left open, still counts
        // as shown; markDialogShown also removes any later mark.
        markDialogShown(preferences);
        dialogAccepted = false;

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.StylledDialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        // The app name is passed as the single format argument to rate_question.
        String message = String.format(context.getString(R.string.rate_question), context.getString(R.string.app_name));

        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogAccepted = true;
                        // The second dialog is built from the same context and preferences before
                        // this one is dismissed, and the dismissal itself is posted to the main
                        // looper.
                        showTierTwoDialog(context, preferences);
                        DialogDismisser.dismissSafely(dialog);
                        Logger.debug(TAG, "Yes clicked, processing to tier 2 rate dialog");
                    }
                }
        );
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogAccepted = false;
                        CrashHandler.getInstance().logRateDeclined(context);
                        DialogDismisser.dismissSafely(dialog);
                        // Marking again also clears any later mark, so showIfNeeded stays silent
                        // from then on.
                        markDialogShown(preferences);
                        Logger.debug(TAG, "No clicked, the dialog will not be shown again");
                    }
                }
        );
        // Not cancelable, so the back key does not close it and only Yes or No do.
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Any exception from show is swallowed, and the shown flag set at the start stays in
        // place.
        try {
            dialog.show();
        } catch (Exception e) {
            // the dialog could not be shown; ignored
        }
    }

    /**
     * Second step: shows a custom view whose Rate, Later and No buttons each record a choice and
     * dismiss through the main looper.
     */
    static void showTierTwoDialog(final Context context, final SharedPreferences preferences) {
        // 2 stays the choice until a button sets another value.
        dialogChoice = 2;

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.StylledDialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        String message = String.format(context.getString(R.string.rate_message), context.getString(R.string.app_name));
        String rateNow = String.format(context.getString(R.string.rate_now), context.getString(R.string.app_name));

        // Inflated without a parent; the builder places it in the dialog.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_rate_tier2, null);
        ((TextView)v.findViewById(R.id.message)).setText(message);
        Button btnRate = (Button)v.findViewById(R.id.btnRate);
        btnRate.setText(rateNow);
        builder.setView(v);

        Button btnLater = (Button)v.findViewById(R.id.btnLater);
        Button btnNo = (Button)v.findViewById(R.id.btnNo);

        // Created before the listeners are attached so each can capture this final dialog
        // reference.
        final Dialog dialog = builder.create();
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChoice = 0;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from the application
                // context rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(MarketLinks.buildMarketUrl("com.belmenix.wallpaper")));
                WallpaperApplication.getAppContext().startActivity(intent);
                DialogDismisser.dismissSafely(dialog);
                Logger.debug(TAG, "Rate clicked, redirecting to market");
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChoice = 1;

                DialogDismisser.dismissSafely(dialog);
                // Clearing the shown flag and storing the current time lets showIfNeeded reopen
                // the first dialog once rateLaterDays (default 3) whole days have passed.
                clearDialogShown(preferences);
                markRateLater(preferences);
                Logger.debug(TAG, "Later clicked, scheduling dialog to be shown later");
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChoice = 2;

                // No thanks leaves the shown flag set by showRateDialog, so nothing is shown
                // again.
                DialogDismisser.dismissSafely(dialog);
                Logger.debug(TAG, "No thanks clicked, the dialog will not be shown again");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Keys for the rating state; the threshold keys read in showIfNeeded are separate names
     * without this prefix.
     */
    private static final String PREF_KEY_SIG_EVENT = "rating.rateSigEvents";
    private static final String PREF_KEY_APP_USES = "rating.rateAppUses";
    private static final String PREF_KEY_FIRST_USE = "rating.rateFirstAppUse";
    private static final String PREF_KEY_DIALOG_SHOWN = "rating.rateDialogShown";
    private static final String PREF_KEY_RATE_LATER = "rating.rateLater";
    private static int getSignificantEvents(SharedPreferences preferences) {
        return preferences.getInt(PREF_KEY_SIG_EVENT, 0);
    }
    /**
     * Reads the count, adds one and commits synchronously; the first call turns the default 0 into
     * 1.
     */
    public static void incrementSignificantEvents(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int rateSignificantEvents = getSignificantEvents(pref);
        pref.edit().putInt(PREF_KEY_SIG_EVENT, rateSignificantEvents + 1).commit();
    }
    private static int getAppUses(SharedPreferences preferences) {
        return preferences.getInt(PREF_KEY_APP_USES, 0);
    }
    public static void incrementAppUses(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int appUses = getAppUses(pref);
        pref.edit().putInt(PREF_KEY_APP_USES, appUses + 1).commit();
        // The first-use time is written only on the first call, so later calls keep the original
        // start for the day count.
        if (!pref.contains(PREF_KEY_FIRST_USE)) {
            pref.edit().putLong(PREF_KEY_FIRST_USE, System.currentTimeMillis()).commit();
        }
    }
    /**
     * A missing first use defaults to now, giving 0 days; division by 86,400,000 ms floors, so 47
     * hours since first use yields 1.
     */
    private static int getDaysSinceFirstUse(SharedPreferences preferences) {
        long currentTime = System.currentTimeMillis();
        long firstUse = preferences.getLong(PREF_KEY_FIRST_USE, currentTime);
        return (int)((currentTime - firstUse) / (1000 * 3600 * 24));
    }

    /**
     * Setting shown also drops any later mark, so an old later time cannot apply after the next
     * Later click.
     */
    static void markDialogShown(SharedPreferences preferences) {
        preferences.edit().putBoolean(PREF_KEY_DIALOG_SHOWN, true).commit();
        clearRateLater(preferences);
    }

    /**
     * Only Later calls this, letting showIfNeeded pass its shown check again.
     */
    static void clearDialogShown(SharedPreferences preferences) {
        preferences.edit().remove(PREF_KEY_DIALOG_SHOWN).commit();
    }

    private static boolean isDialogShown(SharedPreferences preferences) {
        return preferences.getBoolean(PREF_KEY_DIALOG_SHOWN, false);
    }

    static void markRateLater(SharedPreferences preferences) {
        preferences.edit().putLong(PREF_KEY_RATE_LATER, System.currentTimeMillis()).commit();
    }
    /**
     * False when no later mark exists; otherwise true once whole days since the mark reach
     * rateLaterDays (default 3). Example: a mark 71 hours ago gives 2 days and false, and 72 hours
     * gives 3 and true.
     */
    private static boolean isLaterExpired(SharedPreferences preferences) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long laterTime = preferences.getLong(PREF_KEY_RATE_LATER, -1);
        if (laterTime != -1) {
            int numberDays = preferences.getInt("rateLaterDays", 3);
            Logger.debug(TAG, "Rate later days: " + numberDays);
            result = (currentTime - laterTime) / (1000 * 3600 * 24) >= numberDays;
        }
        return result;
    }
    /**
     * Tests only whether the key exists; isLaterExpired checks the stored time.
     */
    private static boolean hasRateLater(SharedPreferences preferences) {
        return preferences.contains(PREF_KEY_RATE_LATER);
    }
    private static void clearRateLater(SharedPreferences preferences) {
        preferences.edit().remove(PREF_KEY_RATE_LATER).commit();
    }

}
