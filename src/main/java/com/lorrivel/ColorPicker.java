package com.lorrivel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenix.opengl.utils.RGBColor;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.R;
import com.belmenix.wallpaper.settings.editor.ColorsConfiguration;

/**
 * Opaque colour picker with red, green and blue seek bars and the recent colours as swatches.
 * Changes go to the parent SettingsEditor and the preview live; cancel restores the initial colour.
 */
public class ColorPicker extends Fragment implements Callback {

    private int initialColor;
    private int currentColor;
    private String title;

    SeekBar redSeek;
    SeekBar greenSeek;
    SeekBar blueSeek;

    /**
     * Values go through the arguments so they survive recreation.
     */
    public static ColorPicker newInstance(int color, String title) {
        ColorPicker fragment = new ColorPicker();
        Bundle args = new Bundle();
        args.putInt("param1", color);
        args.putString("param2", title);
        fragment.setArguments(args);
        return fragment;
    }

    public ColorPicker() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialColor = getArguments().getInt("param1");
            currentColor = initialColor;
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consumes every touch so nothing reaches views underneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        redSeek = (SeekBar) view.findViewById(R.id.red_seek);
        greenSeek = (SeekBar) view.findViewById(R.id.green_seek);
        blueSeek = (SeekBar) view.findViewById(R.id.blue_seek);
        // Set before the listeners are attached, so the initial colour sends no notification.
        showColor(currentColor);
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bars moved by showColor are not from the user and report nothing.
                if (fromUser) {
                    setColor(Color.rgb(redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        redSeek.setOnSeekBarChangeListener(seekListener);
        greenSeek.setOnSeekBarChangeListener(seekListener);
        blueSeek.setOnSeekBarChangeListener(seekListener);

        // One swatch per recent colour; a tap picks it.
        LinearLayout historyLayout = (LinearLayout) view.findViewById(R.id.history_layout);
        for (final int color : WallpaperSettings.getInstance().getColorHistory()) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColor(color);
                    setColor(color);
                }
            });
            historyLayout.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        view.findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyColorChanged(currentColor);
                WallpaperSettings.getInstance().addColorToHistory(currentColor);
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyColorChanged(initialColor);
                getFragmentManager().popBackStack();
            }
        });
    }

    /** Moves the seek bars to the colour. */
    void showColor(int color) {
        redSeek.setProgress(Color.red(color));
        greenSeek.setProgress(Color.green(color));
        blueSeek.setProgress(Color.blue(color));
    }

    void setColor(int color) {
        currentColor = color;
        notifyColorChanged(color);
    }

    /**
     * Reports the colour to the parent, keyed by this fragment's tag, then shows the parent's three
     * colours in the preview.
     */
    public void notifyColorChanged(int color) {
        SettingsEditor editor = (SettingsEditor) getParentFragment();
        editor.onSettingChanged(new ColorSetting(this, getTag(), color));
        ColorsConfiguration colors = editor.getSettings().colors;
        Vizualizer.requestColors(new RGBColor(colors.mLeft), new RGBColor(colors.mMiddle),
                new RGBColor(colors.mRight), true);
    }

    /**
     * Commits the current colour to the parent.
     */
    @Override
    public void onComplete() {
        notifyColorChanged(currentColor);
    }
}
