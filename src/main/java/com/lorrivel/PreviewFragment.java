/*
 * Base fragment for editor pages that read settings from their parent fragment and drive the live
 * preview in the hosting activity. The parent must implement SettingsEditor, and onViewCreated
 * checks this. Each call to the activity casts it to VisualizerController inside a try block. If
 * the host is another type or the call fails, the stack trace is logged and a default is returned.
 */
package com.lorrivel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.ActivityPreview;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.belmenix.wallpaper.settings.editor.VisualizationConfiguration;

public class PreviewFragment extends Fragment {

    /**
     * Throws instead of returning null, so callers can use the result directly.
     */
    public SettingsEditor getConfiguration() {
        if (getParentFragment() instanceof SettingsEditor){
            return (SettingsEditor) getParentFragment();
        }else{
            throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
        }
    }

    public Vizualizer getVisualizer(){
        try{
            // Returns null when the activity is missing, is not a VisualizerController, or the
            // call throws.
            return ((VisualizerController)getActivity()).getVisualizer();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void setPositionEditing(boolean editing){
        try{
            ((VisualizerController)getActivity()).setPositionEditing(editing);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        try{
            ((VisualizerController)getActivity()).release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void refreshPreview() {
        final FragmentActivity activity = getActivity();
        // Only an ActivityPreview host is asked to show its music tip; other hosts are left alone.
        if (activity instanceof ActivityPreview) {
            ((ActivityPreview) activity).showMusicTip();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks the parent as soon as the view exists, so a misplaced fragment fails before the
        // first settings read.
        if (!(getParentFragment() instanceof SettingsEditor))
            throw new IllegalStateException("Parent fragment must implement ConfigurationInterface");
    }

    public boolean isPreviewActive(){
        try{
            return ((VisualizerController)getActivity()).isForeground();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Falls back to true when the controller can't be reached.
        return true;
    }

    /**
     * The audio preview is on when pulse particles are enabled, the visualizer type is not TYPE_NONE,
     * or song info is enabled. The return value says which case applied.
     */
    public boolean updatePreviewState() {
        boolean flag = true;
        final SettingsConfiguration config = getConfiguration().getSettings();
        // For example, particles without pulse, visualizer type TYPE_NONE and song info off give
        // false, which turns both the overlay and the particles off.
        final boolean isAudioPreview = config.particle.isPulseEnable() || config.visualizationConfiguration.mVisializerType != VisualizationConfiguration.TYPE_NONE || config.miscConfiguration.mSongInfoEnable;
        if (isAudioPreview) {
            setMusicOverlayVisible(true);
            setParticlesEnabled(true);
        }else {
            setParticlesEnabled(false);
            setMusicOverlayVisible(false);
            flag = false;
        }
        return flag;
    }

    public void setParticlesEnabled(boolean flag) {
        try{
            ((VisualizerController)getActivity()).setForeground(flag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setMusicOverlayVisible(boolean visible) {
        try{
            ((VisualizerController)getActivity()).setMusicOverlayVisible(visible);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
