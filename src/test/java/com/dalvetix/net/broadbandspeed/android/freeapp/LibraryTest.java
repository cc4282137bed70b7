/*
 * Exercises the app's helper classes without launching any screen: SpeedtestApi's validators and
 * JSON readers, its network calls against a live MeasurementServer, SettingsUtils'
 * per-connection-type values, DbAdapter's storage round trip and the speed dials' needle angles.
 * No ServerRule runs here, so each test sets the static fields it relies on itself, such as
 * SpeedtestApi.PRIMARY_API_ADDRESS and the DownloadTest and UploadTest counters. Parsers get
 * malformed input next to good input, which pins down their fallback values: "-", -1, false or a
 * list left as it was.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.MeasurementServer;

/** Job 9: SpeedtestApi's validators and parsers, SettingsUtils and DbAdapter on their own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Init reply shared by the parser tests: three shared download URLs, two upload URLs and one
	 * latency URL. Its userServers array has a full entry, a null second entry and a third entry
	 * with a name but no URLs, so each fallback can be reached by index.
	 */
	private static final String INIT = "{\"status\":\"OK\",\"ip\":\"127.0.0.1\",\"isp\":\"Isp\",\"advert\":1,\"intersitial\":2,"
			+ "\"serverLatency\":\"L\",\"serversDownload\":{\"1\":\"D1\",\"2\":\"D2\",\"3\":\"D3\"},"
			+ "\"serversUpload\":{\"1\":\"U1\",\"2\":\"U2\"},"
			+ "\"userServers\":[{\"name\":\"A\",\"download\":\"AD\",\"upload\":\"AU\",\"latency\":\"AL\"},null,{\"name\":\"C\"}]}";

	@Test
	public void validatorsAcceptOnlyDigits() {
		// isNumericWithLimit accepts leading zeros but not 1000, a decimal point or null;
		// isNumeric refuses a minus sign and the empty string.
		assertTrue(SpeedtestApi.isNumericWithLimit("007"));
		assertFalse(SpeedtestApi.isNumericWithLimit("1000"));
		assertFalse(SpeedtestApi.isNumericWithLimit("1.5"));
		assertFalse(SpeedtestApi.isNumericWithLimit(null));
		assertTrue(SpeedtestApi.isNumeric("12345"));
		assertFalse(SpeedtestApi.isNumeric("-1"));
		assertFalse(SpeedtestApi.isNumeric(""));
		// getTestServerNumeric gives -1 both for a stored "-1" and for text it cannot read,
		// including a digit string too long for an int.
		assertEquals(-1, SpeedtestApi.getTestServerNumeric("-1"));
		assertEquals(2, SpeedtestApi.getTestServerNumeric("2"));
		assertEquals(-1, SpeedtestApi.getTestServerNumeric("two"));
		assertEquals(-1, SpeedtestApi.getTestServerNumeric("99999999999"));
	}

	@Test
	public void serverUrlsComeFromTheSharedListOrTheChosenUserServer() {
		// The second argument indexes the shared list from zero and the third picks a user server,
		// -1 meaning none. Index 5 is past the three entries and yields one of them, so only
		// membership is checked.
		assertEquals("D1", SpeedtestApi.getServerDownload(INIT, 0, -1));
		assertEquals("D3", SpeedtestApi.getServerDownload(INIT, 2, -1));
		assertTrue(Arrays.asList("D1", "D2", "D3").contains(SpeedtestApi.getServerDownload(INIT, 5, -1)));
		assertEquals("U2", SpeedtestApi.getServerUpload(INIT, 1, -1));
		// User server 0 has all three URLs, so they replace the shared ones whatever the index.
		assertEquals("AD", SpeedtestApi.getServerDownload(INIT, 1, 0));
		assertEquals("AU", SpeedtestApi.getServerUpload(INIT, 1, 0));
		assertEquals("AL", SpeedtestApi.getServerLatency(INIT, 0));
		// A null entry, an entry without URLs and an index past the end fall back to the shared list.
		assertEquals("D2", SpeedtestApi.getServerDownload(INIT, 1, 1));
		assertEquals("D2", SpeedtestApi.getServerDownload(INIT, 1, 2));
		assertEquals("L", SpeedtestApi.getServerLatency(INIT, 2));
		assertEquals("U1", SpeedtestApi.getServerUpload(INIT, 0, 9));
		// A reply without the lists, or text that is not JSON, yields "-" instead of throwing.
		assertEquals("-", SpeedtestApi.getServerDownload("{}", 0, -1));
		assertEquals("-", SpeedtestApi.getServerLatency("not json", -1));
	}

	@Test
	public void initDataFieldsAndStatus() {
		assertTrue(SpeedtestApi.isStatusOK(INIT));
		assertFalse(SpeedtestApi.isStatusOK("{\"status\":\"ERROR\"}"));
		assertFalse(SpeedtestApi.isStatusOK("error"));
		assertEquals("Isp", SpeedtestApi.getIsp(INIT));
		assertEquals("127.0.0.1", SpeedtestApi.getIp(INIT));
		// INIT has no org field, so getOrg falls back to "-"; advert is 1 and reads true,
		// intersitial is 2 and reads false.
		assertEquals("-", SpeedtestApi.getOrg(INIT));
		assertTrue(SpeedtestApi.getAds(INIT));
		assertFalse(SpeedtestApi.getInterstitial(INIT));
		assertFalse(SpeedtestApi.getAllAdvert(INIT));
		assertEquals(2, SpeedtestApi.getMaxJSONEntries("[1,2]"));
		assertEquals(-1, SpeedtestApi.getMaxJSONEntries("E1"));

		ArrayList<UserServerItem> servers = new ArrayList<UserServerItem>();
		// The null entry is skipped, so two servers are added, and C gets ID 2, its position in
		// the JSON array rather than in the list.
		assertEquals(2, SpeedtestApi.populateUserServersList(INIT, servers));
		assertEquals("A", servers.get(0).getName());
		assertEquals(2, servers.get(1).getID());
		// With no userServers field nothing is added and the list keeps its two entries.
		assertEquals(0, SpeedtestApi.populateUserServersList("{}", servers));
		assertEquals(2, servers.size());
	}

	@Test
	public void apiCallsAnswerOrFailCleanly() throws Exception {
		MeasurementServer server = new MeasurementServer();
		SpeedtestApi.PRIMARY_API_ADDRESS = server.apiAddress();
		assertEquals("127.0.0.1", SpeedtestApi.getIp(SpeedtestApi.getInitData(SpeedtestApi.PRIMARY_API_ADDRESS)));
		// postResult returns the server's reply body as is, and the server records the posted
		// fields, netType among them.
		String answer = SpeedtestApi.postResult("1", "2", "3", "4", "5", "6", "7", "8", "1", "n", "WIFI", "1.0");
		assertEquals("{\"status\":\"OK\",\"id\":1}", answer);
		assertEquals("WIFI", server.results.get(0).get("netType"));
		assertTrue(SpeedtestApi.checkUrl(server.base() + "/latency"));
		assertFalse(SpeedtestApi.checkUrl(server.brokenAddress()));

		// With both API addresses broken, getInitData returns "error" and postResult the empty
		// string instead of throwing.
		SpeedtestApi.PRIMARY_API_ADDRESS = server.brokenAddress();
		SpeedtestApi.SECONDARY_API_ADDRESS = server.brokenAddress();
		assertEquals("error", SpeedtestApi.getInitData(SpeedtestApi.PRIMARY_API_ADDRESS));
		assertEquals("", SpeedtestApi.postResult("1", "2", "3", "4", "5", "6", "7", "8", "1", "n", "WIFI", "1.0"));
		server.stop();
		assertFalse(SpeedtestApi.checkUrl(server.base() + "/latency"));
	}

	@Test
	public void settingsHaveDefaultsPerConnectionTypeAndStoredValuesWin() {
		Context context = Fixture.app();
		// Rows are connection types 1 to 4; columns are download time in ms, download connections,
		// upload time in ms, upload connections and latency time, as read when nothing is stored.
		int[][] defaults = { { 15000, 4, 10000, 3, 50 }, { 10000, 3, 5000, 2, 30 }, { 5000, 1, 5000, 1, 20 }, { 10000, 6, 10000, 4, 20 } };
		for (int type = 1; type <= 4; type++) {
			int[] expected = defaults[type - 1];
			assertEquals(expected[0], SettingsUtils.getDownloadTime(type, context));
			assertEquals(expected[0] / 1000, SettingsUtils.getDownloadTimeInSeconds(type, context));
			assertEquals(expected[1], SettingsUtils.getDownloadConnections(type, context));
			assertEquals(expected[2], SettingsUtils.getUploadTime(type, context));
			assertEquals(expected[2] / 1000, SettingsUtils.getUploadTimeInSeconds(type, context));
			assertEquals(expected[3], SettingsUtils.getUploadConnections(type, context));
			assertEquals(expected[4], SettingsUtils.getLatencyTime(type, context));
		}
		assertEquals(20, SettingsUtils.getMaxItems(context));
		// Stored values are in seconds under keys ending in _fast for type 2 and _slow for type 3:
		// a stored 7 reads back as 7000 ms and 7 s.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("download_time_value_fast", 7)
				.putInt("upload_connections_value_slow", 5).commit();
		assertEquals(7000, SettingsUtils.getDownloadTime(2, context));
		assertEquals(7, SettingsUtils.getDownloadTimeInSeconds(2, context));
		assertEquals(5, SettingsUtils.getUploadConnections(3, context));
		assertEquals("-1", SettingsUtils.getTestsServer(context));
		assertTrue(SettingsUtils.setTestsServer(context, "3"));
		assertEquals("3", SettingsUtils.getTestsServer(context));
	}

	@Test
	public void databaseStoresOrdersUpdatesAndDeletesResults() {
		DbAdapter dbAdapter = new DbAdapter(Fixture.app()).open();
		// The first row has a fractional download and latency 3001, which is shown as "> 3000".
		long first = dbAdapter.insertData("0", "1536.5", "10", "3001", "1", "2", "3", "4", "5", "2026-01-01 10:00:00", "1", "Net", "127.0.0.1");
		long second = dbAdapter.insertData("9", "20", "30", "40", "1", "2", "3", "4", "5", "2026-01-02 10:00:00", "2", "Net", "127.0.0.2");
		assertEquals(2, dbAdapter.count());

		Cursor cursor = dbAdapter.getAllEntries(DbAdapter.DOWNLOAD_KEY, "DESC");
		ScoresListItem top = dbAdapter.getEntryByPosition(cursor, 0);
		assertEquals(first, top.getID());
		assertEquals(1536.5, top.getDownloadSpeed(), 0);
		assertEquals("> 3000", top.getLatencyString());
		assertEquals(9, dbAdapter.getEntryByPosition(cursor, 1).getIDServer());
		// Positions past the end or below zero give null instead of throwing.
		assertNull(dbAdapter.getEntryByPosition(cursor, 2));
		assertNull(dbAdapter.getEntryByPosition(cursor, -1));
		cursor.close();

		// After the update the second row's 5000 outranks the first, and its latency 3002 is shown
		// as the plain number, unlike 3001.
		assertTrue(dbAdapter.updateData(second, "9", "5000", "30", "3002", "1", "2", "3", "4", "5", "2026-01-02 10:00:00", "2", "Net", "127.0.0.2"));
		cursor = dbAdapter.getAllEntries(DbAdapter.DOWNLOAD_KEY, "DESC");
		assertEquals("3002", dbAdapter.getEntryByPosition(cursor, 0).getLatencyString());
		cursor.close();
		assertTrue(dbAdapter.deleteData(first));
		assertFalse(dbAdapter.deleteData(first));
		assertEquals(1, dbAdapter.count());
		dbAdapter.close();
		// Inserting after close fails with -1 instead of throwing.
		assertEquals(-1, dbAdapter.insertData("0", "1", "1", "1", "1", "1", "1", "1", "1", "t", "1", "n", "ip"));
	}

	@Test
	public void needleAnglesDoublePerBlockAndStopAtTheDialsEnd() {
		// 96000 bytes in one second is 750 kbit/s: two blocks and 238/512 of the third.
		DownloadTest.testDataSize = 96000;
		// The skin dial spends 30 degrees per block and the classic dial 180/7, about 25.714286;
		// the 4.5 tolerance absorbs the time that passes between setting the start time and
		// reading the angle.
		DownloadTest.testStartTime = System.currentTimeMillis() - 1000;
		assertEquals(60 + 238.0 / 512 * 30, DownloadTest.TestMonitor.getSpeedAngle(), 4.5);
		assertEquals(2 * 25.714286 + 238.0 / 512 * 25.714286, DownloadTest.TestMonitor.getSpeedAngleClassic(), 4.5);
		// Two billion bytes in one second is far past the last block, so the classic needle
		// settles near 178 degrees instead of growing with the speed.
		UploadTest.testDataSize = 2000000000;
		UploadTest.testStartTime = System.currentTimeMillis() - 1000;
		UploadTest.prevTimeDifference = 0;
		assertEquals(178, UploadTest.TestMonitor.getSpeedAngleClassic(), 4.01);
		DownloadTest.testDataSize = 0;
		assertEquals(0, DownloadTest.TestMonitor.getSpeedAngle(), 0);
	}
}
