package com.belmenix.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.settings.editor.ConfigurationManager;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.BubbleItem;
import com.lorrivel.FragmentMainControls;
import com.lorrivel.ParticleEmitter;
import com.lorrivel.ParticleStyles;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Drives the settings screens as a user does. Test classes using it need @Config(shadows = Host.GLStrings.class). */
public final class PreviewScreen {

    /** ActivityPreview started as Android starts it, one preview frame drawn (it loads the particle textures), theme icons built. */
    public static ActivityPreview start() throws InterruptedException {
        ActivityPreview activity = Robolectric.buildActivity(ActivityPreview.class).setup().get();
        Vizualizer preview = activity.getVisualizer();
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, 480, 800);
        preview.onDrawFrame(null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("LoadDrawables")) t.join(5000);
        }
        idle();
        return activity;
    }

    /** Lets the main thread run its layout passes and panel animations. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A theme saved before the screen opens. */
    public static SettingsConfiguration addTheme(String name, int type, int style) throws Exception {
        SettingsConfiguration theme = new SettingsConfiguration();
        theme.name = name;
        theme.mType = type;
        theme.createTime = 1;
        theme.particle.setParticleStyle(style);
        ConfigurationManager.getInstance().addConfiguration(theme);
        return theme;
    }

    public static FragmentMainControls controls(ActivityPreview activity) {
        return (FragmentMainControls) activity.getSupportFragmentManager().findFragmentById(R.id.controls);
    }

    /** The editor or store open over the theme row, or null. */
    public static Fragment panel(ActivityPreview activity) {
        return child(controls(activity), R.id.content_layout);
    }

    public static Fragment child(Fragment parent, int containerId) {
        return parent.getChildFragmentManager().findFragmentById(containerId);
    }

    public static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    public static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    /** A tap (down, up) at the centre of the row, dispatched to the list as the touch screen does. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Waits up to 5 s for a dialog shown from a background thread. */
    public static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 500 && dialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return dialog();
    }

    /** The dialog on screen, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void answer(int button) {
        click(dialog().getButton(button));
    }

    /** The particle style the preview ends on once its texture swap has run. */
    public static int shownShape(ActivityPreview activity) {
        ParticleEmitter emitter = activity.getVisualizer().getFloaterConfig();
        emitter.update(3f, 0);
        for (BubbleItem style : ParticleStyles.items) {
            if (style.texture.getTextureId() == emitter.textureId) return style.id;
        }
        return -1;
    }
}
