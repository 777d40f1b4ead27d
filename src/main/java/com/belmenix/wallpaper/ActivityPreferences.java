/*
 * Hosts the wallpaper preference screen. On creation it installs crash handling, obtains the
 * purchase manager and shows one preferences fragment in the content area. Every activity result
 * goes to the purchase helper, and refresh rebuilds the screen by swapping in a new fragment
 * instance.
 */
package com.belmenix.wallpaper;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lorrivel.SystemPropertyReader;
import com.lorrivel.CrashHandler;
import com.lorrivel.FragmentHost;
import com.lorrivel.PurchaseHelper;
import com.lorrivel.PurchaseManager;
import com.lorrivel.WallpaperPreferencesFragment;

public class ActivityPreferences extends PreferenceActivity implements FragmentHost  {

	private Handler handler = new Handler();
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only the wallpaper preferences fragment may be created by name; any other fragment name
		// is refused.
		return WallpaperPreferencesFragment.class.getName().equals(fragmentName);
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CrashHandler.getInstance().init(this);
		// The returned instance is discarded; the call only obtains the shared purchase manager
		// before the fragment is shown.
		PurchaseManager.getInstance();
		getFragmentManager().beginTransaction().replace(android.R.id.content, new WallpaperPreferencesFragment()).commit();
		// Logs the boolean system property, read with false as the fallback when it is absent.
		Log.d("n7.ActivityPreferences", "Tunneling enabled - "+SystemPropertyReader.getBoolean(getApplicationContext(),"tunnel.decode",false).booleanValue());
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the purchase helper before the default handling in the superclass
		// runs.
		PurchaseHelper.getInstance("YOUR_BASE64_ENCODED_PUBLIC_KEY").handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//////////////////////////////////////////
	// FRAGMENT INTERFACE
	//////////////////////////////////////////
	
	@Override
	public void attachFragment(Fragment frag) {
	}


	@Override
	public void refresh() {
		// Swapping in a new fragment instance, rather than keeping the old one, rebuilds the whole
		// preference screen.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new WallpaperPreferencesFragment()).commit();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	
}
