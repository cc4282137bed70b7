/*
 * Runs a timed upload measurement. Each instance runs on its own thread and posts zero-filled form
 * payloads to one host in a loop, growing the payload while requests return quickly, until the
 * configured upload time passes or the shared stop flag is set. All instances share static
 * counters for start time, bytes sent and request-building time. TestMonitor reads these counters
 * to report a speed and a needle angle, and constructing it resets them, which upload() does on
 * entry.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * Upload thread class
 *
 */
public class UploadTest implements Runnable {

	static long testStartTime = 0;
	/**
	 * Bytes counted after each answered request, summed across every running instance under the
	 * class lock.
	 */
	static int testDataSize = 0;
	static volatile boolean globalStopFlag;
	/**
	 * Milliseconds spent building requests, kept out of the measured time by getTimeDifference().
	 */
	static long globalAdditionalTime = 0;
	/**
	 * Raised by each constructor and lowered only in finalize(), so it can stay above the number
	 * of running threads until collection.
	 */
	static int classCount = 0;
	static long prevTimeDifference = 0;

	/**
	 * True from the start of run() until upload() returns.
	 */
	boolean testStatus;
	Context context;
	// test parameters
	String data;
	int testNumber;
	String host;
	// test type
	int testType;

	/**
	 * Clears the shared stop flag, so constructing a new test undoes an earlier setFlag(true); a
	 * null host becomes "-".
	 */
	public UploadTest(String _host, String _data, int _testNumber,
			int _testType, Context argContext) {
		data = _data;
		testStatus = true;
		globalStopFlag = false;
		testNumber = _testNumber;
		if (_host != null) {
			host = _host;
		} else {
			host = "-";
		}
		testType = _testType;
		classCount++;
		this.context = argContext;
	}

	@Override
	protected void finalize() {
		classCount--;
	}

	public void upload() {
		try {
			// packet size
			int packetSize = 4096;
			// Types 1 and 3 map to 4096 and 1024 bytes; any value other than 1, 2 or 3 keeps 4096.
			if (testType == 1) {
				packetSize = 4096;
			} else if (testType == 2) {
				packetSize = 2048;
			} else if (testType == 3) {
				packetSize = 1024;
			}


			// A request answered in under this many milliseconds lets the next packet double.
			long maxTestLength = 1000;

			new TestMonitor();

			// The elapsed time excludes build time, and any ClientProtocolException or IOException
			// ends this thread's loop quietly.
			while (TestMonitor.getTimeDifference() < SettingsUtils
					.getUploadTime(testType, context)
					&& !globalStopFlag) {
				long startCreate = System.currentTimeMillis();

				byte[] temp = new byte[packetSize];
				String tempString = new String(temp);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(host);
				// disable "Expect: 100-continue"
				httppost.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// zero-filled payload of the current packet size
				nameValuePairs.add(new BasicNameValuePair("data", tempString));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				long endCreate = System.currentTimeMillis();
				synchronized (UploadTest.class) {
					globalAdditionalTime += endCreate - startCreate;
				}
				long startTest = System.currentTimeMillis();
				// send request
				httpclient.execute(httppost);
				long endTest = System.currentTimeMillis();
				// each request has a client of its own, closed with its connection once answered
				httpclient.getConnectionManager().shutdown();
				long stepTime = endTest - startTest;
				synchronized (UploadTest.class) {
					testDataSize += packetSize;
				}
				// if request was processed faster that maxTest length, increase
				// test packet
				if (stepTime < maxTestLength && packetSize * 2 < 1048576) {
					// Starting from 4096 the size runs 8192, 16384 and so on up to 524288;
					// doubling that reaches 1048576, which fails the check, so 524288 is the
					// largest packet.
					packetSize *= 2;
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
	}

	@Override
	public void run() {
		testStatus = true;
		upload();
		// Resets the start time only when no instance remains counted.
		if (classCount == 0) {
			testStartTime = 0;
		}
		testStatus = false;
	}

	/**
	 * Measures progress of the running upload test
	 */
	public static class TestMonitor {
		public TestMonitor() {
			// remember system time
			testStartTime = System.currentTimeMillis();
			// reset test counter
			testDataSize = 0;
			// reset globalAdditionalTime
			globalAdditionalTime = 0;
			prevTimeDifference = 0;
		}

		/**
		 * Returns 26.0 × bytes ÷ elapsed seconds ÷ 1024. For example, 8192 bytes over 2000 ms
		 * gives 104.0. It returns 0 once stopped.
		 */
		public static double getSpeed() {
			if (!globalStopFlag) {
				return 26.0 * testDataSize
						/ (getTimeDifference() / 1000.0) / 1024.0;
			} else {
				return 0;
			}
		}

		/**
		 * Get angle of needle
		 * 
		 * @return
		 */
		public static double getSpeedAngle() {
			double speed = 26.0 * testDataSize
					/ (getTimeDifference() / 1000.0) / 1024.0;

			int maxLimit = 238;
			double minAngle = 0.0;
			double base = 2.0;
			double blockAngle = 30.0;
			double firstBlockSpeed = 256;

			double tempAngle = 0;

			double speedRatio = speed / firstBlockSpeed;

			double speedRatioLog = Math.log(speedRatio) / Math.log(base);

			// Up to 256 the angle is linear, reaching 30 degrees at 256; each doubling after that
			// adds one 30-degree block. For 768 the ratio is 3, the ceiling of log2 is 2, and the
			// angle is 60 + 30 × (768 − 512) ÷ 512 = 75. A speed of 0 gives −Infinity here and an
			// angle of 0.
			if (Math.ceil(speedRatioLog) <= 0.0) {
				tempAngle = (speed / firstBlockSpeed) * blockAngle;
			} else {
				tempAngle = Math.ceil(speedRatioLog) * blockAngle
						+ (blockAngle
								* ((speed - firstBlockSpeed
										* Math.pow(base, Math.ceil(speedRatioLog) - 1.0)) / (firstBlockSpeed * Math
										.pow(base, Math.ceil(speedRatioLog) - 1.0))));
			}

			if (tempAngle < minAngle) {
				tempAngle = minAngle;
			}
			if (tempAngle > maxLimit) {
				tempAngle = maxLimit;
			}

			double randomMax = 4.0;
			double randomMin = -1.0 * randomMax;

			Random randomDouble = new Random();

			// The ±4 degree jitter is added after clamping and only above 2 degrees, so the result
			// can pass maxLimit by up to 4.
			double addValue = randomMin
					+ (randomMax - randomMin) * randomDouble.nextDouble();

			if (tempAngle > 2f) {
				tempAngle += addValue;
			}

			return tempAngle;
		}

		/**
		 * Get angle of needle for classic mode
		 * 
		 * @return
		 */
		public static double getSpeedAngleClassic() {
			double speed = 26.0 * testDataSize
					/ (getTimeDifference() / 1000.0) / 1024.0;

			int maxLimit = 178;
			double minAngle = 0.0;
			double base = 2.0;
			// Uses the same curve with a smaller block and a 178 limit.
			double blockAngle = 25.714286;
			double firstBlockSpeed = 256;

			double tempAngle = 0;

			double speedRatio = speed / firstBlockSpeed;

			double speedRatioLog = Math.log(speedRatio) / Math.log(base);

			if (Math.ceil(speedRatioLog) <= 0.0) {
				tempAngle = (speed / firstBlockSpeed) * blockAngle;
			} else {
				tempAngle = Math.ceil(speedRatioLog) * blockAngle
						+ (blockAngle
								* ((speed - firstBlockSpeed
										* Math.pow(base, Math.ceil(speedRatioLog) - 1.0)) / (firstBlockSpeed * Math
										.pow(base, Math.ceil(speedRatioLog) - 1.0))));
			}

			if (tempAngle < minAngle) {
				tempAngle = minAngle;
			}
			if (tempAngle > maxLimit) {
				tempAngle = maxLimit;
			}

			double randomMax = 4.0;
			double randomMin = -1.0 * randomMax;

			Random randomDouble = new Random();

			double addValue = randomMin
					+ (randomMax - randomMin) * randomDouble.nextDouble();

			if (tempAngle > 2f) {
				tempAngle += addValue;
			}

			return tempAngle;
		}

		/**
		 * Get time duration of test
		 * 
		 * @return
		 */
		public static long getTimeDifference() {
			// The build time is divided by classCount + 1 using integer division, so 300 ms with
			// classCount 2 subtracts 100.
			long currentTimeDiff = System.currentTimeMillis() - testStartTime
					- globalAdditionalTime / (classCount + 1);
			// Keeps the value from going backwards between calls. The zero case below becomes 1 so
			// that getSpeed never divides by zero.
			if (currentTimeDiff - prevTimeDifference <= 0) {
				currentTimeDiff = prevTimeDifference;
			}
			prevTimeDifference = currentTimeDiff;
			if (currentTimeDiff == 0)
				currentTimeDiff = 1;
			return currentTimeDiff;
		}

		public static boolean getFlag() {
			return globalStopFlag;
		}

		public static void setFlag(boolean val) {
			globalStopFlag = val;
		}
	}
}
