/*
 * Runs the test tab inside Main, with all network work on worker threads and every view change
 * posted back through runOnUiThread. A start press goes through startTest, an optional transfer
 * dialog and runTest, which sets globalTestStatus and starts test on a new thread. test reloads
 * the init data, then runs the latency, download and upload phases in turn, polling static
 * monitors every 100 ms. It then posts and stores the result and starts AfterTestActivity for a
 * result. onActivityResult chains that screen to ShareResultsActivity, and a positive answer from
 * the share screen starts a new test.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Test tab: fetches the init data from the API, runs the latency, download and upload tests on
 * the chosen server, stores and sends the result, then hands it to the after-test and share
 * screens. Speeds are kept in kbps and latency in ms.
 */
public class MainActivity extends Activity {
	/**
	 * True while a test runs. Main reads it to keep the tab bar in place.
	 */
	public static boolean globalTestStatus = false;
	/**
	 * These request codes tell onActivityResult which screen returned; the tests hand them to
	 * HostShadows.deliverResult because the host records no requesting tab.
	 */
	static final int AFTER_TEST_REQUEST = 1;
	static final int SHARE_RESULTS_REQUEST = 2;

	private SharedPreferences preferences;
	/**
	 * Holds the last raw init response; the text "error" marks a failed fetch, and every check
	 * below compares against it.
	 */
	private String initData = "error";
	private TextView pingTxt, downloadTxt, uploadTxt, statusTxt, ispTxt, netTxt, ipTxt;
	private ImageView wskazowkaImg;
	// 1 Wi-Fi (and other non-mobile), 2 fast mobile, 3 slow mobile
	private int testType;
	private String technology = "";
	/**
	 * Download and upload are in kbps and latency in ms. They are written on the test thread and
	 * read by putResults on the UI thread once the test ends.
	 */
	private int wynikDownload, wynikUpload, wynikPing;
	/**
	 * Id the server gave the posted result; it stays empty when stats are off or the answer is not
	 * OK, and is then stored as "0".
	 */
	private String testId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id looked up below must exist in both skin layouts, because each view is cast and
		// used without a null check.
		if (Main.theme)
			setContentView(R.layout.start_layout);
		else
			setContentView(R.layout.start_layout_classic);
		preferences = getSharedPreferences(Main.MY_PREFS, MODE_PRIVATE);
		pingTxt = (TextView) findViewById(R.id.pingTxt);
		downloadTxt = (TextView) findViewById(R.id.downloadTxt);
		uploadTxt = (TextView) findViewById(R.id.uploadTxt);
		statusTxt = (TextView) findViewById(R.id.statusTxt);
		ispTxt = (TextView) findViewById(R.id.ispTxt);
		netTxt = (TextView) findViewById(R.id.netTxt);
		ipTxt = (TextView) findViewById(R.id.ipTxt);
		wskazowkaImg = (ImageView) findViewById(R.id.wskazowkaImg);

		Button startButton = (Button) findViewById(R.id.startButton);
		startButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startTest();
			}
		});

		if (Main.showHints)
			showHint();
		// A test started at once loads the init data itself.
		if (getIntent().getBooleanExtra("begin_test", false))
			startTest();
		else {
			// The init fetch does network I/O, so it cannot run on the UI thread; its return value
			// is not needed here.
			new Thread(new Runnable() {
				public void run() {
					loadInitData();
				}
			}).start();
		}
	}// end onCreate

	@Override
	protected void onResume() {
		// Marks Test as the active entry in Main's shared menu bar each time this tab resumes. The
		// classic skin also swaps the text colours, because its backgrounds alone do not show the
		// active entry.
		if (Main.theme) {
			Main.startMenuBtn.setBackgroundResource(R.drawable.menu_btn_act_bg);
			Main.wynikiMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
			Main.ustawieniaMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg);
		} else {
			Main.startMenuBtn.setBackgroundResource(R.drawable.menu_btn_act_bg_classic);
			Main.wynikiMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg_classic);
			Main.ustawieniaMenuBtn.setBackgroundResource(R.drawable.menu_btn_bg_classic);
			Main.startMenuBtn.setTextColor(getResources().getColor(R.color.white_color));
			Main.wynikiMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
			Main.ustawieniaMenuBtn.setTextColor(getResources().getColor(R.color.dark_gray_color));
		}
		super.onResume();
	}// end onResume

	/**
	 * Fetches the init data (the primary address, then the secondary one) and shows the network
	 * information. Runs off the UI thread.
	 * @return false when no API address answered
	 */
	private boolean loadInitData() {
		// initData is set on the calling thread, so test can use it right after this returns; the
		// UI post only updates the views.
		final String data = SpeedtestApi.getInitData(SpeedtestApi.PRIMARY_API_ADDRESS);
		initData = data;
		runOnUiThread(new Runnable() {
			public void run() {
				if (data.equals("error")) {
					statusTxt.setText(R.string.brakPolaczeniaSerwerTxt);
				} else {
					// Fills Main.userServersList, the list the share screen's change-server dialog
					// offers.
					SpeedtestApi.populateUserServersList(data, Main.userServersList);
					ispTxt.setText(getString(R.string.nazwaISPTxt) + ": " + SpeedtestApi.getIsp(data));
					netTxt.setText(getString(R.string.siecTxt) + ": " + SpeedtestApi.getOrg(data));
					ipTxt.setText(getString(R.string.adresIPTxt) + ": " + SpeedtestApi.getIp(data));
				}
			}
		});
		return !data.equals("error");
	}// end loadInitData

	/**
	 * 2G technologies count as slow mobile; every other mobile one as fast.
	 */
	static int getConnectionType(NetworkInfo info) {
		// For example, Wi-Fi gives 1, mobile EDGE gives 3 and mobile LTE falls to the default and
		// gives 2.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return 1;
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 3;
		default:
			return 2;
		}
	}// end getConnectionType

	/**
	 * Checks the connection and starts a test, after the transfer warning on a mobile connection.
	 * Does nothing while a test runs.
	 */
	private void startTest() {
		// The flag also stays set while the transfer dialog waits, because only runTest sets it.
		if (globalTestStatus)
			return;
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, so both cases show the no-connection text and start
		// nothing.
		if (info == null || !info.isConnected()) {
			statusTxt.setText(R.string.brakPolaczeniaTxt);
			return;
		}
		testType = getConnectionType(info);
		// On Wi-Fi this is the type name, such as "WIFI", which the after-test screen shows; on
		// mobile it is the subtype name, such as "LTE".
		technology = (testType == 1) ? info.getTypeName() : info.getSubtypeName();
		// The dialog defers runTest until OK is pressed; cancelling it or touching outside it
		// starts no test.
		if (testType != 1 && Main.showTransferWarning)
			showTransferWarning();
		else
			runTest();
	}// end startTest

	/**
	 * Shared by the transfer warning and the hint. The title feature must be requested before the
	 * content is set, or Android throws.
	 */
	private Dialog newDialog(int layout) {
		Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void showTransferWarning() {
		final Dialog dialog = newDialog(Main.theme ? R.layout.transfer_dialog : R.layout.transfer_dialog_classic);
		final CheckBox dontShowAgain = (CheckBox) dialog.findViewById(R.id.transferDialogCheckBox);
		Button okBtn = (Button) dialog.findViewById(R.id.okTransferDialogBtn);
		okBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Clearing the in-memory flag stops the warning for this session, and the stored
				// key keeps it off after a restart.
				if (dontShowAgain.isChecked()) {
					Main.showTransferWarning = false;
					preferences.edit().putBoolean("pokazujOstrzezenieCbx", false).commit();
				}
				dialog.dismiss();
				runTest();
			}
		});
		dialog.show();
	}// end showTransferWarning

	private void showHint() {
		int[] hints = { R.string.hintTxt1, R.string.hintTxt2, R.string.hintTxt3, R.string.hintTxt4, R.string.hintTxt5 };
		Dialog dialog = newDialog(R.layout.hint_layout);
		((TextView) dialog.findViewById(R.id.hint_content)).setText(hints[new Random().nextInt(hints.length)]);
		dialog.show();
	}// end showHint

	private void runTest() {
		// The flag is set on the UI thread before the worker starts, so a second press already
		// sees a test running.
		globalTestStatus = true;
		pingTxt.setText("-");
		downloadTxt.setText("-");
		uploadTxt.setText("-");
		new Thread(new Runnable() {
			public void run() {
				test();
			}
		}).start();
	}// end runTest

	private void showText(final TextView view, final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				view.setText(text);
			}
		});
	}

	/**
	 * Ends the test with a status text; used when a server does not answer.
	 */
	private void stopTest(final int textId) {
		// The status text and the flag are changed in the same post, so the flag is cleared only
		// after the failure text shows.
		runOnUiThread(new Runnable() {
			public void run() {
				statusTxt.setText(textId);
				globalTestStatus = false;
			}
		});
	}

	/**
	 * With unit 0, 1500.4 gives "1500 kbps"; otherwise 2048 gives "2.00 Mbps". Locale.US keeps the
	 * decimal point a dot.
	 */
	private String formatSpeed(double kbps) {
		if (Main.unit == 0)
			return Math.round(kbps) + " " + getString(R.string.kbpsTxt);
		return String.format(Locale.US, "%.2f", kbps / 1024) + " " + getString(R.string.mbpsTxt);
	}

	/**
	 * Runs the threads of one phase, showing the live speed and the needle, and returns the speed
	 * read once they all ended, before the stop flag is set.
	 */
	private double measure(Runnable[] tests, final TextView view, final boolean upload) {
		// One thread per connection. The loop polls every 100 ms and makes one last pass after all
		// threads have ended.
		Thread[] threads = new Thread[tests.length];
		for (int i = 0; i < tests.length; i++) {
			threads[i] = new Thread(tests[i]);
			threads[i].start();
		}
		boolean running = true;
		while (running) {
			running = false;
			for (Thread thread : threads)
				running |= thread.isAlive();
			// All threads of a phase feed one static monitor, so this is their combined speed.
			final double speed = upload ? UploadTest.TestMonitor.getSpeed() : DownloadTest.TestMonitor.getSpeed();
			// The needle image points up; the dial spans 238 degrees (178 in the classic skin).
			final float angle;
			// In the modern skin a monitor angle of 119 gives a rotation of 0, the needle straight
			// up, and 0 gives -119. The classic skin uses 89 in the same way.
			if (Main.theme)
				angle = (float) (upload ? UploadTest.TestMonitor.getSpeedAngle() : DownloadTest.TestMonitor.getSpeedAngle()) - 119;
			else
				angle = (float) (upload ? UploadTest.TestMonitor.getSpeedAngleClassic() : DownloadTest.TestMonitor.getSpeedAngleClassic()) - 89;
			runOnUiThread(new Runnable() {
				public void run() {
					view.setText(formatSpeed(speed));
					wskazowkaImg.setRotation(angle);
				}
			});
			pause();
		}
		double speed = upload ? UploadTest.TestMonitor.getSpeed() : DownloadTest.TestMonitor.getSpeed();
		if (upload)
			UploadTest.TestMonitor.setFlag(true);
		else
			DownloadTest.TestMonitor.setFlag(true);
		showText(view, formatSpeed(speed));
		return speed;
	}// end measure

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The whole test, off the UI thread.
	 */
	private void test() {
		Context context = getApplicationContext();
		// Maps Main.testsServer to the server index that every URL lookup below uses.
		int server = SpeedtestApi.getTestServerNumeric(Main.testsServer);
		showText(statusTxt, getString(R.string.laczenieSerwerTxt));
		// The init data is fetched again for each test; on failure the short-circuit yields
		// "error" without a lookup.
		String latencyUrl = loadInitData() ? SpeedtestApi.getServerLatencyCheck(initData, server) : "error";
		if (latencyUrl.equals("error")) {
			stopTest(R.string.brakPolaczeniaSerwerTxt);
			return;
		}
		showText(statusTxt, getString(R.string.latencyTestTxt));
		Thread latencyThread = new Thread(new LatencyTest(latencyUrl, testType, context));
		latencyThread.start();
		// Shows the running latency until the latency thread ends.
		while (latencyThread.isAlive()) {
			showText(pingTxt, LatencyTest.TestMonitor.getPingTemp() + " " + getString(R.string.msTxt));
			pause();
		}
		long ping = LatencyTest.TestMonitor.getPing();
		LatencyTest.TestMonitor.setFlag(true);
		// No latency sample connected: the server does not answer.
		if (ping < 0) {
			showText(pingTxt, "-");
			stopTest(R.string.brakPolaczeniaSerwerTxt);
			return;
		}
		// A ping of 4500 is stored as 3001 and shown as "> 3000 ms"; 12 stays 12.
		wynikPing = (ping > 3000) ? 3001 : (int) ping;
		showText(pingTxt, ((wynikPing == 3001) ? "> 3000" : String.valueOf(wynikPing)) + " " + getString(R.string.msTxt));

		// Each connection gets its own URL by index, and one failed lookup ends the test before
		// any download thread starts.
		int downloadConnections = SettingsUtils.getDownloadConnections(testType, context);
		DownloadTest[] downloads = new DownloadTest[downloadConnections];
		for (int i = 0; i < downloadConnections; i++) {
			String url = SpeedtestApi.getServerDownloadCheck(initData, i, server);
			if (url.equals("error")) {
				stopTest(R.string.brakPolaczeniaSerwerTxt);
				return;
			}
			downloads[i] = new DownloadTest(url, i, testType, context);
		}
		showText(statusTxt, getString(R.string.downloadTestTxt));
		wynikDownload = (int) Math.round(measure(downloads, downloadTxt, false));

		int uploadConnections = SettingsUtils.getUploadConnections(testType, context);
		UploadTest[] uploads = new UploadTest[uploadConnections];
		for (int i = 0; i < uploadConnections; i++) {
			String url = SpeedtestApi.getServerUploadCheck(initData, i, server);
			if (url.equals("error")) {
				stopTest(R.string.brakPolaczeniaSerwerTxt);
				return;
			}
			uploads[i] = new UploadTest(url, "", i, testType, context);
		}
		showText(statusTxt, getString(R.string.uploadTestTxt));
		wynikUpload = (int) Math.round(measure(uploads, uploadTxt, true));

		// postResult and the database take every figure as text.
		String down = String.valueOf(wynikDownload);
		String up = String.valueOf(wynikUpload);
		String latency = String.valueOf(wynikPing);
		String dt = String.valueOf(SettingsUtils.getDownloadTimeInSeconds(testType, context));
		String dc = String.valueOf(downloadConnections);
		String ut = String.valueOf(SettingsUtils.getUploadTimeInSeconds(testType, context));
		String uc = String.valueOf(uploadConnections);
		String lt = String.valueOf(SettingsUtils.getLatencyTime(testType, context));
		String type = String.valueOf(testType);
		String network = SpeedtestApi.getOrg(initData);
		// Reset so a skipped or failed post does not carry the previous test's id.
		testId = "";
		if (Main.sentStats) {
			showText(statusTxt, getString(R.string.sendingDataTxt));
			String version = "";
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
			}
			String answer = SpeedtestApi.postResult(down, up, latency, dt, dc, ut, uc, lt, type, network, technology, version);
			if (SpeedtestApi.isStatusOK(answer)) {
				try {
					// The stub server answers with an id the share screen later uses; a malformed
					// answer leaves the id empty.
					testId = new JSONObject(answer).getString("id");
				} catch (JSONException e) {
				}
			}
		}
		DbAdapter dbAdapter = new DbAdapter(context).open();
		// The timestamp uses a fixed pattern in Locale.US so stored dates keep the same format on
		// any device locale.
		dbAdapter.insertData(testId.length() > 0 ? testId : "0", down, up, latency, dt, dc, ut, uc, lt,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), type, network,
				SpeedtestApi.getIp(initData));
		dbAdapter.close();
		if (Main.doVibrations)
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);

		// The flag is cleared on the UI thread in the same post that starts the after-test screen.
		runOnUiThread(new Runnable() {
			public void run() {
				statusTxt.setText(R.string.testsFinishedTxt);
				globalTestStatus = false;
				Intent intent = new Intent(MainActivity.this, AfterTestActivity.class);
				putResults(intent);
				intent.putExtra("technology", technology);
				intent.putExtra("ip_address", SpeedtestApi.getIp(initData));
				intent.putExtra("isp_name", SpeedtestApi.getIsp(initData));
				startActivityForResult(intent, AFTER_TEST_REQUEST);
			}
		});
	}// end test

	/**
	 * Both the after-test and share screens read these three extras.
	 */
	private void putResults(Intent intent) {
		intent.putExtra("result_download", wynikDownload);
		intent.putExtra("result_upload", wynikUpload);
		intent.putExtra("result_latency", wynikPing);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the after-test screen opens the share screen. From the share screen,
		// OK runs startTest again, which rechecks the network. RESULT_REMOVE_ADS clears
		// showAdvertisement only when the purchase call returns true. Any other result is ignored.
		if (requestCode == AFTER_TEST_REQUEST && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ShareResultsActivity.class);
			intent.putExtra("test_id", testId);
			// The extra is true while ads are still shown, which lets the share screen offer their
			// removal.
			intent.putExtra("user_can_remove_ads", preferences.getBoolean("showAdvertisement", false));
			putResults(intent);
			startActivityForResult(intent, SHARE_RESULTS_REQUEST);
		} else if (requestCode == SHARE_RESULTS_REQUEST) {
			if (resultCode == RESULT_OK) {
				startTest();
			} else if (resultCode == ShareResultsActivity.RESULT_REMOVE_ADS
					&& BillingService.purchase(this, "remove_ads")) {
				preferences.edit().putBoolean("showAdvertisement", false).commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}// end onActivityResult
}// end class
