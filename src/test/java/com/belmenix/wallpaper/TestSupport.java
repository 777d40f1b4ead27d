package com.belmenix.wallpaper;

import android.content.Context;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.application.WallpaperApplication;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.google.gson.Gson;
import com.lorrivel.PurchaseManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's singletons outlive a test under Robolectric while its storage does not: each test
 * starts them again from the storage it has.
 */
public class TestSupport {

    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(ConfigurationManager.class, "instance", null);
        reloadPurchases();
        // The renderer's mode is process-wide: new renderers start in bars, as in a new process.
        Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.BARS);
    }

    /** Re-reads the owned SKUs from "ipm", as the manager does for another process's purchase. */
    private static void reloadPurchases() {
        ReflectionHelpers.callInstanceMethod(PurchaseManager.getInstance(), "reloadPurchases");
    }

    /** Stores the SKUs as owned, as a completed purchase would. */
    public static void ownSkus(String... skus) {
        WallpaperApplication.getAppContext().getSharedPreferences("ipm", Context.MODE_PRIVATE).edit()
                .putString("pur_itms", new Gson().toJson(skus)).commit();
        reloadPurchases();
    }
}
