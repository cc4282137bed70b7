package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class LatencyTest implements Runnable {

	Context context;
	static boolean globalStopFlag;
	static long score;
	
	boolean testStatus;
	int testNumber;
	String host;
	int testType;

	public LatencyTest(String url, int type, Context cntx) {
		globalStopFlag = false;
		if (url != null) {
			host = url;
		} else {
			host = "-";
		}
		testStatus = true;
		testType = type;
		context = cntx;
	}

	/** Test latency by connecting to the host.
	 * @return latency time in miliseconds, or -1 when the connection failed
	 */
	public long measureLatency() {
		// Any failure leaves -1, which run() keeps out of the average.
		long timeTook = -1;
		try {
        	URL url = new URL(host);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            ucon.setDoOutput(true);
            // Only connect() is timed. No request body or response is read.
            long timeStart = System.currentTimeMillis();
            ucon.connect();
            timeTook =  (System.currentTimeMillis() - timeStart);
            ucon.disconnect();
		} catch (Exception e) {
			
		}
		return timeTook;
	}
	
	@Override
	public void run() {
		testStatus = true;
		int i = 0;
		int count = SettingsUtils.getLatencyTime(testType, context);
		long sum = 0;
		int connected = 0;
		// Stays -1 when no sample connects, so a failed test reports no latency.
		score = -1;
		
		new TestMonitor();
		
		while(i<count) {
			long timeTook = measureLatency();
			if(timeTook >= 0) {
				sum+=timeTook;
				connected++;
				// This is a running integer mean of the samples that connected: samples of 10 and
				// 15 ms give 25/2 = 12.
				score = sum/connected;
			}
			i++;
			// Progress in percent: with count 4 it goes 25, 50, 75, 100. With count ≤ 0 the loop
			// never runs, so progress stays 0 and score stays -1.
			TestMonitor.setProgress(i*100.0/count);
		}
		
		testStatus = false;
	}

	/**
	 * This class provides interface to the external world to be able to get 
	 * current test information.
	 */
	public static class TestMonitor {

		static double progress;

		public TestMonitor() {
			progress = 0;
		}
		public static double getProgress() {
			return progress;
		}
		
		public static void setProgress(double val) {
			progress = val;
		}
				
		/** Get current ping time -- method made to refresh UI viewmodel 
		 * (to look like ping number is something real)
		 * @return current latency score in miliseconds
		 */
		public static long getPingTemp() {
			
			if(globalStopFlag){return 0;}
			
			Random rand = new Random();

			long ping=0;
			
			if(score>0) {
				// nextInt(2) − 1 is −1 or 0, so the shown value is the score or one less.
				ping = score+rand.nextInt(2)-1;
			}
			
			return ping;
		}
		
		public static long getPing() {
			if(globalStopFlag){return 0;}
			return score;
		}

		public static boolean getFlag() {
			return globalStopFlag;
		}
		
		public static void setFlag(boolean val) {
			globalStopFlag = val;
		}
	}
}
