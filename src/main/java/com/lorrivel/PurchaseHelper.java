/*
 * Runs in-app purchases and inventory queries through one shared billing helper, creating and
 * setting it up on first use. A request that arrives while the setup state is NULL starts setup on
 * a background thread and runs itself as the setup-finished callback. A request that arrives while
 * setup is INITIALIZING waits on the shared lock, for up to three seconds, for the setup
 * callback's notifyAll. Every read and write of mHelper and mSetupState happens while holding the
 * static lock. Purchase outcomes become alert dialogs posted through a Handler before they reach
 * the caller's listener, and handleActivityResult must be given each activity result so the helper
 * sees the purchase reply.
 */
package com.lorrivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belmenix.library.inappbase.IabException;
import com.belmenix.wallpaper.R;

import java.util.List;

/**
 * Helper class for In-App Purchases.
 */

public class PurchaseHelper {
    /**
     * Single shared instance; the public key given on the first getInstance call is the only one
     * ever used.
     */
    private static PurchaseHelper instance;
    BillingHelper mHelper;
    /**
     * Guards mHelper and mSetupState, and also serves as the monitor that waiting requests block
     * on until setup signals completion with notifyAll.
     */
    final static Object lock = new Object();

    /**
     * Stays NULL until a request triggers setup, and dispose puts it back to NULL so that the next
     * request builds a fresh helper.
     */
    SetupState mSetupState = SetupState.NULL;

    //Handler used to post alerts.
    Handler handler = new Handler();

    /**
     * Handed to BillingHelperImpl only when setup creates the helper.
     */
    String publicKey;

    private PurchaseHelper(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @param publicKey - In-App-Billing public key passed to the billing helper
     */
    public static PurchaseHelper getInstance(String publicKey) {
        if (instance == null) {
            instance = new PurchaseHelper(publicKey);
        }
        return instance;
    }

    /**
     * Purchase item directly. Shows an alert with the outcome and forwards it to the listener.
     */
    public void purchase(final Activity activity, final String sku, final PurchaseListener listener) {
        if (activity == null || sku == null || listener == null) {
            throw new IllegalArgumentException("Neither of arguments can be null!");
        }

        // Wraps the caller's listener so that every outcome first shows an alert and then reaches
        // the caller once, with failure, failed verification and success each forwarding on their
        // own path.
        PurchaseListener lst = new PurchaseListener() {

            @Override
            public void onPurchaseFinished(PurchaseResult result, Purchase purchase) {
                Log.d("n7.PurchaseHelper", "Purchase finished: " + result + ", purchase: " + purchase);

                if (result.isFailure()) {
                    // Maps the response code to a message, for example 7 shows the already-owned
                    // text, and any code not listed falls to the default, which appends the
                    // result's own message.
                    switch (result.getResponse()) {
                        case -1005:
                        case 1:
                            Log.d("TAG", "User cancelled the purchase... :/");
                            showAlert(activity, activity.getString(R.string.in_app_cancelled));
                            break;
                        case 3:
                            Log.w("TAG", "Billing unavailable!");
                            showAlert(activity, activity.getString(R.string.in_app_billing_unavailable));
                            break;
                        case -1003:
                            showAlert(activity, activity.getString(R.string.in_app_verify_failed));
                            break;
                        case -1008:
                        case -1007:
                        case -1006:
                        case -1004:
                        case -1002:
                        case -1001:
                        case 6:
                            showAlert(activity, activity.getString(R.string.in_app_unknown_error));
                            break;
                        case 7:
                            showAlert(activity, activity.getString(R.string.in_app_already_have));
                            break;
                        default:
                            Log.w("TAG", "Other In-App-Billing error occurred");
                            showAlert(activity, activity.getString(R.string.in_app_error_generic) + " : " + result.getMessage());
                            break;
                    }
                    listener.onPurchaseFinished(result, purchase);
                    return;
                }

                // Even a successful result is checked against the returned developer payload, and
                // a mismatch is turned into a failure before forwarding, so the listener never
                // sees it as a success.
                if (!isPurchaseValid(purchase)) {
                    showAlert(activity, activity.getString(R.string.in_app_verify_failed));
                    result.markFailed();
                    listener.onPurchaseFinished(result, purchase);
                    return;
                }

                Log.d("n7.PurchaseHelper", "Purchase successful. Congratulating user.");
                showAlert(activity, activity.getString(R.string.in_app_purchase_ok));

                if (listener != null) {
                    listener.onPurchaseFinished(result, purchase);
                }
            }
        };

        // Setup and the purchase payload are handled inside launchPurchaseFlow, which receives the
        // wrapping listener rather than the caller's.
        launchPurchaseFlow(activity, sku, lst);
    }

    /**
     * Asks the billing service for the user's inventory, setting up billing first if needed.
     */
    public void queryInventory(final Context context, final InventoryListener listener, final List<String> additionalSkus) {

        Log.d("n7.PurchaseHelper", "Querying for premium upgrade. Stand by.");

        synchronized (lock) {
            // No setup yet, so the query is deferred and runs as the setup-finished callback.
            if (mSetupState == SetupState.NULL) {
                //Start setup then start query.
                Runnable query = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            // The state is checked again because setup may have finished in ERROR
                            // rather than READY.
                            if (mSetupState == SetupState.READY) {
                                queryInventoryAsync(listener, additionalSkus);
                            } else {
                                PurchaseResult result = new PurchaseResult(3, "Cannot connect to billing service (1)!");
                                listener.onQueryInventoryFinished(result, new Inventory());
                            }
                        }
                    }
                };
                startSetup(context, query);
            } else {
                if (mSetupState == SetupState.INITIALIZING) {
                    //Wait for previous operation.
                    try {
                        // wait releases the lock so the setup callback can take it, set the state
                        // and notify, and it returns after a notify or 3000 ms; an interruption is
                        // treated like a timeout.
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                    } //Ignore interruption.

                    // Still INITIALIZING after the timeout, or ERROR, both end as a code 3 failure
                    // with an empty Inventory.
                    if (mSetupState != SetupState.READY) {
                        listener.onQueryInventoryFinished(new PurchaseResult(3, "Cannot connect to billing service (2)!"), new Inventory());
                        return;
                    }
                    //then continue
                }

                // Reached when the state was READY from the start or became READY during the wait;
                // ERROR falls to the else branch.
                if (mSetupState == SetupState.READY) {
                    //Query for more skus now
                    Log.d("n7.PurchaseHelper", "Query for additional SKUs...");
                    queryInventoryAsync(listener, additionalSkus);
                } else {
                    listener.onQueryInventoryFinished(new PurchaseResult(3, "Cannot connect to billing service (3)!"), new Inventory());
                }
            }
        }
    }

    /**
     * Dispose of object, releasing all of its resources.
     */
    public void dispose() {
        // The state is reset only when a helper exists, after which the next purchase or query
        // creates and sets up a new one.
        synchronized (lock) {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
                mSetupState = SetupState.NULL;
            }
        }
    }

    /**
     * You must call this on onActivityResult so
     * purchase result is received. Ussualy You do it
     * in your Activity's onActivityResult().
     * @param requestCode - id of the request.
     * @param resultCode - result of request.
     * @param data - result data of the request.
     * @return true if request was handled by {@link PurchaseHelper}, false otherwise. You must handle result if false is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (lock) {
            // With no helper, setup never ran or was disposed, so the result is reported as
            // unhandled for the caller to process.
            if (mHelper == null)
                return false;
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * All four conditions on the payload must hold, for example a correct prefix and suffix with a
     * length of 13 is rejected; p and its payload must both be non-null because both are
     * dereferenced.
     */
    static boolean isPurchaseValid(Purchase p) {
        String pID = p.getDeveloperPayload();
        boolean valid = (pID.startsWith("alakota") && pID.endsWith("ma!") && pID.contains("42") && pID.length()==14);
        return valid;
    }

    /**
     * Launch actual purchase flow, setting up billing first if needed.
     */
    private void launchPurchaseFlow(final Activity activity, final String sku, final PurchaseListener listener) {
        Log.d("n7.PurchaseHelper", "Launching purchase flow for premium upgrade. Stand by.");
        // Built by string replacements at call time and sent with every purchase launch;
        // isPurchaseValid later checks the payload that comes back.
        final String payload = "saalapsa7429mb?".replace("b?", "a!").substring(2).replace("psa", "kota");

        synchronized (lock) {
            // Follows the same three-way decision as queryInventory: defer behind setup, wait for
            // setup in progress, or launch at once.
            if (mSetupState == SetupState.NULL) {
                Runnable purchase = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (lock) {
                            // mHelper is checked as well because dispose may clear it between
                            // setup finishing and this callback running.
                            if (mSetupState == SetupState.READY && mHelper != null) {
                                mHelper.launchPurchaseFlow(activity, sku, 1279846, listener, payload);
                            } else {
                                PurchaseResult result = new PurchaseResult(3, "Cannot connect to billing service (4)!");
                                listener.onPurchaseFinished(result, null);
                            }
                        }
                    }
                };
                startSetup(activity, purchase);
            } else {
                if (mSetupState == SetupState.INITIALIZING) {
                    //Wait for previous operation.
                    try {
                        // The lock is released during the wait so the setup callback can enter and
                        // notify; the wait returns after at most 3000 ms.
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                    } //Ignore interruption.

                    if (mSetupState != SetupState.READY) {
                        listener.onPurchaseFinished(new PurchaseResult(3, "Cannot connect to billing service (5)!"), null);
                        return;
                    }
                    //then continue
                }

                if (mSetupState == SetupState.READY && mHelper != null) {
                    //Start purchase process.
                    mHelper.launchPurchaseFlow(activity, sku, 1279846, listener, payload);
                } else {
                    listener.onPurchaseFinished(new PurchaseResult(3, "Cannot connect to billing service (6)!"), null);
                }
            }
        }
    }

    /**
     * Creates the billing helper and starts its setup on a new thread, then runs setupFinished
     * once setup reports success or failure.
     */
    private void startSetup(final Context context, final Runnable setupFinished) {
        Log.d("n7.PurchaseHelper", "Creating IAB helper.");
        synchronized (lock) {
            // Any state other than NULL means setup already started or ended, and setupFinished is
            // then dropped without running.
            if (mSetupState != SetupState.NULL) {
                Log.w("n7.PurchaseHelper", "Ignoring second setup");
                return;
            }

            Runnable doSetup = new Runnable() {

                @Override
                public void run() {

                    synchronized (lock) {
                        // Checked again inside the thread because another setup may have started
                        // between starting this thread and running it.
                        if (mSetupState != SetupState.NULL) {
                            Log.w("n7.PurchaseHelper", "Ignoring second setup");
                            return;
                        }

                        mHelper = new BillingHelperImpl(context, publicKey);
                        Log.d("n7.PurchaseHelper", "Starting setup.");
                        // Set before the helper's own setup starts so that concurrent requests
                        // wait instead of starting a second setup.
                        mSetupState = SetupState.INITIALIZING;

                        mHelper.startSetup(new SetupListener() {
                            @Override
                            public void onSetupFinished(PurchaseResult result) {
                                Log.d("n7.PurchaseHelper", "Setup finished.");

                                synchronized (lock) {
                                    if (!result.isSuccess()) {
                                        Log.e("n7.PurchaseHelper", "Problem setting up in-app billing: " + result);
                                        // ERROR persists until dispose; until then every purchase
                                        // or query fails with code 3, since startSetup runs only
                                        // from NULL.
                                        mSetupState = SetupState.ERROR;
                                    } else {
                                        Log.d("n7.PurchaseHelper", "Setup successful.");
                                        mSetupState = SetupState.READY;
                                    }

                                    // Wakes every request blocked in lock.wait so that it can read
                                    // the new state.
                                    lock.notifyAll();
                                }

                                // Runs outside the lock; the callbacks passed in take the lock
                                // themselves.
                                if (setupFinished != null) {
                                    setupFinished.run();
                                }
                            }
                        });
                    }
                }
            };
            //Perform setup in a background thread.
            new Thread(doSetup, "Iab DoSetup Async").start();
        }
    }

    /**
     * Queries on a new thread while holding the lock, then calls the listener after releasing it.
     */
    private void queryInventoryAsync(final InventoryListener listener, final List<String> additionalSkus) {
        Log.d("n7.PurchaseHelper", "queryInventoryAsync...");

        Runnable doQuery = new Runnable() {

            @Override
            public void run() {
                Inventory inv = null;
                // Starts as a success result and is replaced on any failure path, where inv stays
                // null, so the listener can receive a null inventory.
                PurchaseResult result = new PurchaseResult(0, "Inventory refresh successful.");

                synchronized (lock) {
                    try {
                        if (mHelper != null && mSetupState == SetupState.READY) {
                            // With additional SKUs the helper is called with true and the list,
                            // otherwise with false and null.
                            if (additionalSkus != null) {
                                Log.d("n7.PurchaseHelper", "querying inventory of IabBasehelper for more skus...");
                                inv = mHelper.queryInventory(true, additionalSkus);
                            } else {
                                inv = mHelper.queryInventory(false, null);
                            }
                        } else {
                            result = new PurchaseResult(6, "Cannot requet queryInventory right now!");
                        }
                    } catch (IabException ex) {
                        // The exception carries its own result, which is passed on to the listener
                        // unchanged.
                        result = ex.getResult();
                    } catch (IllegalStateException e) {
                        result = new PurchaseResult(6, "Cannot requet queryInventory right now!");
                    }
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        };

        synchronized (lock) {
            // Without a helper, no thread is started and the listener is not called.
            if (mHelper != null)
                new Thread(doQuery, "IabQuery Thread").start();
        }
    }

    private void showAlert(final Context context, final String message) {
        // Posted through the Handler so that the dialog is built and shown on the handler's
        // thread.
        handler.post(new Runnable() {
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(context);
                bld.setMessage(message);
                // A single OK button with no listener, which only dismisses the dialog.
                bld.setNeutralButton(android.R.string.ok, null);
                bld.create().show();
            }
        });

    }
}
