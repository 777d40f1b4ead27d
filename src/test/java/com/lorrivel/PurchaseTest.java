/*
 * Tests PurchaseManager and PurchaseHelper while the billing service answers unavailable. The
 * first test checks what a new PurchaseManager reads from the ipm preferences at start, and that a
 * failed store query leaves those preferences unchanged. The second swaps in a Proxy BillingHelper
 * that reports success for a purchase with a foreign developer payload, and checks the purchase is
 * refused.
 */
package com.lorrivel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Activity activity;
    private SharedPreferences ipm;
    private PurchaseResult result;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The manager's start query runs on a billing thread: let it end, as it has before a user can buy.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Iab")) t.join(5000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences file where PurchaseManager keeps owned SKUs under pur_itms and prices
        // under pur_prices_map.
        ipm = activity.getSharedPreferences("ipm", Context.MODE_PRIVATE);
    }

    /**
     * Starts a purchase and waits up to five seconds for the listener, keeping its result in the
     * field. It then runs the main looper so the result dialog is shown, and returns that dialog's
     * message.
     */
    private String purchase(PurchaseHelper helper, String sku) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        helper.purchase(activity, sku, (r, p) -> { result = r; done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ownedSkusAreReadAtStartAndFailedStoreQueryChangesNothing() {
        TestSupport.ownSkus("particles_package_1");
        // Owned SKUs come only from ipm here, since the unavailable store adds none.
        PurchaseManager atStart = new PurchaseManager(); // asks the store, which is unavailable
        assertEquals("[particles_package_1]", atStart.getPurchasedSkus().toString());
        assertFalse(atStart.hasProVersion());
        assertNull(atStart.getPrices());
        // pur_itms holds the owned SKUs as a JSON array of strings.
        assertEquals("[\"particles_package_1\"]", ipm.getString("pur_itms", null));
        // No prices were fetched, so none are written.
        assertFalse(ipm.contains("pur_prices_map"));

        TestSupport.ownSkus("particles_package_1", "visualizer_pro_normal");
        // Owning visualizer_pro_normal is what turns hasProVersion true.
        assertTrue(new PurchaseManager().hasProVersion());
    }

    @Test
    public void purchaseWithOtherDeveloperPayloadIsRefused() throws Exception {
        // The helper is built through reflection from a key string, and its billing fields are set
        // directly below.
        PurchaseHelper helper = ReflectionHelpers.callConstructor(PurchaseHelper.class, ClassParameter.from(String.class, "key"));
        // The store will answer 0, OK, so the refusal can come only from the payload other.
        Purchase forged = new Purchase("inapp", "{\"productId\":\"particles_package_1\",\"developerPayload\":\"other\"}");
        // A store that answers OK with a purchase made for another payload.
        helper.mHelper = (BillingHelper) Proxy.newProxyInstance(BillingHelper.class.getClassLoader(),
                new Class<?>[]{BillingHelper.class}, (proxy, method, args) -> {
                    ((PurchaseListener) args[3]).onPurchaseFinished(new PurchaseResult(0, "OK"), forged);
                    // Every call on the proxy returns null; args[3] is the listener position in
                    // launchPurchaseFlow's parameters.
                    return null;
                });
        // Marking setup ready lets the purchase go straight to the proxy.
        helper.mSetupState = SetupState.READY;

        assertEquals(activity.getString(R.string.in_app_verify_failed), purchase(helper, "particles_package_1"));
        assertFalse(result.isSuccess());
    }
}
