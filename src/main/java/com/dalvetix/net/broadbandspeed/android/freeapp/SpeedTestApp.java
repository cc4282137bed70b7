package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class named in the manifest. It holds one analytics tracker per name, made on first
 * use from R.xml.global_tracker.
 */
public class SpeedTestApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker));
		}
		return trackers.get(trackerId);
	}
}
