/*
 * Shows one visualizer store package, found by its codename, with its title and either a price to
 * buy or a bought mark, and starts the purchase when the buy area is clicked. newInstance puts the
 * codename in the arguments and onCreate reads it back. onViewCreated looks the package up in
 * ThemePackageRegistry before the first refresh, because refresh needs both the inflated view and
 * the package. After a successful purchase the parent list, the host activity and this panel are
 * refreshed. Pausing or detaching asks the FragmentStore two levels up to reapply its settings.
 */
package com.lorrivel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.modules.FragmentStore;

import java.util.HashMap;

public class PackageDetailFragment extends Fragment implements Refreshable {
    private String codename;

    StorePackage storePackage;

    private SettingChangeListener listener;
    private View rootView;

    /**
     * The codename goes under the argument key param1, which onCreate reads back, so it survives
     * the fragment being recreated from its arguments.
     */
    public static PackageDetailFragment newInstance(String codename) {
        PackageDetailFragment fragment = new PackageDetailFragment();
        Bundle args = new Bundle();
        args.putString("param1", codename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            codename = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_visualizer_store_picker, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        // Returning true consumes every touch on the root view, so touches don't fall through to
        // views beneath this panel.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The package must be looked up before refresh, which dereferences storePackage right
        // away.
        storePackage = ThemePackageRegistry.getInstance().getVisualizerAddonById(codename);
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Casts the grandparent fragment to FragmentStore, so this fragment must sit exactly two
     * levels below one; reapplySettings is called before super.onDetach.
     */
    @Override
    public void onDetach() {
        ((FragmentStore) getParentFragment().getParentFragment()).reapplySettings();
        super.onDetach();
        listener = null;
    }

    /**
     * The same reapply runs on every pause, so settings are reapplied when the panel leaves the
     * foreground as well as when it is detached.
     */
    @Override
    public void onPause() {
        ((FragmentStore) getParentFragment().getParentFragment()).reapplySettings();
        super.onPause();
    }

    @Override
    public void refresh() {
        // Uses rootView and storePackage, so refresh can run only after onViewCreated has set
        // both.
        TextView titleText = (TextView) rootView.findViewById(R.id.title);
        TextView priceText = (TextView) rootView.findViewById(R.id.text_prce);
        View buyLayout = rootView.findViewById(R.id.buy_layout);
        ImageView acceptBought = (ImageView) rootView.findViewById(R.id.accept_button);
        titleText.setText(storePackage.getTitle());
        // An owned SKU hides the price and shows the bought image; otherwise the buy area gets a
        // listener that starts purchase for this SKU.
        if (PurchaseManager.getInstance().getPurchasedSkus().contains(storePackage.getSku())) {
            priceText.setVisibility(View.GONE);
            acceptBought.setImageResource(R.drawable.btn_bought);
            acceptBought.setVisibility(View.VISIBLE);
        } else {
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchase(storePackage.getSku());
                }
            });
            HashMap<String, String> prices = PurchaseManager.getInstance().getPrices();
            // With no price map the label reads BUY; with a map that lacks this SKU, get returns
            // null and the label is given null text.
            priceText.setText(prices != null ? prices.get(storePackage.getSku()) : "BUY");
            acceptBought.setVisibility(View.GONE);
        }
        // Cancel pops this panel off the fragment manager's back stack.
        rootView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();

            }
        });
    }

    private void purchase(final String sku) {

        // The callback below uses this captured activity rather than calling getActivity again,
        // and nothing starts if the fragment is already detached.
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Owned SKUs return early; this also covers a buy listener left over from a refresh made
        // before the purchase.
        if (PurchaseManager.getInstance().getPurchasedSkus().contains(sku)) {
            return;

        }
        PurchaseHelper.getInstance("YOUR_LICENSE_PUBLIC_KEY").purchase(activity, sku, new PurchaseListener() {
            @Override
            public void onPurchaseFinished(final PurchaseResult result, final Purchase purchase) {
                // Purchases are marked loaded whatever the result.
                PurchaseManager.getInstance().setLoaded(true);
                // Only a success whose SKU matches, ignoring case, is recorded; the activity is
                // then cast to FragmentHost, so the host must implement it.
                if (result.isSuccess() && purchase.getSku().equalsIgnoreCase(sku)) {
                    PurchaseManager.getInstance().addPurchase(purchase);
                    FragmentHost f = ((FragmentHost) activity);
                    if (getParentFragment() instanceof VisualizerListFragment) {
                        ((VisualizerListFragment) getParentFragment()).refresh();
                    }
                    f.refresh();
                }
                // The panel refresh is posted to the UI thread after every callback, success or
                // not, so it redraws either the bought mark or the buy button.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });


            }
        });
    }



}
