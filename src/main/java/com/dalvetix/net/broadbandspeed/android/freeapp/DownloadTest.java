package com.dalvetix.net.broadbandspeed.android.freeapp;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class DownloadTest implements Runnable {

	Context context;
	/**
	 * These statics are shared by every DownloadTest, so parallel threads add into one byte total
	 * and one start time.
	 */
	static int testDataSize;
	static long testStartTime;
	static volatile boolean globalStopFlag;
	boolean testStatus;
	int testNumber;
	String host;
	int testType;
	static int classCount = 0;
	
	public DownloadTest(String url, int nr, int type, Context cntx) {
		globalStopFlag = false;
		testStatus = true;
		testNumber = nr;
		if (url != null) {
			host = url;
		} else {
			host = "-";
		}
		testType = type;
		context = cntx;
		//count instances of this class (as it is not singleton)
		classCount++;
	}
	
	@Override
	protected void finalize() {
		//when class is finalized - decrease the value of instance count
		classCount--;
	}
	
	/** Test download speed by downloading a file and measuring its speed. */
	public void download() {
		InputStream in = null;
		try {
			URL u = new URL(host);
			in = u.openStream();
			DataInputStream dis = new DataInputStream(in); 
			int readed = 0;
	        byte[] buffer=new byte[128*1024]; //128KiB

	        // Creating a TestMonitor restarts the shared clock and zeroes the shared byte count.
	        // Every download() call does this.
	        new TestMonitor();
	        
	        // Reading stops at end of stream, when the stop flag is set, or once the elapsed
	        // milliseconds reach the SettingsUtils limit. A read that fails ends the test with
	        // whatever was counted so far.
	        while ( ((readed = dis.read(buffer))>0) && !globalStopFlag && TestMonitor.getTimeDifference() < SettingsUtils.getDownloadTime(testType, context)){ 
	        	synchronized (DownloadTest.class) {
	        		testDataSize+=readed;
	        	}
	        }

		} catch (IOException e) {
			
		} finally {
			// Closing the stream, however the test ended, also lets its connection go.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void run() {
		testStatus = true;
		download();
		// classCount only drops in finalize(), so the start time is cleared only after other
		// instances have been garbage collected.
		if(classCount == 0) {
			testStartTime = 0;
		}
		testStatus = false;
	}
	
	/**
	 * This class provides interface to the external world to be able to get 
	 * current test information.
	 */
	public static class TestMonitor {

		
		public TestMonitor() {
			testStartTime = System.currentTimeMillis();
			testDataSize = 0;
		}

		/** Get current download speed.
		 * @return download speed in kbit/s
		 */
		public static double getSpeed() {
			if(globalStopFlag){return 0;}
			// For example, 1,048,576 bytes in 2000 ms is 8,388,608 bits / 2 s = 4,194,304 bit/s,
			// or 4096 kbit/s.
			double speed = (testDataSize*8.0)/(getTimeDifference()/1000.0);
			speed = speed/1024; // bit/s -> kbit/s
			return speed;
		}
		
		public static double getSpeedAngle() {
			double speed = (testDataSize*8.0)/(getTimeDifference()/1000.0);
			speed = speed/1024; // bit/s -> kbit/s
			double firstBlockSpeed = 256; // speed covered by the first block
			double blockAngle = 30; // angle of one block
			double max = 238; 
			double result = 0;
			// 0–256 kbit/s maps linearly onto 0–30°, and each later 30° block covers a doubling.
			// For 768 kbit/s, exponent = 2 and the angle is 60 + (768−512)/512·30 = 75°. A speed
			// of 0 gives log = −∞, so exponent ≤ 0 and the angle is 0.
			double exponent = Math.ceil(Math.log(speed/firstBlockSpeed)/Math.log(2)); //calculate to which exponent of 2 the number applies
			
			if (exponent<=0){
				result = speed/firstBlockSpeed*blockAngle;
			}
			else{
				result = exponent*blockAngle + (speed-(firstBlockSpeed*Math.pow(2, exponent-1)))/(firstBlockSpeed*Math.pow(2, exponent-1))*blockAngle;
			}
			if(result<0) {result=0;}
			if(result>max) {result=max;}
			
			double r = 4;
			Random rand = new Random();
			// The offset lies in [−4, 4) and is added after clamping, so the result can fall up to
			// 4° outside 0..max.
			double randomNum = -r + (r - -r) * rand.nextDouble();
			if(result>2) {
				result=result+randomNum;
			}
			return result;
		}
		
		public static double getSpeedAngleClassic() {
			double speed = (testDataSize*8.0)/(getTimeDifference()/1000.0);
			speed = speed/1024; // bit/s -> kbit/s
			double firstBlockSpeed = 256; // speed covered by the first block
			double blockAngle = 25.714286; // angle of one block
			double max = 178; 
			double result = 0;
			double exponent = Math.ceil(Math.log(speed/firstBlockSpeed)/Math.log(2)); //calculate to which exponent of 2 the number applies
			
			if (exponent<=0){
				result = speed/firstBlockSpeed*blockAngle;
			}
			else{
				result = exponent*blockAngle + (speed-(firstBlockSpeed*Math.pow(2, exponent-1)))/(firstBlockSpeed*Math.pow(2, exponent-1))*blockAngle;
			}
			if(result<0) {result=0;}
			if(result>max) {result=max;}
			
			double r = 4;
			Random rand = new Random();
			double randomNum = -r + (r - -r) * rand.nextDouble();
			if(result>2) {
				result=result+randomNum;
			}
			return result;
		}
		
		/** Get time passed from the beginning of the test.
		 * @return elapsed time in milliseconds, at least 1
		 */
		public static long getTimeDifference() {
			long val = (System.currentTimeMillis()-testStartTime);
			// The floor of 1 ms keeps getSpeed() and the angle methods from dividing by zero.
			if(val<=0){val=1;}
			return val;
		}

		public static boolean getFlag() {
			return globalStopFlag;
		}
		
		public static void setFlag(boolean val) {
			globalStopFlag = val;
		}
	}
}
