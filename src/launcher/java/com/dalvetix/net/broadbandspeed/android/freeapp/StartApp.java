package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.MeasurementServer;

/**
 * The start command (mvn test -Pstart, see README). Robolectric is the app's host here: this
 * launcher starts the measurement-server stand-in on 127.0.0.1, points SpeedtestApi at it, puts
 * the device on Wi-Fi and launches Main as the home screen does. Then it uses the app as a person
 * would: presses start, continues from the after-test screen, presses Test again on the share
 * screen and opens the results and settings tabs. It prints what each screen shows and writes a
 * PNG of it under target/screens/. -Dskin=classic starts in the classic skin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final File screens = new File("target/screens");
	private int requestCode;

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The host is no device: analytics hits go nowhere.
		GoogleAnalytics.getInstance(app).setDryRun(true);
		MeasurementServer server = new MeasurementServer();
		SpeedtestApi.PRIMARY_API_ADDRESS = server.apiAddress();
		SpeedtestApi.SECONDARY_API_ADDRESS = server.apiAddress();
		// Short tests, as a user sets them with the Settings tab's sliders.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("download_time_value_wifi", 3)
				.putInt("upload_time_value_wifi", 3).putInt("latency_time_value_wifi", 10).commit();
		app.getSharedPreferences(Main.MY_PREFS, 0).edit()
				.putBoolean("skorkaCbx", !"classic".equals(System.getProperty("skin"))).commit();
		HostShadows.connect(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
		screens.mkdirs();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		runFor(2000);
		show("1-main", main);
		Dialog hint = ShadowDialog.getLatestDialog();
		if (hint != null && hint.isShowing()) {
			show("1-hint", hint.getWindow().getDecorView());
			hint.dismiss();
		}

		MainActivity test = (MainActivity) main.getCurrentActivity();
		test.findViewById(R.id.startButton).performClick();
		AfterTestActivity afterTest = (AfterTestActivity) next(main, AfterTestActivity.class, 60000);
		show("2-test-finished", main);
		show("3-after-test", afterTest);
		afterTest.findViewById(R.id.after_test_continue_btn_img).performClick();
		deliver(test, afterTest);
		ShareResultsActivity share = (ShareResultsActivity) next(main, ShareResultsActivity.class, 5000);
		show("4-share", share);
		share.findViewById(R.id.share_results_test_again_btn_img).performClick();
		deliver(test, share);
		next(main, AfterTestActivity.class, 60000);
		show("5-second-test-finished", main);

		main.findViewById(R.id.wynikiMenuBtn).performClick();
		runFor(1000);
		show("6-results", main);
		main.findViewById(R.id.ustawieniaMenuBtn).performClick();
		runFor(1000);
		show("7-settings", main);
		server.stop();
	}

	private static void runFor(long millis) {
		HostShadows.runUntil(() -> false, millis);
	}

	/** Starts the activity that the app asked the host for, as Android would. */
	private Activity next(Main main, Class<? extends Activity> expected, long millis) {
		ShadowActivity.IntentForResult started = HostShadows.awaitStarted(main, millis);
		if (started == null || !started.intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + ", the app started " + (started == null ? null : started.intent));
		requestCode = started.requestCode;
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	/** Hands a finished activity's result back to the tab that asked for it. */
	private void deliver(Activity tab, Activity finished) {
		HostShadows.deliverResult(tab, requestCode, finished);
		runFor(200);
	}

	private void show(String name, Activity activity) throws IOException {
		show(name, activity.getWindow().getDecorView());
	}

	private void show(String name, View root) throws IOException {
		System.out.println("== " + name);
		printTexts(root);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(screens, name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   (screen: " + file + ")");
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
