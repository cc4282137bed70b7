/*
 * Robolectric tests that drive the speed-test tab of Main against the local measurement server
 * held by Fixture.ServerRule. Each test sets preferences or server knobs first, then launches Main
 * through Fixture.launch, so the order matters: settings read at launch must be in place before
 * it. Results are checked in three places: the extras of the intent that opens AfterTestActivity,
 * the forms posted to stub.server.results and the rows Fixture.rows() reads back. Static fields
 * such as MainActivity.globalTestStatus, Main.showTransferWarning and
 * SpeedtestApi.PRIMARY_API_ADDRESS carry state between the app and the assertions.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** Job 4: the speed test against the measurement-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	/**
	 * stub.server counts hits per path and keeps posted results, and the assertions read both.
	 */
	@Rule
	public final Fixture.ServerRule stub = new Fixture.ServerRule();
	private Main main;

	/**
	 * Casts whatever activity Main shows now, so it holds only while the test tab is current.
	 */
	private MainActivity testTab() {
		return (MainActivity) main.getCurrentActivity();
	}

	private String text(int id) {
		return ((TextView) testTab().findViewById(id)).getText().toString();
	}

	/** Waits for the finished test to ask for the after-test screen. */
	private ShadowActivity.IntentForResult finish() {
		// Returns null if nothing is started within 20 seconds, which the next assertion turns
		// into a clear failure.
		ShadowActivity.IntentForResult afterTest = HostShadows.awaitStarted(main, 20000);
		assertNotNull("the test did not finish", afterTest);
		assertEquals(AfterTestActivity.class.getName(), afterTest.intent.getComponent().getClassName());
		return afterTest;
	}

	@Test
	public void wholeTestOnWifiIsStoredAndSent() {
		main = Fixture.launch(false);
		assertTrue(text(R.id.ispTxt).contains("Loopback ISP"));
		assertEquals(2, Main.userServersList.size());
		// The first click starts a run; the second, made while running, must not stop it, or the
		// wait for "Mbps" and finish() below would time out.
		testTab().findViewById(R.id.startButton).performClick();
		assertTrue(MainActivity.globalTestStatus);
		testTab().findViewById(R.id.startButton).performClick();
		HostShadows.runUntil(() -> text(R.id.downloadTxt).contains("Mbps"), 10000);
		ShadowActivity.IntentForResult afterTest = finish();
		assertFalse(MainActivity.globalTestStatus);
		assertEquals(main.getString(R.string.testsFinishedTxt), text(R.id.statusTxt));
		assertTrue(testTab().findViewById(R.id.wskazowkaImg).getRotation() > 0);

		// The link is 2,000,000 bytes a second: 15625 kbps each way.
		int download = afterTest.intent.getIntExtra("result_download", 0);
		int upload = afterTest.intent.getIntExtra("result_upload", 0);
		// With 15625 kbps expected, download must fall between 9375 and about 20312, and upload
		// between 6250 and 21875; upload gets the wider band.
		assertTrue("download " + download, download > 15625 * 0.6 && download < 15625 * 1.3);
		assertTrue("upload " + upload, upload > 15625 * 0.4 && upload < 15625 * 1.4);
		assertEquals("WIFI", afterTest.intent.getStringExtra("technology"));
		assertEquals("127.0.0.1", afterTest.intent.getStringExtra("ip_address"));
		// Server id 1 paths show the default API servers were used, not a user server.
		assertTrue(stub.server.hits("/download/1") > 0 && stub.server.hits("/upload/1") > 0 && stub.server.hits("/latency") > 0);

		assertEquals(1, stub.server.results.size());
		Map<String, String> posted = stub.server.results.get(0);
		assertEquals(String.valueOf(download), posted.get("download"));
		assertEquals("1", posted.get("type"));
		assertEquals("1", posted.get("dt"));
		assertEquals("4", posted.get("dc"));
		assertEquals("WIFI", posted.get("netType"));

		// Exactly one row shows the finished run was stored once even though it was also posted.
		List<ScoresListItem> rows = Fixture.rows();
		assertEquals(1, rows.size());
		ScoresListItem row = rows.get(0);
		assertEquals(1, row.getIDServer());
		assertEquals(download, row.getDownloadSpeed(), 0.5);
		assertEquals(upload, row.getUploadSpeed(), 0.5);
		assertEquals("127.0.0.1", row.getIp());
		assertTrue(row.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void beginTestExtraRunsATestThatIsNotSentWhenSendingIsOff() {
		// With sending off nothing is posted, yet a row is still stored with server id 0; the
		// shake setting makes the end of the run vibrate for 500 ms.
		Fixture.prefs("sentStatisticsCbx", false);
		Fixture.prefs("shakeCbx", true);
		// Passing true starts a test at launch, as globalTestStatus being true at once shows.
		main = Fixture.launch(true);
		assertTrue(MainActivity.globalTestStatus);
		finish();
		assertEquals(0, stub.server.results.size());
		List<ScoresListItem> rows = Fixture.rows();
		assertEquals(1, rows.size());
		assertEquals(0, rows.get(0).getIDServer());
		Vibrator vibrator = (Vibrator) Fixture.app().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void chosenUserServerIsUsed() {
		// Index "1" picks the second user server, "Local two", whose URLs the stub builds as
		// /download/user1, /upload/user1 and /latency/user1.
		Fixture.app().getSharedPreferences(Main.MY_PREFS, 0).edit().putString("tests_server", "1").commit();
		main = Fixture.launch(true);
		finish();
		assertTrue(stub.server.hits("/download/user1") > 0);
		assertTrue(stub.server.hits("/upload/user1") > 0);
		assertTrue(stub.server.hits("/latency/user1") > 0);
		assertEquals(0, stub.server.hits("/download/1"));
	}

	@Test
	public void failingPrimaryAddressFallsBackToTheSecondary() {
		// The primary address answers 503; the ISP text still appears, so the app must have
		// reached the secondary address.
		SpeedtestApi.PRIMARY_API_ADDRESS = stub.server.brokenAddress();
		main = Fixture.launch(false);
		HostShadows.runUntil(() -> text(R.id.ispTxt).length() > 0, 5000);
		assertTrue(stub.server.hits("/broken/") > 0);
		assertTrue(text(R.id.ispTxt).contains("Loopback ISP"));
	}

	@Test
	public void mobileConnectionWarnsFirstAndCanStopWarning() {
		HostShadows.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE");
		// Hints are off so the only dialog shown is the transfer warning.
		Fixture.prefs("wyswietlajWskazowkiCbx", false);
		main = Fixture.launch(false);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		testTab().findViewById(R.id.startButton).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertFalse(MainActivity.globalTestStatus);
		((CheckBox) warning.findViewById(R.id.transferDialogCheckBox)).setChecked(true);
		warning.findViewById(R.id.okTransferDialogBtn).performClick();
		assertTrue(MainActivity.globalTestStatus);
		ShadowActivity.IntentForResult afterTest = finish();
		assertEquals("LTE", afterTest.intent.getStringExtra("technology"));
		// A mobile run posts type "2" where a WiFi run posts "1".
		assertEquals("2", stub.server.results.get(0).get("type"));
		assertFalse(Main.showTransferWarning);
		assertFalse(Fixture.app().getSharedPreferences(Main.MY_PREFS, 0).getBoolean("pokazujOstrzezenieCbx", true));

		testTab().findViewById(R.id.startButton).performClick();
		assertTrue(MainActivity.globalTestStatus);
	}

	@Test
	public void hintShowsWhenHintsAreOn() {
		main = Fixture.launch(false);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		String shown = ((TextView) hint.findViewById(R.id.hint_content)).getText().toString();
		assertTrue(shown, shown.startsWith("Tap") || shown.startsWith("Long-press") || shown.startsWith("Choose")
				|| shown.startsWith("Switch") || shown.startsWith("The classic"));
	}

	@Test
	public void downloadLetsItsConnectionGoWhenItsTimeIsUp() {
		// Four seconds of body on this link; the test takes one.
		stub.server.downloadSize = 8 * 1024 * 1024;
		// 8,388,608 bytes at 2,000,000 bytes a second need about 4.2 seconds, longer than the run,
		// so the client must drop the body early.
		new DownloadTest(stub.server.base() + "/download/1", 0, 1, Fixture.app()).run();
		// sending drops to zero only when the server's write fails and its finally block runs,
		// which shows the client closed the connection.
		assertTrue(HostShadows.runUntil(() -> stub.server.sending.get() == 0, 1000));
	}

	@Test
	public void latencyWithNoSampleConnectedIsNoneNotZero() throws IOException {
		// The port of a closed ServerSocket has no listener, so each latency probe is refused and
		// no sample is taken.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		new LatencyTest("http://127.0.0.1:" + closed.getLocalPort() + "/latency", 1, Fixture.app()).run();
		assertEquals(-1, LatencyTest.TestMonitor.getPing());
	}

	@Test
	public void serverErrorOrNoConnectionEndsWithAStatusText() {
		// A 500 on every download URL leaves no usable server, so the run ends with the
		// server-error text and stores no row.
		stub.server.downloadStatus = 500;
		main = Fixture.launch(false);
		testTab().findViewById(R.id.startButton).performClick();
		assertTrue(HostShadows.runUntil(() -> !MainActivity.globalTestStatus, 10000));
		assertEquals(main.getString(R.string.brakPolaczeniaSerwerTxt), text(R.id.statusTxt));
		assertEquals(0, Fixture.rows().size());

		// With no active network the click never starts a run and shows the no-connection text
		// instead.
		shadowOf((ConnectivityManager) Fixture.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		testTab().findViewById(R.id.startButton).performClick();
		assertFalse(MainActivity.globalTestStatus);
		assertEquals(main.getString(R.string.brakPolaczeniaTxt), text(R.id.statusTxt));
	}
}
