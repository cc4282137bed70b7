/*
 * Launches Main through Fixture.launch, with Fixture.ServerRule supplying a MeasurementServer and
 * Wi-Fi for each test, and drives its tabs, menu buttons, header, options menu and back key as a
 * user would. Main keeps its buttons and settings in static fields, so each check reads them after
 * the launch that set them. Fixture.launch clears globalTestStatus, tabsHistory and
 * userServersList between launches. Views are checked by state: visibility, current tab and the
 * drawable resource a background came from.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.ExceptionReporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 to 3: Main, its menu, its tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public final Fixture.ServerRule stub = new Fixture.ServerRule();

	/**
	 * Returns the resource id the view's background was inflated from, so active and idle button
	 * backgrounds compare as ids.
	 */
	private static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startsInEachSkinWithThreeTabs() {
		Main main = Fixture.launch(false);
		// With nothing stored, Main.theme is true, the portrait background is taller than wide,
		// and the analytics ExceptionReporter has become the default uncaught exception handler.
		assertTrue(Main.theme);
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof MainActivity);
		Drawable background = main.findViewById(R.id.background).getBackground();
		assertTrue(background.getIntrinsicWidth() < background.getIntrinsicHeight());
		assertEquals(R.drawable.menu_btn_act_bg, backgroundOf(Main.startMenuBtn));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

		// Storing skorkaCbx false before relaunching gives theme false, the _classic active
		// background and dark gray text on wynikiMenuBtn.
		Fixture.prefs("skorkaCbx", false);
		main = Fixture.launch(false);
		assertFalse(Main.theme);
		assertEquals(R.drawable.menu_btn_act_bg_classic, backgroundOf(Main.startMenuBtn));
		assertEquals(main.getResources().getColor(R.color.dark_gray_color), Main.wynikiMenuBtn.getCurrentTextColor());
		assertNotNull(main.findViewById(R.id.background).getBackground());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeTakesTheLandscapeBackground() {
		Drawable background = Fixture.launch(false).findViewById(R.id.background).getBackground();
		assertTrue(background.getIntrinsicWidth() > background.getIntrinsicHeight());
	}

	@Test
	public void menuButtonsSwitchTabsAndMarkTheActiveOne() {
		Main main = Fixture.launch(false);
		// Each button selects its tab and moves the active background to itself, leaving the other
		// buttons with the idle one.
		main.findViewById(R.id.wynikiMenuBtn).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ResultsActivity);
		assertEquals(R.drawable.menu_btn_act_bg, backgroundOf(Main.wynikiMenuBtn));
		assertEquals(R.drawable.menu_btn_bg, backgroundOf(Main.startMenuBtn));
		main.findViewById(R.id.ustawieniaMenuBtn).performClick();
		assertTrue(main.getCurrentActivity() instanceof PreferencesActivity);
		assertEquals(R.drawable.menu_btn_act_bg, backgroundOf(Main.ustawieniaMenuBtn));
		main.findViewById(R.id.startMenuBtn).performClick();
		assertTrue(main.getCurrentActivity() instanceof MainActivity);
		assertEquals(R.drawable.menu_btn_act_bg, backgroundOf(Main.startMenuBtn));
	}

	@Test
	public void headerTogglesTheTabBarExceptWhileATestRuns() {
		Main main = Fixture.launch(false);
		View header = main.findViewById(R.id.menuHeader);
		View tabBar = main.findViewById(R.id.tabbar);
		// A click hides the tab bar, and a long click, which reports itself handled, shows it
		// again.
		header.performClick();
		assertEquals(View.GONE, tabBar.getVisibility());
		assertTrue(header.performLongClick());
		assertEquals(View.VISIBLE, tabBar.getVisibility());

		// While globalTestStatus is true neither gesture acts and the long click is not consumed.
		// The flag is cleared at the end because ServerRule waits up to 20 seconds for it to be
		// false.
		MainActivity.globalTestStatus = true;
		header.performClick();
		assertFalse(header.performLongClick());
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		MainActivity.globalTestStatus = false;
	}

	@Test
	public void optionsMenuOpensTheWebsiteAndTheAboutDialog() {
		Main main = Fixture.launch(false);
		// The website item starts an ACTION_VIEW intent; the info item shows a dialog that its
		// close button dismisses.
		shadowOf((Activity) main).clickMenuItem(R.id.websiteMenuBtn);
		Intent website = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://app-homepage.example", website.getDataString());

		shadowOf((Activity) main).clickMenuItem(R.id.infoMenuBtn);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		((Button) about.findViewById(R.id.closeDialogBtn)).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void backOnResultsAndSettingsWalksTheTabHistory() {
		Main main = Fixture.launch(false);
		// Visiting the results tab and then settings builds a history that back walks in reverse:
		// first to tab 1, then to tab 0.
		main.findViewById(R.id.wynikiMenuBtn).performClick();
		main.findViewById(R.id.ustawieniaMenuBtn).performClick();
		main.getCurrentActivity().onBackPressed();
		assertEquals(1, main.getTabHost().getCurrentTab());
		main.getCurrentActivity().onBackPressed();
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void tabChangesAnimateOnlyWithAnimationsOn() {
		Main main = Fixture.launch(false);
		// switchTab attaches an animation to the new tab's view only while Main.tweenAnimations is
		// true.
		assertTrue(Main.tweenAnimations);
		main.switchTab(2);
		assertNotNull(main.getTabHost().getCurrentView().getAnimation());

		Main.tweenAnimations = false;
		main.switchTab(1);
		assertNull(main.getTabHost().getCurrentView().getAnimation());
	}
}
