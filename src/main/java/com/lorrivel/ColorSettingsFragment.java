/*
 * Shows round swatches for the left, middle and right colors of the shared settings and lets the
 * user change each one. A tap opens a ColorPicker as a child fragment, tagged with that color's
 * key. Changes come back to onSettingChanged as ColorSetting objects whose keys are the same
 * strings. That method redraws the matching swatch and writes the int into the colors
 * configuration. refresh redraws all three swatches when the configuration changed elsewhere.
 * Settings are read through getConfiguration, so the parent fragment must be a SettingsEditor.
 */
package com.lorrivel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.widgets.ButtonAnim;

public class ColorSettingsFragment extends PreviewFragment implements SettingsEditor, Refreshable {

    ButtonAnim leftButton;
    ButtonAnim rightButton;
    ButtonAnim middleButton;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the root of the layout file are not
        // applied against the container.
        root = inflater.inflate(R.layout.fragment_color_settings, null);
        leftButton = (ButtonAnim)root.findViewById(R.id.left_color_btn);
        rightButton = (ButtonAnim)root.findViewById(R.id.right_color_btn);
        middleButton = (ButtonAnim)root.findViewById(R.id.middle_color_btn);
        // Each swatch starts from the current configuration values mLeft, mRight and mMiddle,
        // which are color ints.
        final ColorsConfiguration settings = getSettings().colors;
        leftButton.setBackgroundDrawable(createSwatch(settings.mLeft));
        rightButton.setBackgroundDrawable(createSwatch(settings.mRight));
        middleButton.setBackgroundDrawable(createSwatch(settings.mMiddle));
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        middleButton.setOnClickListener(clickListener);
        return root;
    }

    /**
     * One listener serves all three buttons; the view id picks the key, starting color and title
     * that are passed to the picker.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = "";
            ColorsConfiguration config = getSettings().colors;
            // Fallbacks for a view id that matches no button; in that case the picker gets an
            // empty tag.
            int currentValue = 0xff0000;
            String title = "COLOR";
            if(v.getId() == R.id.left_color_btn) {
                tag = "color_left";
                currentValue = config.mLeft;
                title = getString(R.string.left_title);
            }
            else if(v.getId() == R.id.middle_color_btn) {
                tag = "color_middle";
                currentValue = config.mMiddle;
                title = getString(R.string.middle_title);
            }
            else if(v.getId() == R.id.right_color_btn) {
                tag = "color_right";
                currentValue = config.mRight;
                title = getString(R.string.right_title);
            }
            // The picker replaces whatever is in content_layout and goes on the child back stack
            // under the key, so Back removes it and brings the previous content back.
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.panel_in_fast, R.anim.panel_out_fast,  R.anim.panel_in_fast, R.anim.panel_out_fast)
                    .replace(R.id.content_layout, ColorPicker.newInstance(currentValue, title), tag)
                    .addToBackStack(tag)
                    .commit();
        }
    };

    /**
     * Builds a 240 by 240 px circle filled with the color, with the button_round drawable on top
     * of it; LayerDrawable draws the layers in array order.
     */
    public Drawable createSwatch(int colorValue) {
        ShapeDrawable coloredCircle = new ShapeDrawable(new OvalShape());
        coloredCircle.getPaint().setColor(colorValue);
        coloredCircle.setIntrinsicHeight(240);
        coloredCircle.setIntrinsicWidth(240);
        Drawable[] layerList = new Drawable[]{coloredCircle, getActivity().getResources().getDrawable(R.drawable.button_round)};
        return new LayerDrawable(layerList);
    }


    @Override
    public SettingsConfiguration getSettings() {
        // Delegates to the parent editor, so this only works once the fragment is attached under a
        // SettingsEditor.
        return getConfiguration().getSettings();
    }

    @Override
    public void onSettingChanged(Setting setting) {
        // Only ColorSetting changes are handled; any other Setting type is ignored.
        if(setting instanceof ColorSetting) {
            final ColorSetting colorSetting = (ColorSetting) setting;
            SettingsConfiguration settings = getConfiguration().getSettings();
            // Keys match without regard to case; an unknown key changes neither the swatch nor the
            // configuration.
            if(colorSetting.key.equalsIgnoreCase("color_left")) {
                leftButton.setBackgroundDrawable(createSwatch(colorSetting.getValue()));;
                settings.colors.mLeft = colorSetting.getValue();;
            }
            else  if(colorSetting.key.equalsIgnoreCase("color_right")) {
                rightButton.setBackgroundDrawable(createSwatch(colorSetting.getValue()));
                settings.colors.mRight = colorSetting.getValue();
            }
            else  if(colorSetting.key.equalsIgnoreCase("color_middle")) {
                middleButton.setBackgroundDrawable(createSwatch(colorSetting.getValue()));
                settings.colors.mMiddle = colorSetting.getValue();
            }
        }
    }

    @Override
    public void refresh() {
            // Uses the buttons set in onCreateView, so it must not be called before the view
            // exists.
            final ColorsConfiguration settings = getSettings().colors;
            leftButton.setBackgroundDrawable(createSwatch(settings.mLeft));
            rightButton.setBackgroundDrawable(createSwatch(settings.mRight));
            middleButton.setBackgroundDrawable(createSwatch(settings.mMiddle));

    }
}
