/*
 * Drives the results tab over three stored rows that differ in download, upload, ping, first field
 * and IP. Each test launches Main and opens the tab through openResults, which waits for the
 * list's background load, then reads rows from laid-out list children. Order and row limit come
 * from preferences stored before launch, the unit from Main.unit when the tab is reopened. Row
 * actions come from the context menu a tap opens; tap and choose find its items by title rather
 * than position.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the results tab. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	@Rule
	public final Fixture.ServerRule stub = new Fixture.ServerRule();
	private Main main;

	/**
	 * Runs before each launch, so the tab starts with these rows; only the second has 7 as its
	 * first field, and only the third has ping 3001.
	 */
	@Before
	public void storeResults() {
		DbAdapter dbAdapter = new DbAdapter(Fixture.app()).open();
		dbAdapter.insertData("0", "1000", "500", "20", "1", "4", "1", "3", "2", "2026-01-01 10:00:00", "1", "Net", "127.0.0.1");
		dbAdapter.insertData("7", "3000", "1500", "30", "1", "4", "1", "3", "2", "2026-01-02 10:00:00", "2", "Net", "127.0.0.2");
		dbAdapter.insertData("0", "2000", "1024", "3001", "1", "4", "1", "3", "2", "2026-01-03 10:00:00", "3", "Net", "127.0.0.3");
		dbAdapter.close();
	}

	private ListView openResults() {
		main.findViewById(R.id.wynikiMenuBtn).performClick();
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.scoresList);
		// The rows are read off the main thread, so a tab opened again shows its old adapter until then.
		ListAdapter old = list.getAdapter();
		// Waiting for a new adapter and for one child per item means row() finds a laid-out view
		// at every position.
		HostShadows.runUntil(() -> list.getAdapter() != old && list.getChildCount() == list.getAdapter().getCount(), 5000);
		return list;
	}

	private static String row(ListView list, int position) {
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.toptext)).getText() + " " + ((TextView) row.findViewById(R.id.bottomtext)).getText();
	}

	@Test
	public void listsResultsInTheChosenOrderUpToMaxItemsInTheChosenUnit() {
		// Ascending by download with max_items 2 keeps the 1000 and 2000 rows and drops 3000, so
		// the limit applies after sorting; ping 3001 shows as > 3000 ms.
		Fixture.app().getSharedPreferences(Main.MY_PREFS, 0).edit().putString("ord", "download").putString("sort", "ASC")
				.putString("unit", "0").commit();
		PreferenceManager.getDefaultSharedPreferences(Fixture.app()).edit().putInt("max_items", 2).commit();
		main = Fixture.launch(false);
		ListView list = openResults();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Date: 2026-01-01 10:00:00 Download: 1000 kbps | Upload: 500 kbps | Ping: 20 ms", row(list, 0));
		assertEquals("Date: 2026-01-03 10:00:00 Download: 2000 kbps | Upload: 1024 kbps | Ping: > 3000 ms", row(list, 1));

		// Unit 1 shows Mbps: 1000/1024 rounds to 0.98 and 500/1024 to 0.49. The tab is left and
		// reopened so the list is rebuilt with the new unit.
		Main.unit = 1;
		main.findViewById(R.id.startMenuBtn).performClick();
		list = openResults();
		assertEquals("Date: 2026-01-01 10:00:00 Download: 0.98 Mbps | Upload: 0.49 Mbps | Ping: 20 ms", row(list, 0));
	}

	@Test
	public void resultsAreReadOffTheMainThread() throws InterruptedException {
		List<Runnable> background = new ArrayList<Runnable>();
		// The executor keeps each AsyncTask body instead of running it; the last one kept is taken
		// as the results tab's load and run to its end on another thread.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		main = Fixture.launch(false);
		main.findViewById(R.id.wynikiMenuBtn).performClick();
		Thread worker = new Thread(background.get(background.size() - 1));
		worker.start();
		worker.join();
		// Rows deleted before the main thread runs again can show only if they were read before.
		DbAdapter dbAdapter = new DbAdapter(Fixture.app()).open();
		for (ScoresListItem row : Fixture.rows())
			dbAdapter.deleteData(row.getID());
		dbAdapter.close();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.scoresList);
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Taps a row and returns the titles of its context menu. */
	private List<String> tap(ListView list, int position) {
		// A tap opens an AlertDialog whose list holds MenuItems; their titles are collected in
		// menu order.
		list.performItemClick(list.getChildAt(position), position, 0);
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
		return titles;
	}

	private void choose(ListView list, int position, int titleId) {
		int index = tap(list, position).indexOf(main.getString(titleId));
		assertTrue(index >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// Lets the looper run for 200 ms so the chosen action's follow-up work finishes.
		HostShadows.runUntil(() -> false, 200);
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	@Test
	public void contextMenuSharesShowsDeletesAndCopies() {
		main = Fixture.launch(false);
		ListView list = openResults();
		// The first row offers no share item, while the second, whose first field is 7, shares a
		// link ending in that 7 through a chooser.
		assertFalse(tap(list, 0).contains(main.getString(R.string.publikujWynikiTxt)));
		choose(list, 1, R.string.publikujWynikiTxt);
		Intent chooser = shadowOf(main.getCurrentActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.results-share.example/fbmobile/7", link.getStringExtra(Intent.EXTRA_TEXT));

		choose(list, 1, R.string.szczegoloweInformacjeTxt);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertTrue(((TextView) details.findViewById(R.id.testResultsTxt)).getText().toString().contains("IP: 127.0.0.2"));
		details.findViewById(R.id.closeResultsDialogBtn).performClick();
		assertFalse(details.isShowing());

		// Copying the IP and copying the results each fill the clipboard and show a toast; the
		// results text is in Mbps, 3000/1024 rounding to 2.93 and 1500/1024 to 1.46.
		ClipboardManager clipboard = (ClipboardManager) Fixture.app().getSystemService(Context.CLIPBOARD_SERVICE);
		choose(list, 1, R.string.kopiujIpTxt);
		assertEquals("127.0.0.2", clipboard.getText().toString());
		assertEquals(main.getString(R.string.ipSkopiowanyTxt), toast());
		choose(list, 1, R.string.kopiujWynikiTxt);
		assertEquals("Download: 2.93 Mbps | Upload: 1.46 Mbps | Ping: 30 ms", clipboard.getText().toString());
		assertEquals(main.getString(R.string.raportSkopiowanyTxt), toast());

		// Deleting removes the row from the database, and the list is reloaded in the background,
		// hence the wait for two items.
		choose(list, 1, R.string.usunWpisTxt);
		HostShadows.runUntil(() -> list.getAdapter().getCount() == 2, 5000);
		assertEquals(2, Fixture.rows().size());
		assertTrue(row(list, 1).contains("2026-01-01"));
	}
}
