package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.MeasurementServer;

/** Shared set-up: the app's static state, the server stand-in, short test times, the launch. */
final class Fixture {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the server stand-in before each test and stops it after, once the app's test thread
	 * has ended.
	 */
	static class ServerRule extends ExternalResource {
		MeasurementServer server;

		@Override
		protected void before() throws IOException {
			server = server();
		}

		@Override
		protected void after() {
			HostShadows.runUntil(() -> !MainActivity.globalTestStatus, 20000);
			server.stop();
		}
	}

	/** Starts the server stand-in, points the API at it and sets one-second tests on Wi-Fi. */
	static MeasurementServer server() throws IOException {
		// The host is no device: analytics hits go nowhere.
		GoogleAnalytics.getInstance(app()).setDryRun(true);
		MeasurementServer server = new MeasurementServer();
		SpeedtestApi.PRIMARY_API_ADDRESS = server.apiAddress();
		SpeedtestApi.SECONDARY_API_ADDRESS = server.apiAddress();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("download_time_value_wifi", 1)
				.putInt("upload_time_value_wifi", 1).putInt("latency_time_value_wifi", 2)
				.putInt("download_time_value_fast", 1).putInt("upload_time_value_fast", 1)
				.putInt("latency_time_value_fast", 2).commit();
		HostShadows.connect(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
		return server;
	}

	private static ActivityController<Main> launched;

	/**
	 * Launches Main as the home screen does, with a fresh process' static state. A Main that this
	 * test launched before is closed first.
	 */
	static Main launch(boolean beginTest) {
		if (launched != null && launched.get().getApplication() == app())
			launched.pause().stop().destroy();
		MainActivity.globalTestStatus = false;
		Main.tabsHistory.clear();
		Main.userServersList.clear();
		Intent intent = new Intent(app(), Main.class).putExtra("begin_test", beginTest);
		launched = Robolectric.buildActivity(Main.class, intent).setup();
		HostShadows.runUntil(() -> false, 100);
		return launched.get();
	}

	/** The stored results, oldest first. */
	static List<ScoresListItem> rows() {
		DbAdapter dbAdapter = new DbAdapter(app()).open();
		Cursor cursor = dbAdapter.getAllEntries(DbAdapter.TIME_KEY, "ASC");
		List<ScoresListItem> rows = new ArrayList<ScoresListItem>();
		for (int i = 0; i < cursor.getCount(); i++)
			rows.add(dbAdapter.getEntryByPosition(cursor, i));
		cursor.close();
		dbAdapter.close();
		return rows;
	}

	static void prefs(String key, boolean value) {
		app().getSharedPreferences(Main.MY_PREFS, 0).edit().putBoolean(key, value).commit();
	}
}
