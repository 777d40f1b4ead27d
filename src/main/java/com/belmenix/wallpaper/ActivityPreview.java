/*
 * Hosts the wallpaper preview: a GL view drawn by a Vizualizer fed with fake audio data, with the
 * main controls fragment below it and a top bar above it. The controls fragment gets the
 * Vizualizer when it attaches, and the activity serves it as VisualizerController and
 * FragmentHost. The top bar shows a custom view if one is set; otherwise it shows the editor
 * buttons when a top panel listener is set, and they send that listener the codes 1, 2 and 3.
 * While position editing is on, touches on the preview go to two DraggableElements, whose
 * callbacks write the bar offset and the song text position into Vizualizer's static state.
 */
package com.belmenix.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belmenix.opengl.utils.GLSurfaceView;
import com.belmenix.utils.AnalyticsService;
import com.belmenix.vizualizer.Vizualizer;
import com.lorrivel.BoolListener;
import com.lorrivel.CrashHandler;
import com.lorrivel.FragmentHost;
import com.lorrivel.FragmentMainControls;
import com.lorrivel.IntListener;
import com.lorrivel.ListenerRegistrar;
import com.lorrivel.PurchaseHelper;
import com.lorrivel.PurchaseManager;
import com.lorrivel.RateDialog;
import com.lorrivel.RectListener;
import com.lorrivel.ToggleListener;
import com.lorrivel.VisualizerController;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings app's main screen: a live preview of the wallpaper with the theme row below it and
 * a top bar for the editor's buttons or a custom panel.
 */
public class ActivityPreview extends FragmentActivity implements VisualizerController, FragmentHost {

	private Vizualizer vizualizer;
	private GLSurfaceView glView;
	/**
	 * Null until FragmentMainControls attaches, so onBackPressed and refreshControls both check
	 * for null.
	 */
	private FragmentMainControls controls;

	/**
	 * Null hides the editor buttons; otherwise it gets 1 for randomize, 2 for exit and 3 for save.
	 */
	private IntListener topPanelListener;
	/**
	 * Takes precedence over the editor buttons: while it is set, updateTopBar hides them.
	 */
	private View customTopView;
	private final List<ToggleListener> toggleListeners = new ArrayList<ToggleListener>();

	/** Set while positions are edited, so drags in the preview move the bars or the song text */
	private boolean positionEditing;
	/**
	 * Only stored for VisualizerController callers; nothing in this class reads it.
	 */
	private boolean foreground = true;

	/**
	 * Only the y of the dragged rectangle is used; it becomes the renderer's bar offset.
	 */
	private final DraggableElement barsElement = new DraggableElement(0.5f, 0f, 1f, 0.3f, false, true, new RectListener() {
		@Override
		public void onRect(float x, float y, float dx, float dy) {
			Vizualizer.setBarOffset(y);
		}
	});
	/**
	 * As with barsElement, only y is used; it becomes the song text position.
	 */
	private final DraggableElement textElement = new DraggableElement(0.5f, 0f, 1f, 0.15f, false, true, new RectListener() {
		@Override
		public void onRect(float x, float y, float dx, float dy) {
			Vizualizer.setPosition(y);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		PurchaseManager.getInstance();
		setContentView(R.layout.activity_preview);

		vizualizer = new Vizualizer(this);
		// The preview animates from the fake feed, as the wallpaper's own preview does.
		vizualizer.setForceFakeFeed(true);
		glView = (GLSurfaceView) findViewById(R.id.preview);
		glView.setEGLContextClientVersion(2);
		// Asks the view to keep its EGL context across onPause, so GL resources need not be
		// rebuilt when the context survives.
		glView.setPreserveEGLContextOnPause(true);
		glView.setRenderer(vizualizer);
		glView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return dragPosition(v, event);
			}
		});

		bindTopButton(R.id.btn_randomize, 1);
		bindTopButton(R.id.btn_exit, 2);
		bindTopButton(R.id.btn_save, 3);

		// After recreation the fragment manager restores the existing controls fragment, so adding
		// one again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.controls, new FragmentMainControls()).commit();
		}

		RateDialog.incrementAppUses(this);
		RateDialog.showIfNeeded(this);
		// Asks for microphone access with request code 1 when it is not yet granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof FragmentMainControls) {
			controls = (FragmentMainControls) fragment;
			controls.setVisualizer(vizualizer);
		}
	}

	private void bindTopButton(int id, final int code) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topPanelListener != null) topPanelListener.onIntValue(code);
			}
		});
	}

	/**
	 * Touches are given in 0..1 with y up, as the renderer places the bars and the song text.
	 */
	private boolean dragPosition(View view, MotionEvent event) {
		// Returning false while not editing lets the view handle the touch as usual.
		if (!positionEditing) return false;
		float x = event.getX() / view.getWidth();
		// Flips the axis so y grows upwards: with a height of 1000, a touch at getY 250 gives y =
		// 0.75.
		float y = 1f - event.getY() / view.getHeight();
		// UP and CANCEL count as a release, which ends any drag in progress.
		boolean pressed = event.getActionMasked() != MotionEvent.ACTION_UP
				&& event.getActionMasked() != MotionEvent.ACTION_CANCEL;
		// Between drags both elements are synced from the renderer, so a new drag starts from its
		// current positions.
		if (!textElement.isDragged() && !barsElement.isDragged()) {
			textElement.setPosY(Vizualizer.getPosition());
			barsElement.setPosY(Vizualizer.getBarOffset());
		}
		// The song text gets the first chance; the bars are tried only if the text neither handled
		// the touch nor is being dragged, so one gesture moves at most one element.
		boolean handled = textElement.handleTouch(x, y, pressed)
				|| (!textElement.isDragged() && barsElement.handleTouch(x, y, pressed));
		// The highlights follow the drag state, so they clear again on release.
		vizualizer.setTitleHighlight(textElement.isDragged());
		vizualizer.setHandleHighlight(barsElement.isDragged());
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		reportActivity("Analytics.ACTION_REPORT_ACTIVITY_START");
	}

	@Override
	protected void onStop() {
		reportActivity("Analytics.ACTION_REPORT_ACTIVITY_STOP");
		super.onStop();
	}

	private void reportActivity(String action) {
		Intent intent = new Intent(this, AnalyticsService.class);
		intent.setAction(action);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		vizualizer.onResume();
	}

	@Override
	protected void onPause() {
		// The GL view and the renderer pause before super.onPause, and onResume resumes them after
		// super.onResume.
		glView.onPause();
		vizualizer.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the purchase helper first, then to the default handling.
		PurchaseHelper.getInstance("BASE64_PUBLIC_KEY_PLACEHOLDER").handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back goes through the open editor or store first: one that registers a listener decides
	 * whether it may close.
	 */
	@Override
	public void onBackPressed() {
		final FragmentManager childManager = controls == null ? null : controls.getChildFragmentManager();
		if (childManager == null || childManager.getBackStackEntryCount() == 0) {
			super.onBackPressed();
			return;
		}
		// The fragment shown in content_layout decides: a ListenerRegistrar pops the back stack
		// only once its listener is called with true.
		Fragment top = childManager.findFragmentById(R.id.content_layout);
		if (top instanceof ListenerRegistrar) {
			((ListenerRegistrar) top).addListener(new BoolListener() {
				@Override
				public void onFlag(boolean close) {
					if (close) childManager.popBackStack();
				}
			});
		} else {
			childManager.popBackStack();
		}
	}

	/** Re-reads the current theme into the theme row and restores the default top bar. */
	public void refreshControls() {
		// Posted to the UI thread because the work touches views and callers may run on other
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (controls != null) controls.reloadSelection();
				updateTopBar();
			}
		});
	}

	/** Shows the editor's randomize, exit and save buttons for the listener, or hides them for null. */
	public void setTopPanel(IntListener listener) {
		topPanelListener = listener;
		updateTopBar();
	}

	public void setCustomToppanel(View view) {
		customTopView = view;
		updateTopBar();
	}

	public void removeCustomTopView() {
		customTopView = null;
		updateTopBar();
	}

	private void updateTopBar() {
		ViewGroup slot = (ViewGroup) findViewById(R.id.custom_top_panel);
		// The slot is emptied on every call, so it holds at most the current custom view.
		slot.removeAllViews();
		if (customTopView != null) slot.addView(customTopView);
		// Example: with no custom view and a listener set, the buttons are VISIBLE; once a custom
		// view is set they are GONE, whatever the listener.
		findViewById(R.id.editor_buttons).setVisibility(
				customTopView == null && topPanelListener != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Tells every toggle listener, on every call. Leaving preview mode ends position editing.
	 */
	public void setPreviewMode(boolean previewMode) {
		// Leaving preview mode also stops playback in the renderer.
		if (!previewMode) {
			positionEditing = false;
			vizualizer.setPlaying(false);
		}
		// The copy lets a listener add or remove listeners inside onToggled without breaking the
		// loop.
		for (ToggleListener listener : new ArrayList<ToggleListener>(toggleListeners)) {
			listener.onToggled(previewMode);
		}
	}

	public void addListener(ToggleListener listener) {
		toggleListeners.add(listener);
	}

	public void removeListener(ToggleListener listener) {
		toggleListeners.remove(listener);
	}

	public void showMusicTip() {
		Toast.makeText(this, R.string.music_tip, Toast.LENGTH_SHORT).show();
	}

	public void showInfoTip(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	//////////////////////////////////////////
	// VISUALIZER CONTROLLER
	//////////////////////////////////////////

	/** True starts position editing in the preview. */
	@Override
	public void setPositionEditing(boolean editing) {
		positionEditing = editing;
	}

	@Override
	public Vizualizer getVisualizer() {
		return vizualizer;
	}

	/** Shows or hides the preview's music overlay, which tells that the theme reacts to music. */
	@Override
	public void setMusicOverlayVisible(boolean visible) {
		findViewById(R.id.music_overlay).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	@Override
	public boolean isForeground() {
		return foreground;
	}

	@Override
	public void release() {
		// Pauses only the GL view and the renderer; the activity stays in its lifecycle state, and
		// the next onResume starts both again.
		glView.onPause();
		vizualizer.onPause();
	}

	//////////////////////////////////////////
	// FRAGMENT HOST
	//////////////////////////////////////////

	@Override
	public void refresh() {
		refreshControls();
	}

	@Override
	public void attachFragment(android.app.Fragment fragment) {
	}
}
