/*
 * Shows the particle styles of one theme package, named by the codename given to newInstance,
 * along with buy, bought and cancel controls. onCreateView resolves the package and keeps the root
 * view; onViewCreated then sets up the buttons and lists the package's bubbles as checkable items.
 * Clicking an item checks it alone, queues its texture on the activity's visualizer and reports a
 * SHAPES setting to the parent SettingsEditor. The buy control starts a purchase of the package's
 * particles key; on success the purchase is recorded, the parent list and host activity are
 * refreshed, and the buttons switch to the bought state. onDetach writes particleStyle back into
 * the settings and re-applies it.
 */
package com.lorrivel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.RoundButtonCheck;

import java.util.HashMap;

/**
 * Store particle style picker
 */
public class ParticleStorePickerFragment extends ThemeListFragment {
    /**
     * Set in onAttach; used to queue textures on click and on detach.
     */
    VisualizerController visualizer;

    public ParticleStorePickerFragment() {
        setLayoutRes(R.layout.fragment_particle_store_picker);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement VisualizerController; otherwise attaching throws.
        if (activity instanceof VisualizerController) {
            visualizer = (VisualizerController) activity;
        } else {
            throw new IllegalArgumentException("Activity must implememnt VisualizerInterface");
        }
    }
    @Override
    public int getLayoutForType(int type){
        // Type 2 rows use the same particle check layout as the main particle picker.
        switch (type){
            // checkable item
            case 2:
                return R.layout.theme_item_check_particle;
            default:
                return super.getLayoutForType(type);
        }
    }
    @Override
    public SettingsEditor getConfiguration(){
        if(!(getParentFragment() instanceof SettingsEditor))throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
        return (SettingsEditor)getParentFragment();
    }
    /**
     * Style read from the settings in onViewCreated and written back in onDetach.
     */
    int particleStyle = 0;
    Drawable selectedRingDrawable;
    Drawable ringDrawable;
    Drawable selectedIconDrawable;
    /**
     * Kept so button and price views can be looked up after onCreateView, including from the
     * purchase callback.
     */
    View rootView;
    ThemePackage packageItem;
    /**
     * Codename taken from the arguments and used for the package lookup.
     */
    private String packageCodename;
    /**
     * Arguments exist only when the fragment is built through newInstance. rootView and
     * packageItem are set here because onViewCreated and updateButtons read them, and
     * onViewCreated always runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater,container,savedInstanceState);
        rootView = root;
        if (getArguments() != null) {
            // Read as a CharSequence because newInstance stores it with putCharSequence under the
            // same key.
            packageCodename = getArguments().getCharSequence(ARG_PACKAGE_CODENAME).toString();
            // The package resolved here feeds the title, the bubble list and the price and
            // purchase keys.
            packageItem = ThemePackageRegistry.getInstance().getPackageById(packageCodename);
            TextView titleText = (TextView)rootView.findViewById(R.id.title);
            titleText.setText(packageItem.getName().toUpperCase());
        }
        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires a SettingsEditor parent, because the style is read from and written to its
        // settings.
        if(getParentFragment()instanceof SettingsEditor) {
            selectedRingDrawable = getResources().getDrawable(R.drawable.button_round_selected);
            ringDrawable = getResources().getDrawable(R.drawable.button_round);
            selectedIconDrawable = getResources().getDrawable(R.drawable.ic_particle_selected);
            // Needs rootView and packageItem from onCreateView. Without arguments packageItem
            // stays null and this call fails, so the fragment must be built through newInstance.
            updateButtons();

            particleStyle = getConfiguration().getSettings().particle.getParticleStyle();

            // Lists only this package's bubbles; the current style's item starts checked.
            for (BubbleItem bi : packageItem.getBubbles()) {
                CheckableThemeItem styleItem = new CheckableThemeItem(
                        this,
                        bi.id,
                        createSelector(getResources().getDrawable(bi.iconRes)),
                        getActivity().getString(bi.nameRes),
                        bi.id == particleStyle);
                addItem(styleItem);
            }
        }else throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    }
    /**
     * Checked state layers the selected ring and overlay over the icon; any other state adds the
     * plain ring. The checked entry comes first because a StateListDrawable picks the first
     * matching entry and the wildcard matches all states.
     */
    public StateListDrawable createSelector(Drawable icon){
        Drawable[] layers = new Drawable[]{icon,ringDrawable};
        Drawable[] checkedLayers = new Drawable[]{icon,selectedRingDrawable,selectedIconDrawable};

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, new LayerDrawable(checkedLayers));
        selector.addState(StateSet.WILD_CARD, new LayerDrawable(layers));
        return selector;
    }
    /**
     * Key shared by newInstance and onCreateView.
     */
    private static final String ARG_PACKAGE_CODENAME = "package_codename";

    public static ParticleStorePickerFragment newInstance(String packageCodename) {
        ParticleStorePickerFragment fragment = new ParticleStorePickerFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_PACKAGE_CODENAME, packageCodename);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDetach(){
        // particleStyle is only assigned in onViewCreated, so the style written here is the one
        // the settings held when the view was created.
        getConfiguration().getSettings().particle.setParticleStyle(particleStyle);
        for(int i=0;i< ParticleStyles.items.length;i++) {
            if(ParticleStyles.items[i].id==particleStyle){
                visualizer.getVisualizer().getFloaterConfig().queueTexture(ParticleStyles.items[i].texture.getTextureId(), 2.0f, i);
                getConfiguration().onSettingChanged(new Setting("SHAPES", "" + particleStyle));
            }
        }
        super.onDetach();
    }

    @Override
    public void onItemClicked(ThemeItem item, ThemeViewHolder vh, RecyclerView parent, View v, int pos, long id) {
        super.onItemClicked(item, vh, parent, v, pos, id);

        // The clicked item is checked explicitly and every other checkable item is cleared, so the
        // model holds one selection.
        if(item instanceof CheckableThemeItem){
            CheckableThemeItem checkItem = (CheckableThemeItem)item;
            checkItem.checked = true;
        }
        for(ThemeItem ti : getItems()){
            if(item!=ti && ti instanceof CheckableThemeItem){
                ((CheckableThemeItem)ti).checked = false;
            }
            notifyDataChanged();
        }
        // Only laid-out rows are RecyclerView children; their check views are cleared directly,
        // skipping the clicked one.
        for(int i=0;i<parent.getChildCount();i++){
            View child = parent.getChildAt(i);
            if(child!=v){
                ThemeViewHolder holder = (ThemeViewHolder)parent.getChildViewHolder(child);
                if(holder.iconView instanceof RoundButtonCheck){
                    ((RoundButtonCheck)holder.iconView).setChecked(false);
                }
            }
        }
        // Only ids present in ParticleStyles.items are previewed, passing the array index;
        // particleStyle is not changed here.
        for(int i=0;i< ParticleStyles.items.length;i++) {
            if(ParticleStyles.items[i].id==item.id){
                visualizer.getVisualizer().getFloaterConfig().queueTexture(ParticleStyles.items[i].texture.getTextureId(), 2.0f, i);
                getConfiguration().onSettingChanged(new Setting("SHAPES", "" + item.id));
            }
        }
    }
    /**
     * The parameter shadows the packageCodename field, and updateButtons passes the package's
     * particles key. Nothing happens when the fragment has no activity or the key is already
     * purchased.
     */
    private void checkPurchase(String packageCodename){
        final FragmentActivity activity = getActivity();
        if(activity!=null) {
            if(!PurchaseManager.getInstance().getPurchasedSkus().contains(packageCodename)) {
                PurchaseHelper.getInstance("BASE64_PUBLIC_KEY_PLACEHOLDER")
                        .purchase(activity, packageCodename, new PurchaseListener() {
                            @Override
                            public void onPurchaseFinished(PurchaseResult result, Purchase info) {
                                // Marked loaded whatever the result; the purchase counts only on
                                // success with a SKU equal to the requested key, ignoring case.
                                PurchaseManager.getInstance().setLoaded(true);
                                if (result.isSuccess() && info.getSku().equalsIgnoreCase(packageCodename)) {
                                    PurchaseManager.getInstance().addPurchase(info);
                                    // The activity is cast to FragmentHost, so the host must
                                    // implement it.
                                    final FragmentHost host = (FragmentHost) activity;
                                    if (getParentFragment() instanceof VisualizerListFragment) {
                                        ((VisualizerListFragment) getParentFragment()).refresh();
                                    }
                                    host.refresh();
                                    // false selects the bought look before updateButtons rechecks
                                    // the purchase list.
                                    showPurchaseState(false);
                                    updateButtons();
                                }
                            }
                        });
            }
        }
    }
    /**
     * true shows the price for the particles key and hides accept; false hides the price and buy
     * area and shows the bought image on accept.
     */
    public void showPurchaseState(boolean loading) {
        TextView priceText = (TextView) rootView.findViewById(R.id.text_prce);
        View buyLayout = rootView.findViewById(R.id.buy_layout);
        ImageView acceptButton = (ImageView) rootView.findViewById(R.id.accept_button);
        if (loading) {
            priceText.setText(PurchaseManager.getInstance().getPrices().get(packageItem.getParticlesKey()));
            acceptButton.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            acceptButton.setImageResource(R.drawable.btn_bought);
        }
    }
    /**
     * Picks the bought or for-sale look by mapping the purchased SKUs to packages and checking
     * whether this package is among them.
     */
    public void updateButtons() {
        TextView titleText = (TextView)rootView.findViewById(R.id.title);
        TextView priceText = (TextView)rootView.findViewById(R.id.text_prce);
        View buyLayout = rootView.findViewById(R.id.buy_layout);
        ImageView acceptButton = (ImageView)rootView.findViewById(R.id.accept_button);

        ThemePackageRegistry packageRegistry = ThemePackageRegistry.getInstance();
        String[] purchasedSkuArray = PurchaseManager.getInstance().getPurchasedSkus().toArray(new String[0]);

        titleText.setText(packageItem.getName().toUpperCase());
        if(packageRegistry.getPackagesForKeys(purchasedSkuArray).contains(packageItem)){
            priceText.setVisibility(View.GONE);
            acceptButton.setImageResource(R.drawable.btn_bought);
            acceptButton.setVisibility(View.VISIBLE);
        }else{
            // The buy area starts a purchase of the package's particles key.
            buyLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    checkPurchase(packageItem.getParticlesKey());
                }
            });

            HashMap<String, String> prices = PurchaseManager.getInstance().getPrices();
            // With no price map the label reads BUY; a map without the key yields null text.
            priceText.setText(prices!=null?prices.get(packageItem.getParticlesKey()):"BUY");
            acceptButton.setVisibility(View.GONE);
        }

        // Cancel pops the back stack in both looks, which removes this fragment and runs onDetach.
        View cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
