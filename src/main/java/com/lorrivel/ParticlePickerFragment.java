/*
 * Shows a checkable list of particle styles from every free theme package, then every purchased
 * one, followed by a More item that opens the store. Clicking a style previews it at once: the
 * item is checked alone, its texture is queued on the activity's visualizer and the parent
 * SettingsEditor gets a SHAPES setting. particleStyle holds the previewed style and savedStyle the
 * one to keep, and only accept or onComplete copies the first into the second. onDetach writes
 * savedStyle into the settings and re-applies it, so leaving through cancel or back undoes the
 * preview. The activity must implement VisualizerController and the parent fragment
 * SettingsEditor, or attach and view creation throw.
 */
package com.lorrivel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.View;

import com.belmenix.wallpaper.R;
import com.belmenix.widgets.RoundButtonCheck;

public class ParticlePickerFragment extends ThemeListFragment implements Callback {
    /**
     * Ring and overlay drawables shared by every selector from createSelector; loaded in
     * onViewCreated before any item is built.
     */
    Drawable selectedRingDrawable;
    Drawable ringDrawable;
    Drawable selectedIconDrawable;
    VisualizerController visualizer;
    /**
     * Style restored on detach. It starts equal to the stored style, so cancelling rewrites the
     * settings with the value they already held.
     */
    int savedStyle = 0;
    public ParticlePickerFragment() {
        setLayoutRes(R.layout.fragment_particle_picker);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throwing here keeps a fragment without a visualizer from reaching onItemClicked or
        // onDetach, which both dereference it.
        if (activity instanceof VisualizerController) {
            visualizer = (VisualizerController) activity;
        } else {
            throw new IllegalArgumentException("Activity must implememnt VisualizerInterface");
        }
    }
    @Override
    public int getLayoutForType(int type){
        // Type 2 rows, the checkable items, get the particle layout whose icon view can be a
        // RoundButtonCheck.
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
     * Style currently previewed; each click on a style found in ParticleStyles changes it.
     */
    int particleStyle = 0;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getParentFragment()instanceof SettingsEditor) {
            // These must load before the loops below, because createSelector captures the drawable
            // references current at call time.
            selectedRingDrawable = getResources().getDrawable(R.drawable.button_round_selected);
            ringDrawable = getResources().getDrawable(R.drawable.button_round);
            selectedIconDrawable = getResources().getDrawable(R.drawable.ic_particle_selected);
            view.findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting commits the preview; popping the back stack then removes this
                    // fragment, and onDetach writes savedStyle.
                    savedStyle = particleStyle;
                    getFragmentManager().popBackStack();
                }
            });
            view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });


            particleStyle = getConfiguration().getSettings().particle.getParticleStyle();
            savedStyle = particleStyle;
                    for (ThemePackage tp : ThemePackageRegistry.getInstance().getFreePackages()){
                        for(BubbleItem bi : tp.getBubbles()) {
                            boolean checked = particleStyle == bi.id;
                            CheckableThemeItem styleItem = new CheckableThemeItem(
                                    this,
                                    bi.id,
                                    createSelector(getResources().getDrawable(bi.iconRes)),
                                    getActivity().getString(bi.nameRes),
                                    checked);
                            addItem(styleItem);
                        }
                    }
                    String[] purchasedSkuArray = PurchaseManager.getInstance().getPurchasedSkus().toArray(new String[0]);
                    for(ThemePackage ptp : ThemePackageRegistry.getInstance().getPackagesForKeys(purchasedSkuArray)){
                        for(BubbleItem bi : ptp.getBubbles()) {
                            boolean checkedPurch = particleStyle == bi.id;
                            CheckableThemeItem styleItem = new CheckableThemeItem(
                                    this,
                                    bi.id,
                                    createSelector(getResources().getDrawable(bi.iconRes)),
                                    getActivity().getString(bi.nameRes),
                                    checkedPurch);
                            addItem(styleItem);
                        }
                    }
            // The More item must stay last: onItemClicked recognises it only by its position,
            // getItemCount()-1.
            addItem(new ThemeItem(this, 1, getResources().getDrawable(R.drawable.ic_more_button),"More"));

        }else throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    }
    /**
     * Checked state shows the icon under the selected ring and overlay; every other state shows it
     * under the plain ring. The checked entry is added first because a StateListDrawable uses the
     * first matching entry and the wildcard matches all states.
     */
    public StateListDrawable createSelector(Drawable icon){
        Drawable[] layers = new Drawable[]{icon,ringDrawable};
        Drawable[] checkedLayers = new Drawable[]{icon,selectedRingDrawable,selectedIconDrawable};

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, new LayerDrawable(checkedLayers));
        selector.addState(StateSet.WILD_CARD, new LayerDrawable(layers));
        return selector;
    }
    @Override
    public void onDetach(){
        // Runs on every detach, after accept, cancel or back alike. Only an id found in
        // ParticleStyles.items is re-applied, and its array index goes to queueTexture.
        getConfiguration().getSettings().particle.setParticleStyle(savedStyle);
        for(int i=0;i< ParticleStyles.items.length;i++) {
            if(ParticleStyles.items[i].id==savedStyle){
                visualizer.getVisualizer().getFloaterConfig().queueTexture(ParticleStyles.items[i].texture.getTextureId(), 2.0f, i);
                getConfiguration().onSettingChanged(new Setting("SHAPES", "" + savedStyle));
            }
        }
        super.onDetach();
    }
    @Override
    public void onItemClicked(ThemeItem item, ThemeViewHolder vh, RecyclerView parent, View v, int pos, long id) {
        super.onItemClicked(item, vh, parent, v, pos, id);

        // the last item opens the store
        if(pos==getItemCount()-1){
            ((FragmentMainControls)getParentFragment().getParentFragment().getParentFragment()).openStoreAtPage(getConfiguration().getSettings(), 2);
        }else{
            // Clears the checked flag of every other checkable item so the model keeps one
            // selection; the More item is a plain ThemeItem and is skipped.
            for(ThemeItem ti : getItems()){
                if(item!=ti && ti instanceof CheckableThemeItem){
                    ((CheckableThemeItem)ti).checked = false;
                }
            }
            // Only laid-out rows are RecyclerView children, so their check views are cleared
            // directly; the clicked view is skipped and keeps its own state.
            for(int i=0;i<parent.getChildCount();i++){
                View child = parent.getChildAt(i);
                if(child!=v){
                    ThemeViewHolder holder = (ThemeViewHolder)parent.getChildViewHolder(child);
                    if(holder.iconView instanceof RoundButtonCheck){
                        ((RoundButtonCheck)holder.iconView).setChecked(false);
                    }
                }
            }
            // An id missing from ParticleStyles.items leaves particleStyle and the preview
            // unchanged. The SHAPES setting is a plain Setting carrying the id as text.
            for(int i=0;i< ParticleStyles.items.length;i++) {
                if(ParticleStyles.items[i].id==item.id){
                    particleStyle = item.id;
                    visualizer.getVisualizer().getFloaterConfig().queueTexture(ParticleStyles.items[i].texture.getTextureId(), 2.0f, i);
                    getConfiguration().onSettingChanged(new Setting("SHAPES", "" + item.id));
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // Commits the previewed style like the accept button does, without popping the back stack.
        savedStyle = particleStyle;
    }
}
