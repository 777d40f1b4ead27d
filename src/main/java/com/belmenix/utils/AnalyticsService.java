/*
 * Routes each incoming intent by its action string to one call on the shared Analytics instance,
 * running on the IntentService worker thread. A null action only logs an error, and an action that
 * matches none of the six strings is ignored. The texture load time arrives as the float extra
 * "data".
 */
package com.belmenix.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorrivel.Analytics;

public class AnalyticsService extends IntentService {

	public AnalyticsService() {
		// The name passed to the superclass names the worker thread that runs onHandleIntent.
		super("AnalyticsService");
	}
	
	@Override
	protected void onHandleIntent(Intent calledIntent) {
		String intentAction = calledIntent.getAction();
		if(intentAction == null) {
			Log.e("n7.AnalyticsService", "Intent action cannot be null!");
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_GL_WALLPAPER_HIT")) {
			Analytics.getInstance(this).trackWallpaperStart();
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_APP_START")) {
			Analytics.getInstance(this).trackAppStart();
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_ACTIVITY_START")) {
			Analytics.getInstance(this).trackActivityStart(null);
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_ACTIVITY_STOP")) {
			Analytics.getInstance(this).trackActivityStop(null);
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_TEXTURE_LOAD_TIME")) {
			float textureLoadTime = calledIntent.getFloatExtra("data", 0.0f);
			// A missing extra also reads as 0.0, so an absent value and a real zero are both
			// logged and not reported.
			if(textureLoadTime == 0.0f) {
				Log.e("n7.AnalyticsService", "No texture load time attached to intent!!");
			}
			else {
				Analytics.getInstance(this).trackTextureLoadTime(textureLoadTime);
			}
		}
		else if(intentAction.equals("Analytics.ACTION_REPORT_CONFIGURATION")) {
			Analytics.getInstance(this).trackParticleStyle();
		}
	}
	
	
}
