/*
 * Settings screen that shows list and checkbox preferences, mirrors them into the private
 * "myPrefs" store and pushes each value into static fields of Main. onCreate picks the layout and
 * preference XML for the current Main.theme, fills the server list from Main.userServersList, then
 * getPreferences loads the widgets from myPrefs. Whenever a preference changes,
 * onSharedPreferenceChanged first writes every widget back through setPreferences and then reads
 * the values into Main, restarting Main if the skin flag flipped. The change listener is
 * registered in onCreate and onResume and removed in onPause.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Name of the private store this screen reads and writes; the change listener, however, is
	 * attached to the preference screen's own store, which is why every change is copied here by
	 * setPreferences.
	 */
	public static final String MY_PREFS = "myPrefs";

	private SharedPreferences preferences;

	CheckBoxPreference sentStatisticsCbx, shakeCbx, pokazujOstrzezenieCbx,
			wyswietlajWskazowkiCbx, skorkaCbx, animationCbx;
	ListPreference testsServer, unit, ord, sort;

	/**
	 * Applies the style with force set to true, so its attributes override those already on the
	 * theme instead of only filling gaps.
	 */
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		theme.applyStyle(resid, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The theme flag is read only here, so the layout and preference XML stay fixed for this
		// instance; a later change is handled by restarting Main in onSharedPreferenceChanged.
		if (Main.theme) {
			setTheme(R.style.SpeedTestSettingsTheme);
			addPreferencesFromResource(R.xml.preferences);
			setContentView(R.layout.preferences_layout);
		} else {
			setTheme(R.style.SpeedTestThemeClassic);
			addPreferencesFromResource(R.xml.preferences_classic);
			setContentView(R.layout.preferences_layout_classic);
		}
		getListView().setCacheColorHint(Color.TRANSPARENT);
		if (Main.theme) {
			getListView().setBackgroundColor(Color.parseColor("#E6011D04"));
			getListView().setDivider(null);
		}
		getListView().setSelector(R.drawable.list_selector);

		// The header view may be absent from a layout, hence the null check; an unreadable asset
		// only logs the exception and leaves the header blank.
		ImageView preferencesHeader = (ImageView) findViewById(R.id.preferencesHeader);
		if (preferencesHeader != null) {
			try {
				if (Main.isLandscape(PreferencesActivity.this)) {
					preferencesHeader.setImageDrawable(ResourceUtils
							.getAssetImage(
									PreferencesActivity.this.getApplicationContext(),
									"ustawienia_header_land.png", true));
				} else
					preferencesHeader.setImageDrawable(ResourceUtils
							.getAssetImage(
									PreferencesActivity.this.getApplicationContext(),
									"ustawienia_header.png", true));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		preferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		testsServer = (ListPreference) findPreference("tests_server");
		if (testsServer != null) {
			// Slot 0 is always "Auto" with value "-1", the same default used when tests_server is
			// read later; servers follow with their IDs as values, so two servers give
			// three-element arrays. When the list is null, the entries from the XML are kept.
			if(Main.userServersList != null)
			{
				String[] entries = new String[Main.userServersList.size() + 1];
				String[] values = new String[Main.userServersList.size() + 1];
	
				entries[0] = "Auto";
				values[0] = "-1";
				for (int i = 0; i < Main.userServersList.size(); i++) {
					entries[i + 1] = Main.userServersList.get(i).getName();
					values[i + 1] = String.valueOf(Main.userServersList.get(i).getID());
				}
				testsServer.setEntries(entries);
				testsServer.setEntryValues(values);
			}
		}
		unit = (ListPreference) findPreference("unit");
		ord = (ListPreference) findPreference("ord");
		sort = (ListPreference) findPreference("sort");

		sentStatisticsCbx = (CheckBoxPreference) findPreference("sentStatisticsCbx");
		shakeCbx = (CheckBoxPreference) findPreference("shakeCbx");
		animationCbx = (CheckBoxPreference) findPreference("animationCbx");
		pokazujOstrzezenieCbx = (CheckBoxPreference) findPreference("pokazujOstrzezenieCbx");
		wyswietlajWskazowkiCbx = (CheckBoxPreference) findPreference("wyswietlajWskazowkiCbx");
		skorkaCbx = (CheckBoxPreference) findPreference("skorkaCbx");

		// Every widget must be looked up before this call, because getPreferences dereferences
		// each field and indexes each list's entry values.
		getPreferences();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Get tracker.
		Tracker t = ((SpeedTestApp) this.getApplication())
				.getTracker(SpeedTestApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("preferences");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// The tracker comes from the application, so the screen name is cleared after the hit to
		// keep later hits from carrying it.
		t.setScreenName(null);
	}

	/**
	 * Marks the settings button as active among Main's three static menu buttons before resuming;
	 * the classic skin also swaps text colours.
	 */
	@Override
	protected void onResume() {
		// highlight the settings button in the main menu
		if (Main.theme) {
			Main.startMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
			Main.wynikiMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
			Main.ustawieniaMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_act_bg);
		} else {
			Main.startMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_bg_classic);
			Main.wynikiMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_bg_classic);
			Main.ustawieniaMenuBtn
					.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
			Main.startMenuBtn
					.setTextColor(getResources().getColor(R.color.dark_gray_color));
			Main.wynikiMenuBtn
					.setTextColor(getResources().getColor(R.color.dark_gray_color));
			Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(
					R.color.white_color));
		}

		super.onResume();
		// Reloads the widgets from myPrefs and registers the listener again, pairing with the
		// removal in onPause.
		getPreferences();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Order matters: setPreferences copies every widget into myPrefs first, and only then are the
	 * values read back into Main, so Main sees the state just chosen. The unit value must be a
	 * numeric string, or Long.valueOf throws.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		setPreferences();

		Main.testsServer = preferences.getString("tests_server", "-1");
		Main.doVibrations = preferences.getBoolean("shakeCbx", false);
		Main.unit = Long.valueOf(preferences.getString("unit", "1"));
		Main.ord = preferences.getString("ord", "time");
		Main.sort = preferences.getString("sort", "DESC");
		Main.sentStats = preferences.getBoolean("sentStatisticsCbx", true);
		Main.tweenAnimations = preferences.getBoolean("animationCbx", true);
		Main.showTransferWarning = preferences.getBoolean(
				"pokazujOstrzezenieCbx", true);
		Main.showHints = preferences
				.getBoolean("wyswietlajWskazowkiCbx", true);
		
		boolean prevTheme = Main.theme;

		Main.theme = preferences.getBoolean("skorkaCbx", true);

		// The layout chosen in onCreate depends on the skin, so a change closes this screen and
		// starts Main with CLEAR_TOP and NEW_TASK to rebuild it in the new skin.
		if (prevTheme != Main.theme) {
			finish();
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Copies myPrefs into the widgets; each fallback is taken from a fixed index of that list's
	 * entry values (0, 1, 2 and 1), so the XML for tests_server, unit, ord and sort must define at
	 * least 1, 2, 3 and 2 values. Checkbox defaults match those used in onSharedPreferenceChanged.
	 */
	private void getPreferences() {
		testsServer.setValue(preferences.getString("tests_server",
				testsServer.getEntryValues()[0].toString()));
		unit.setValue(preferences.getString("unit",
				unit.getEntryValues()[1].toString()));
		ord.setValue(preferences.getString("ord",
				ord.getEntryValues()[2].toString()));
		sort.setValue(preferences.getString("sort",
				sort.getEntryValues()[1].toString()));

		sentStatisticsCbx.setChecked(preferences.getBoolean(
				"sentStatisticsCbx", true));

		shakeCbx.setChecked(preferences.getBoolean("shakeCbx", false));

		animationCbx.setChecked(preferences.getBoolean("animationCbx", true));

		pokazujOstrzezenieCbx.setChecked(preferences.getBoolean(
				"pokazujOstrzezenieCbx", true));

		wyswietlajWskazowkiCbx.setChecked(preferences.getBoolean(
				"wyswietlajWskazowkiCbx", true));

		skorkaCbx.setChecked(preferences.getBoolean("skorkaCbx", true));
	}

	/**
	 * Writes the current state of every widget into myPrefs in one commit, which blocks until the
	 * write finishes.
	 */
	private void setPreferences() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tests_server", testsServer.getValue());
		editor.putString("unit", unit.getValue());
		editor.putString("ord", ord.getValue());
		editor.putString("sort", sort.getValue());

		editor.putBoolean("shakeCbx", shakeCbx.isChecked());
		editor.putBoolean("sentStatisticsCbx", sentStatisticsCbx.isChecked());
		editor.putBoolean("animationCbx", animationCbx.isChecked());

		editor.putBoolean("pokazujOstrzezenieCbx", pokazujOstrzezenieCbx.isChecked());
		editor.putBoolean("wyswietlajWskazowkiCbx", wyswietlajWskazowkiCbx.isChecked());

		editor.putBoolean("skorkaCbx", skorkaCbx.isChecked());

		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Drawables are released through Main before the superclass tears the activity down.
		Main.freeDrawables(this);
		super.onDestroy();
	}

	/**
	 * Requires this activity to be hosted by Main, since getParent is cast to it.
	 */
	public void switchTabInActivity(int indexTabToSwitchTo) {
		Main parent = (Main) getParent();
		parent.switchTab(indexTabToSwitchTo);
	}

	@Override
	public void onBackPressed() {
		// tabsHistory ends with the current tab: both the current and the previous entries are
		// dropped and the previous tab is shown, so [0, 2, 1] becomes [0] with a switch to tab 2.
		// With one entry or none, the press does nothing.
		if (Main.tabsHistory != null && Main.tabsHistory.size() > 1) {

			Main.tabsHistory.remove(Main.tabsHistory.size() - 1);
			int targetTab = Main.tabsHistory.get(Main.tabsHistory.size() - 1);
			Main.tabsHistory.remove(Main.tabsHistory.size() - 1);

			switchTabInActivity(targetTab);

		}
	}

}
