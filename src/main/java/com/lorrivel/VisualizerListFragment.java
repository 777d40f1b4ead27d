/*
 * Builds the store list of visualizer and particle packages: row 0 is the first visualizer add-on,
 * and each later row is a ThemePackage from ThemePackageRegistry, framed as bought, selected or
 * not bought. The parent fragment must implement SettingsEditor, which supplies the configuration
 * and settings. Tapping a row opens a detail fragment in content_layout on the child back stack.
 * refresh rebuilds every row from the registry and PurchaseManager, which is why
 * PackageDetailFragment calls it after a purchase. An optional codename argument marks one package
 * as selected.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;

import java.util.LinkedList;

public class VisualizerListFragment extends ThemeListFragment implements SettingsEditor, SettingChangeListener, Refreshable {
    /**
     * Read from arg_codename in onCreateView; refresh reads the argument again into a local
     * variable instead of using this field.
     */
    public String codename;

    /**
     * Frame drawables that frameIcon loads lazily and reuses as templates for each row.
     */
    Drawable notBoughtDrawable;
    Drawable boughtDrawable;
    Drawable selectedDrawable;

    int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("arg_codename")) {
            codename = getArguments().getString("arg_codename", null);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns the parent itself, so reads and writes of settings go to the parent's configuration;
     * any other parent throws.
     */
    @Override
    public SettingsEditor getConfiguration() {
        if (getParentFragment() instanceof SettingsEditor) {
            return (SettingsEditor) getParentFragment();
        }
        throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks the parent before refresh, so a wrong parent fails when the view is created.
        if (getParentFragment() instanceof SettingsEditor)
            ;
        else {
            throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
        }
        refresh();
        if (codename != null)
            selectPackage(codename);
    }


    @Override
    public void onItemClicked(ThemeItem item, ThemeViewHolder holder,
                              RecyclerView rv, View view, int position, long id) {
        super.onItemClicked(item, holder, rv, view, position, id);
        ThemePackageRegistry registry = ThemePackageRegistry.getInstance();
        // Row 0 is the visualizer add-on: the live mode switches to LINE and a
        // PackageDetailFragment for the add-on replaces content_layout, tagged and back-stacked
        // under its codename so back returns to the list.
        if (position == 0) {
            Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.LINE);
            String codename = ThemePackageRegistry.getInstance().getVisualizerAddons().get(0).getCodename();
            PackageDetailFragment fragment = PackageDetailFragment.newInstance(codename);

            Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.LINE);

            setDetailShown(true);
            setBackEnabled(true);

            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast,
                            R.anim.panel_in_fast, R.anim.panel_out_fast)
                    .replace(R.id.content_layout, fragment, codename)
                    .addToBackStack(codename)
                    .commit();
        } else {
            // Later rows are one ahead of registry indexes, so row 3 maps to getPackage(2), whose
            // id opens a ParticleStorePickerFragment with the package name as tag and back-stack
            // entry.
            String name = registry.getPackage(position - 1).getName();
            ParticleStorePickerFragment fragment = ParticleStorePickerFragment.newInstance(registry.getPackage(position - 1).getId());
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast,
                            R.anim.panel_in_fast, R.anim.panel_out_fast)
                    .replace(R.id.content_layout, fragment, name)
                    .addToBackStack(name)
                    .commit();
        }
        notifyDataChanged();


    }

    public void selectPackage(String codename) {
    }

    /**
     * The configuration is stored as a Serializable under args_config; the second overload also
     * adds arg_codename to mark a package as selected.
     */
    public static VisualizerListFragment newInstance(SettingsConfiguration configuration) {
        VisualizerListFragment f = new VisualizerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_config", configuration);
        f.setArguments(args);
        return f;
    }

    public static VisualizerListFragment newInstance(SettingsConfiguration configuration,
                                                     String codename) {
        VisualizerListFragment f = new VisualizerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_config", configuration);
        args.putString("arg_codename", codename);
        f.setArguments(args);
        return f;
    }

    @Override
    public void refresh() {
        notifyDataChanged();
        // Clears and rebuilds all rows; checkPosition starts at 0, the add-on row, and moves only
        // when an unbought package matches the codename.
        clearItems();
        int checkPosition = 0;
        ThemePackageRegistry registry = ThemePackageRegistry.getInstance();
        String codename = null;
        if (getArguments() != null && getArguments().containsKey("arg_codename")) {
            codename = getArguments().getString("arg_codename", null);
        }
        StorePackage visualizerStorePackage = ThemePackageRegistry.getInstance().getVisualizerAddons().get(0);
        Drawable icon;
        // Add-on icon is selected when the codename names the add-on, otherwise bought or plain
        // depending on the visualization_package_1 SKU; with no codename it is only bought or
        // plain.
        if (codename != null) {
            if (visualizerStorePackage.getCodename().equalsIgnoreCase(codename))
                icon = getResources().getDrawable(R.drawable.ic_line_btn_store_selected);
            else if (PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1"))
                icon = getResources().getDrawable(R.drawable.ic_line_btn_store_bought);
            else
                icon = getResources().getDrawable(R.drawable.ic_line_btn_store);

        } else {
            if (PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1"))
                icon = getResources().getDrawable(R.drawable.ic_line_btn_store_bought);
            else
                icon = getResources().getDrawable(R.drawable.ic_line_btn_store);
        }

        // Item ids are 200 for the add-on and 100 plus the registry index for packages, e.g. 102
        // for index 2.
        addItem(new ThemeItem(this, 200, icon, visualizerStorePackage.getTitle()));
        // Packages are matched to the owned SKUs once, before the loop.
        LinkedList<ThemePackage> purchased = registry.getPackagesForKeys(PurchaseManager.getInstance().getPurchasedSkus().toArray(new String[0]));
        for (int i = 0; i < registry.getPackageCount(); i++) {
            ThemePackage themePackage = registry.getPackage(i);
            Drawable thumb;
            // Purchase is checked first, so an owned package gets frame 1 even when it matches the
            // codename and does not move checkPosition; an unbought match gets frame 3 and
            // checkPosition i + 1, so index 2 selects row 3, and the rest get frame 2.
            if (purchased.contains(registry.getPackage(i))) {
                thumb = frameIcon(1, getResources().getDrawable(themePackage.getIconRes()));
            } else {
                if (codename != null && themePackage.getId().equalsIgnoreCase(codename)) {
                    checkPosition = i + 1;
                    thumb = frameIcon(3, getResources().getDrawable(themePackage.getIconRes()));
                } else
                    thumb = frameIcon(2, getResources().getDrawable(themePackage.getIconRes()));
            }
            addItem(new ThemeItem(this, i + 100, thumb, themePackage.getName()));
        }
        notifyDataChanged();
        // The selection is applied after the final notify, on the rebuilt list.
        adapter.setSelectedPosition(checkPosition);
    }


    @Override
    public void onSettingChanged(Setting setting) {

    }

    /**
     * Wraps the icon in the frame for the given state: 1 bought, 3 selected, otherwise not bought.
     */
    public Drawable frameIcon(int state, Drawable icon) {
        // Returns null when detached, because getResources needs an attached activity.
        if (getActivity() == null) return null;
        // Each frame is loaded and mutated once, so changes to it don't reach the shared resource
        // drawable.
        if (boughtDrawable == null) {
            boughtDrawable = getResources().getDrawable(R.drawable.ic_bought_package).mutate();
        }
        if (notBoughtDrawable == null) {
            notBoughtDrawable = getResources().getDrawable(R.drawable.ic_notbought_package).mutate();
        }
        if (selectedDrawable == null) {
            selectedDrawable = getResources().getDrawable(R.drawable.ic_notbought_selected_package).mutate();
        }
        Drawable d;
        // Each call makes a new drawable from the cached frame's constant state, so every row gets
        // its own instance to carry its icon.
        if(state==1) {
            d = boughtDrawable.mutate().getConstantState().newDrawable();
        }else if(state==3){
            d=selectedDrawable.mutate().getConstantState().newDrawable();
        }else{
            d=notBoughtDrawable.mutate().getConstantState().newDrawable();
        }
        // The frame's current drawable must be a LayerDrawable with an R.id.icon layer; the
        // package icon replaces that layer.
        LayerDrawable ld = (LayerDrawable) d.getCurrent();

        ld.setDrawableByLayerId(R.id.icon, icon);
        return d;
    }

    /**
     * Settings come from the parent SettingsEditor, so this throws if the parent is of any other
     * type.
     */
    @Override
    public SettingsConfiguration getSettings() {
        return getConfiguration().getSettings();
    }
}
