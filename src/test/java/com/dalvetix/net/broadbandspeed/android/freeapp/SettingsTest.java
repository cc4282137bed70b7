/*
 * Drives the settings tab, PreferencesActivity, inside a launched Main and checks that each
 * control shows the stored state and, when changed, updates Main's static fields and the stored
 * preferences at once. openSettings first waits for Main.userServersList to hold two user servers,
 * so the tests_server list can include them when the tab opens. The slider is followed through its
 * dialog, and the skorkaCbx checkbox through the Main restart it causes.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final Fixture.ServerRule stub = new Fixture.ServerRule();
	private Main main;

	private PreferencesActivity openSettings() {
		HostShadows.runUntil(() -> Main.userServersList.size() == 2, 5000);
		main.findViewById(R.id.ustawieniaMenuBtn).performClick();
		return (PreferencesActivity) main.getCurrentActivity();
	}

	@Test
	public void opensInBothSkinsWithAutoAndTheUserServers() {
		main = Fixture.launch(false);
		PreferencesActivity settings = openSettings();
		ListPreference servers = (ListPreference) settings.findPreference("tests_server");
		// Entries are Auto with value -1, then each user server with its list index as value; with
		// nothing chosen the value is -1.
		assertArrayEquals(new CharSequence[] { "Auto", "Local one", "Local two" }, servers.getEntries());
		assertArrayEquals(new CharSequence[] { "-1", "0", "1" }, servers.getEntryValues());
		assertEquals("-1", servers.getValue());
		assertNotNull(((ImageView) settings.findViewById(R.id.preferencesHeader)).getDrawable());

		Fixture.prefs("skorkaCbx", false);
		main = Fixture.launch(false);
		settings = openSettings();
		// After a relaunch with skorkaCbx false the checkbox reads unchecked, and sort defaults to
		// DESC.
		assertFalse(((CheckBoxPreference) settings.findPreference("skorkaCbx")).isChecked());
		assertEquals("DESC", ((ListPreference) settings.findPreference("sort")).getValue());
	}

	@Test
	public void changesTakeEffectAtOnce() {
		main = Fixture.launch(false);
		PreferencesActivity settings = openSettings();
		// setValue runs the preference's change handling, so Main's static copy and the MY_PREFS
		// entry change without leaving the screen.
		SharedPreferences myPrefs = Fixture.app().getSharedPreferences(Main.MY_PREFS, 0);
		((ListPreference) settings.findPreference("unit")).setValue("0");
		assertEquals(0, Main.unit);
		assertEquals("0", myPrefs.getString("unit", null));
		((ListPreference) settings.findPreference("ord")).setValue("download");
		((ListPreference) settings.findPreference("sort")).setValue("ASC");
		((ListPreference) settings.findPreference("tests_server")).setValue("1");
		assertEquals("download", Main.ord);
		assertEquals("ASC", Main.sort);
		assertEquals("1", Main.testsServer);
		((CheckBoxPreference) settings.findPreference("shakeCbx")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("sentStatisticsCbx")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("animationCbx")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pokazujOstrzezenieCbx")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("wyswietlajWskazowkiCbx")).setChecked(false);
		// Checkbox changes reach Main's static flags and MY_PREFS the same way, with no save step.
		assertTrue(Main.doVibrations);
		assertFalse(Main.sentStats || Main.tweenAnimations || Main.showTransferWarning || Main.showHints);
		assertTrue(myPrefs.getBoolean("shakeCbx", false));
		assertFalse(myPrefs.getBoolean("wyswietlajWskazowkiCbx", true));
	}

	@Test
	public void sliderDialogSavesOrKeepsTheValue() {
		main = Fixture.launch(false);
		SeekBarPreference maxItems = (SeekBarPreference) openSettings().findPreference("max_items");
		// The summary shows the stored value, 20 when nothing is stored, and the minimum is 1, so
		// the seek bar's progress is offset by one: progress 44 reads as 45.
		assertEquals("20", maxItems.getSummary());
		maxItems.showDialog(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("20", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		assertEquals("1", ((TextView) dialog.findViewById(R.id.min_value)).getText().toString());
		assertEquals("Results shown", ((TextView) dialog.findViewById(R.id.sliderTitleTxt)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(44);
		assertEquals("45", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		// Cancel discards the moved slider; reopening shows the stored 20 again, not 45.
		dialog.findViewById(R.id.cancelDialogSliderBtn).performClick();
		assertEquals(20, SettingsUtils.getMaxItems(Fixture.app()));

		maxItems.showDialog(null);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("20", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(29);
		// Save stores progress 29 as 30, dismisses the dialog and updates the summary.
		dialog.findViewById(R.id.saveDialogSliderBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(30, SettingsUtils.getMaxItems(Fixture.app()));
		assertEquals("30", maxItems.getSummary());
	}

	@Test
	public void skinChangeRestartsMainInTheOtherSkin() {
		main = Fixture.launch(false);
		PreferencesActivity settings = openSettings();
		((CheckBoxPreference) settings.findPreference("skorkaCbx")).setChecked(false);
		// Unchecking skorkaCbx sets Main.theme false, finishes settings and starts Main with
		// FLAG_ACTIVITY_CLEAR_TOP; a Main built from that intent shows wynikiMenuBtn in dark gray
		// text.
		assertFalse(Main.theme);
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Main classic = Robolectric.buildActivity(Main.class, restart).setup().get();
		assertEquals(classic.getResources().getColor(R.color.dark_gray_color), Main.wynikiMenuBtn.getCurrentTextColor());
	}
}
