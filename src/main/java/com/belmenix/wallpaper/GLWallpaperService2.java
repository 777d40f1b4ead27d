package com.belmenix.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.service.wallpaper.WallpaperService;

import com.belmenix.vizualizer.StatefulDataFeeder;
import com.belmenix.vizualizer.Vizualizer;
import com.belmenix.wallpaper.settings.editor.SettingsConfiguration;
import com.lorrivel.GLWallpaperEngine;
import com.lorrivel.WallpaperGLView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpaper service. Each engine draws the visualizer on its own GL view; the player's
 * broadcasts hand the audio session, the song and the play state on to the renderer.
 */
public class GLWallpaperService2 extends WallpaperService {

	public static boolean debug = false;

	/** Every engine's view, weakly held */
	public final List<WeakReference<WallpaperGLView>> glViews = new ArrayList<>();

	/**
	 * Audio session open/close, song metadata and play state, from the platform's audio effect
	 * broadcasts and the common music player broadcasts.
	 */
	final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
				StatefulDataFeeder.switchSession(intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
			} else if (AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION.equals(action)) {
				StatefulDataFeeder.switchSession(0);
			} else {
				if (intent.hasExtra("track")) Vizualizer.requestTitle(intent.getStringExtra("track"));
				if (intent.hasExtra("artist")) Vizualizer.requestArtist(intent.getStringExtra("artist"));
				if (intent.hasExtra("playing")) Vizualizer.setPlayingFlag(intent.getBooleanExtra("playing", false));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
		filter.addAction("com.android.music.metachanged");
		filter.addAction("com.android.music.playstatechanged");
		// The broadcasts come from other apps, so the receiver is exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(playerReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(playerReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(playerReceiver);
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new GLWallpaperEngine(this);
	}

	/** Called by each engine once its GL view is set up */
	public void onEngineCreated() {
	}

	/**
	 * Applies the saved configuration to the renderer of every live view.
	 */
	public void applyConfiguration(SettingsConfiguration configuration) {
		for (WeakReference<WallpaperGLView> ref : glViews) {
			WallpaperGLView view = ref.get();
			Vizualizer visualizer = view == null ? null : view.getVisualizer();
			if (visualizer != null) visualizer.applySettings(configuration);
		}
	}
}
