/*
 * Drives the test tab's result chain in Robolectric. Fixture.launch opens Main, and a start press
 * runs a real test against the stub server from the rule. openNext picks up the intent the tab
 * asked for and builds that screen. Each screen's result goes back to the tab through
 * HostShadows.deliverResult with the request code MainActivity uses. Tests set static state such
 * as Main.theme, Main.unit and BillingService.paid, and notPaid resets the paid field after each
 * one.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Jobs 5 and 6: the after-test and share screens, as the test tab starts them. */
@RunWith(RobolectricTestRunner.class)
public class AfterTestShareTest {
	/**
	 * Gives each test stub.server, whose posted results and path hits the assertions count.
	 */
	@Rule
	public final Fixture.ServerRule stub = new Fixture.ServerRule();
	private Main main;

	@After
	public void notPaid() {
		// The paid field is static, so it would carry into later tests in the same JVM.
		ReflectionHelpers.setStaticField(BillingService.class, "paid", false);
	}

	private MainActivity testTab() {
		return (MainActivity) main.getCurrentActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits up to 20 s for the tab's next request, asserts it names the expected screen, then
	 * builds that screen through setup.
	 */
	private <T extends Activity> T openNext(Class<T> screen) {
		ShadowActivity.IntentForResult started = HostShadows.awaitStarted(main, 20000);
		assertNotNull(started);
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return open(screen, started.intent);
	}

	/**
	 * Fixed figures for opening the share screen directly, without running a test first.
	 */
	private Intent shareIntent(String testId, boolean userCanRemoveAds) {
		return new Intent(Fixture.app(), ShareResultsActivity.class).putExtra("test_id", testId)
				.putExtra("user_can_remove_ads", userCanRemoveAds).putExtra("result_download", 2048)
				.putExtra("result_upload", 1024).putExtra("result_latency", 12);
	}

	@Test
	public void finishedTestLeadsThroughTheAfterTestAndShareScreensToTestAgain() {
		main = Fixture.launch(false);
		testTab().findViewById(R.id.startButton).performClick();
		AfterTestActivity afterTest = openNext(AfterTestActivity.class);
		int download = afterTest.getIntent().getIntExtra("result_download", 0);
		// The download figure comes from a real test, so the expected text is derived from the
		// extra: for example, 3072 gives "3.00 Mbps".
		assertEquals(String.format(Locale.US, "%.2f Mbps", download / 1024.0), text(afterTest, R.id.after_test_download_txt));
		assertEquals("WIFI", text(afterTest, R.id.after_test_tech_txt));
		assertEquals("Loopback ISP", text(afterTest, R.id.after_test_isp_txt));
		afterTest.findViewById(R.id.after_test_continue_btn_img).performClick();
		assertTrue(afterTest.isFinishing());
		// Continue finishes the screen with a result, and delivering it under AFTER_TEST_REQUEST
		// makes the tab open the share screen.
		HostShadows.deliverResult(testTab(), MainActivity.AFTER_TEST_REQUEST, afterTest);

		ShareResultsActivity share = openNext(ShareResultsActivity.class);
		assertEquals("1", share.getIntent().getStringExtra("test_id"));
		assertEquals(View.VISIBLE, share.findViewById(R.id.remove_ads_btn).getVisibility());
		share.findViewById(R.id.share_results_facebook_img).performClick();
		Intent facebook = shadowOf(share).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("https://www.testresults.example/fbmobile/1", facebook.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.share_results_twitter_img).performClick();
		Intent twitter = shadowOf(share).getNextStartedActivity();
		assertTrue(twitter.getDataString().startsWith("https://twitter.com/intent/tweet?text=My+broadband+speed"));
		share.findViewById(R.id.share_results_google_plus_img).performClick();
		Intent googlePlus = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, googlePlus.getAction());
		assertTrue(googlePlus.getStringExtra(Intent.EXTRA_TEXT).contains(" | PING: "));

		share.findViewById(R.id.share_results_test_again_btn_img).performClick();
		// Delivery calls onActivityResult synchronously, which goes through startTest and runTest
		// and sets the flag before the looper runs again.
		HostShadows.deliverResult(testTab(), MainActivity.SHARE_RESULTS_REQUEST, share);
		assertTrue(MainActivity.globalTestStatus);
		openNext(AfterTestActivity.class);
		// One result was posted by each of the two tests.
		assertEquals(2, stub.server.results.size());
	}

	@Test
	public void afterTestFiguresFollowTheUnit() {
		Main.theme = true;
		Intent intent = new Intent(Fixture.app(), AfterTestActivity.class).putExtra("result_download", 2048)
				.putExtra("result_upload", 5).putExtra("result_latency", 3001).putExtra("technology", "LTE")
				.putExtra("ip_address", "127.0.0.1").putExtra("isp_name", "Loopback ISP");
		// With unit 1, 2048 gives "2.00 Mbps", 5 gives "< 0.01 Mbps" and 3001 gives "> 3000 ms".
		// With unit 0, 2048 gives "2048 kbps" and an upload of 0 gives "0".
		Main.unit = 1;
		AfterTestActivity afterTest = open(AfterTestActivity.class, intent);
		assertEquals("2.00 Mbps", text(afterTest, R.id.after_test_download_txt));
		assertEquals("< 0.01 Mbps", text(afterTest, R.id.after_test_upload_txt));
		assertEquals("> 3000 ms", text(afterTest, R.id.after_test_ping_txt));
		Main.unit = 0;
		afterTest = open(AfterTestActivity.class, intent.putExtra("result_upload", 0));
		assertEquals("2048 kbps", text(afterTest, R.id.after_test_download_txt));
		assertEquals("0", text(afterTest, R.id.after_test_upload_txt));
	}

	@Test
	public void facebookNeedsANumericTestIdAndThanksReplaceTheOfferForThoseWhoCannotRemoveAds() {
		Main.theme = false;
		ShareResultsActivity share = open(ShareResultsActivity.class, shareIntent("", false));
		// An empty test id disables the Facebook button; "17" enables it.
		assertFalse(share.findViewById(R.id.share_results_facebook_img).isEnabled());
		assertEquals(View.INVISIBLE, share.findViewById(R.id.remove_ads_btn).getVisibility());
		assertEquals(share.getString(R.string.dziekujemyTitleTxt), text(share, R.id.remove_ads_title_txt));
		assertTrue(open(ShareResultsActivity.class, shareIntent("17", false)).findViewById(R.id.share_results_facebook_img).isEnabled());
	}

	@Test
	public void changedServerIsSavedAndUsedByTheNextTest() {
		main = Fixture.launch(false);
		// The dialog lists Main.userServersList, so the test waits for the init data to fill it.
		// Item 2 is saved as "1", and the next test then hits /download/user1 and never
		// /download/1.
		HostShadows.runUntil(() -> Main.userServersList.size() == 2, 5000);
		ShareResultsActivity share = open(ShareResultsActivity.class, shareIntent("1", true));
		share.findViewById(R.id.share_results_change_server_btn_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("1", SettingsUtils.getTestsServer(Fixture.app()));
		assertEquals("1", Main.testsServer);
		share.findViewById(R.id.share_results_test_again_btn_img).performClick();
		HostShadows.deliverResult(testTab(), MainActivity.SHARE_RESULTS_REQUEST, share);
		openNext(AfterTestActivity.class);
		assertTrue(stub.server.hits("/download/user1") > 0);
		assertEquals(0, stub.server.hits("/download/1"));
	}

	@Test
	public void removingAdsAsksTheStoreAndOnlyAPaidAnswerEndsTheOffer() {
		main = Fixture.launch(false);
		SharedPreferences prefs = Fixture.app().getSharedPreferences(Main.MY_PREFS, 0);
		assertTrue(prefs.getBoolean("showAdvertisement", false));
		ShareResultsActivity share = open(ShareResultsActivity.class, shareIntent("1", true));
		share.findViewById(R.id.remove_ads_btn_img).performClick();
		HostShadows.deliverResult(testTab(), MainActivity.SHARE_RESULTS_REQUEST, share);
		// With paid false, the purchase answer leaves the ads preference true.
		assertTrue(prefs.getBoolean("showAdvertisement", false));

		ReflectionHelpers.setStaticField(BillingService.class, "paid", true);
		share = open(ShareResultsActivity.class, shareIntent("1", true));
		share.findViewById(R.id.remove_ads_btn_img).performClick();
		HostShadows.deliverResult(testTab(), MainActivity.SHARE_RESULTS_REQUEST, share);
		assertFalse(prefs.getBoolean("showAdvertisement", true));

		// showAdvertisement is now false, so the share screen opened from the tab shows the thanks
		// text instead of the offer.
		AfterTestActivity afterTest = open(AfterTestActivity.class, new Intent(Fixture.app(), AfterTestActivity.class));
		afterTest.findViewById(R.id.after_test_continue_btn_img).performClick();
		HostShadows.deliverResult(testTab(), MainActivity.AFTER_TEST_REQUEST, afterTest);
		share = openNext(ShareResultsActivity.class);
		assertEquals(share.getString(R.string.dziekujemyTxt), text(share, R.id.remove_ads_txt));
	}
}
