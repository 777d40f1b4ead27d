/*
 * Lets the user pick the visualizer type with three checkboxes that behave as one radio group:
 * left for none, right for line and middle for bars. The boxes mirror mVisializerType in the
 * parent's configuration, and each pick writes the type back there, switches the live Vizualizer
 * mode and updates the preview. The line option's row stays hidden until the
 * visualization_package_1 SKU is owned; refresh re-syncs the boxes and reveals that row after a
 * purchase. The more button opens the store through the grandparent fragment.
 */
package com.lorrivel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;

public class VisualizationSettingsFragment extends PreviewFragment implements Refreshable{
    View rootView;
    CheckBox leftCheck, rightCheck, middleCheck;
    /**
     * Holds the three boxes so uncheckOthers can clear all but one; filled in onCreateView.
     */
    CheckBox[] colorChecks = new CheckBox[3];
    Button moreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visualization_settings, null);

        leftCheck = (CheckBox) rootView.findViewById(R.id.left_color_btn);
        rightCheck = (CheckBox) rootView.findViewById(R.id.right_color_btn);
        middleCheck = (CheckBox) rootView.findViewById(R.id.middle_color_btn);
        colorChecks[0] = leftCheck;
        colorChecks[1] = rightCheck;
        colorChecks[2] = middleCheck;
        moreButton = (Button) rootView.findViewById(R.id.more_visualization);

        // Hides the line option unless its package SKU is owned; refresh can show it later but
        // never hides it again.
        if (!PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1"))
            rootView.findViewById(R.id.line_layout).setVisibility(View.GONE);

        // Checks the box for the stored type; any other type value leaves all three boxes as the
        // layout defines them.
        VisualizationConfiguration vc = getConfiguration().getSettings().visualizationConfiguration;
        if (vc.mVisializerType == VisualizationConfiguration.TYPE_BARS) {
            uncheckOthers(middleCheck);
            middleCheck.setChecked(true);
        } else if (vc.mVisializerType == VisualizationConfiguration.TYPE_LINE) {
            uncheckOthers(rightCheck);
            rightCheck.setChecked(true);
        } else if (vc.mVisializerType == VisualizationConfiguration.TYPE_NONE) {
            uncheckOthers(leftCheck);
            leftCheck.setChecked(true);
        }
        // Casts the grandparent to FragmentMainControls, so this fragment must sit two levels
        // below one, and asks it to open the store at page 1 with these settings.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FragmentMainControls) getParentFragment().getParentFragment()).openStoreAtPage(getSettings(), 1);
            }
        });
        leftCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before its click listener runs, so finding it
                // unchecked means the user tapped the option already chosen; checking it again
                // keeps exactly one option selected.
                boolean checked = leftCheck.isChecked();
                if(!checked){
                    leftCheck.setChecked(true);
                }else {
                    if (checked) {
                        uncheckOthers(leftCheck);
                    }
                    // Switches the live mode, then records TYPE_NONE in the settings; for this box
                    // the preview is updated only while it is active.
                    Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.NONE);
                    getConfiguration().getSettings().visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_NONE;
                    if (isPreviewActive())
                        updatePreviewState();
                }
            }
        });
        rightCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = rightCheck.isChecked();
                if(!checked){
                    rightCheck.setChecked(true);
                }else {
                    if (checked) {
                        uncheckOthers(rightCheck);
                        // Unlike the left box, the line and bars boxes refresh the preview and
                        // update its state without checking whether it is active.
                        refreshPreview();
                    }
                    Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.LINE);
                    getConfiguration().getSettings().visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_LINE;

                    updatePreviewState();
                }
            }
        });
        middleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = middleCheck.isChecked();
                if(!checked){
                    middleCheck.setChecked(true);
                }else {
                    if (checked) {
                        uncheckOthers(middleCheck);
                        refreshPreview();
                    }
                    Vizualizer.setVisualizationMode(Vizualizer.VizualizationMode.BARS);
                    getConfiguration().getSettings().visualizationConfiguration.mVisializerType = VisualizationConfiguration.TYPE_BARS;

                    updatePreviewState();
                }
            }
        });
        return rootView;
    }

    /**
     * Compares by reference, so passing a view outside colorChecks clears all three boxes.
     */
    public void uncheckOthers(View except) {
        for (int i = 0; i < colorChecks.length; i++)
            if (except != colorChecks[i])
                colorChecks[i].setChecked(false);
    }


    public SettingsConfiguration getSettings() {
        return getConfiguration().getSettings();
    }

    @Override
    public void refresh() {
        // Same mapping from stored type to checked box as in onCreateView, so a change made to the
        // configuration outside this view shows up once refresh is called.
        VisualizationConfiguration vc = getConfiguration().getSettings().visualizationConfiguration;
        if (vc.mVisializerType == VisualizationConfiguration.TYPE_BARS) {
            uncheckOthers(middleCheck);
            middleCheck.setChecked(true);
        } else if (vc.mVisializerType == VisualizationConfiguration.TYPE_LINE) {
            uncheckOthers(rightCheck);
            rightCheck.setChecked(true);
        } else if (vc.mVisializerType == VisualizationConfiguration.TYPE_NONE) {
            uncheckOthers(leftCheck);
            leftCheck.setChecked(true);
        }

        // Reveals the line option once the package is owned, for example after a store purchase.
        if (PurchaseManager.getInstance().getPurchasedSkus().contains("visualization_package_1"))
            rootView.findViewById(R.id.line_layout).setVisibility(View.VISIBLE);
    }
}
