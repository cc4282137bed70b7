/*
 * Reads speed-test parameters from the default shared preferences. Connection type 1, 2 or 3
 * selects the keys ending in wifi, fast or slow, and any other type returns a fixed fallback
 * without reading preferences. Each millisecond getter multiplies the same stored seconds its
 * InSeconds counterpart returns, so keys and defaults must stay in step between each pair. getInt
 * throws ClassCastException if a key holds a non-int value. The tests server string lives in a
 * separate named preferences file.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsUtils {
	
    /**
     * Returns milliseconds: stored seconds times 1000. Type 2 with nothing stored gives 10 × 1000
     * = 10000, and an unknown type gives 10000 directly.
     */
    public static int getDownloadTime(int connectionType, Context context){
		int downloadTime;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:	
			downloadTime = pref.getInt("download_time_value_wifi", 15) * 1000;
			break;
			
		case 2:		
			downloadTime = pref.getInt("download_time_value_fast", 10) * 1000;
			break;
			
		case 3:				
			downloadTime = pref.getInt("download_time_value_slow", 5) * 1000;
			break;
			
		default:
			downloadTime = 10000;
			break;
	    }
		
		return downloadTime;
	}
    
    /**
     * Uses the same keys and defaults as getDownloadTime without scaling, so for every type it
     * equals that result divided by 1000.
     */
    public static int getDownloadTimeInSeconds(int connectionType, Context context){
		int downloadTime;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:	
			downloadTime = pref.getInt("download_time_value_wifi", 15);
			break;
			
		case 2:		
			downloadTime = pref.getInt("download_time_value_fast", 10);
			break;
			
		case 3:				
			downloadTime = pref.getInt("download_time_value_slow", 5);
			break;
			
		default:
			downloadTime = 10;
			break;
	    }
		
		return downloadTime;
	}
	
	/**
	 * Unknown types get 6 connections, more than any per-type default.
	 */
	public static int getDownloadConnections(int connectionType, Context context){
		int downloadConnections;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:
			downloadConnections = pref.getInt("download_connections_value_wifi", 4);	
			break;
		case 2:			
			downloadConnections = pref.getInt("download_connections_value_fast", 3);
			break;
		case 3:			
			downloadConnections = pref.getInt("download_connections_value_slow", 1);
			break;
		default:
			downloadConnections = 6;
			break;
		}
		
		return downloadConnections;
	}
	
	/**
	 * Returns milliseconds, like getDownloadTime. Fast and slow share a 5-second default, so both
	 * give 5000 when unset.
	 */
	public static int getUploadTime(int connectionType, Context context){
		int uploadTime;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:
			uploadTime = pref.getInt("upload_time_value_wifi", 10) * 1000;	
			break;
		case 2:			
			uploadTime = pref.getInt("upload_time_value_fast", 5) * 1000;
			break;
		case 3:			
			uploadTime = pref.getInt("upload_time_value_slow", 5) * 1000;
			break;
		default:
			uploadTime = 10000;
			break;
		}
		
		return uploadTime;
	}
	
	/**
	 * The unscaled counterpart of getUploadTime; its unknown-type value of 10 matches that
	 * method's 10000.
	 */
	public static int getUploadTimeInSeconds(int connectionType, Context context){
		int uploadTime;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:
			uploadTime = pref.getInt("upload_time_value_wifi", 10);	
			break;
		case 2:			
			uploadTime = pref.getInt("upload_time_value_fast", 5);
			break;
		case 3:			
			uploadTime = pref.getInt("upload_time_value_slow", 5);
			break;
		default:
			uploadTime = 10;
			break;
		}
		
		return uploadTime;
	}
	
	/**
	 * Unknown types get 4 connections; the per-type defaults are 3, 2 and 1.
	 */
	public static int getUploadConnections(int connectionType, Context context){
		int uploadConnections;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:
			uploadConnections = pref.getInt("upload_connections_value_wifi", 3);	
			break;
		case 2:			
			uploadConnections = pref.getInt("upload_connections_value_fast", 2);
			break;
		case 3:			
			uploadConnections = pref.getInt("upload_connections_value_slow", 1);
			break;
		default:
			uploadConnections = 4;
			break;
		}
		
		return uploadConnections;
	}
	
	/**
	 * Returned as stored, with no ×1000 scaling. The unknown-type value of 20 equals the slow
	 * default.
	 */
	public static int getLatencyTime(int connectionType, Context context){
		int latencyTime;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		switch (connectionType) {
		case 1:
			latencyTime = pref.getInt("latency_time_value_wifi", 50);	
			break;
		case 2:			
			latencyTime = pref.getInt("latency_time_value_fast", 30);
			break;
		case 3:			
			latencyTime = pref.getInt("latency_time_value_slow", 20);
			break;
		default:
			latencyTime = 20;
			break;
		}
		
		return latencyTime;
	}
	
	/**
	 * The stored item limit, 20 when unset.
	 */
	public static int getMaxItems(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt("max_items", 20);
	}
	
	public static String getTestsServer(Context context){
		// This value is read from the Main.MY_PREFS file, not the default preferences, so keys
		// written in one file are invisible to the other. "-1" is returned when nothing is stored.
		SharedPreferences settings = context.getSharedPreferences(Main.MY_PREFS, Context.MODE_PRIVATE);
    	return settings.getString("tests_server", "-1");
	}
	
	public static boolean setTestsServer(Context context, String val){
		SharedPreferences settings = context.getSharedPreferences(Main.MY_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("tests_server", val);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// passed back to the caller.
		return editor.commit();
	}
}
