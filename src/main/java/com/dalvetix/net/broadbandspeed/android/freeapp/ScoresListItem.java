/*
 * Holds one stored speed-test result as a mutable value object. The constructor takes every field
 * at once, and plain getters and setters read or replace each field. getLatencyString formats the
 * latency for display. No value is checked, so nulls, zeros and negative numbers are kept exactly
 * as given.
 */
package com.dalvetix.net.broadbandspeed.android.freeapp;

public class ScoresListItem {
	
	/**
	 * Two separate integer identifiers, read through getID and getIDServer; nothing in this class
	 * links one to the other.
	 */
	private int id;
	private int id_server;
	private double downloadSpeed;
	private double uploadSpeed;
	private long latency;
	/**
	 * Durations and connection counts are plain ints; no unit is fixed or converted here, so
	 * callers must agree on one.
	 */
	private int downloadTime;
	private int downloadConnections;
	private int uploadTime;
	private int uploadConnections;
	private int latencyTime;
	/**
	 * Receives the constructor's timestamp argument unchanged; the string is never parsed or
	 * validated.
	 */
	private String time;
	private int testType;
	private String networkName;
	private String hash;
	private String ip;
	 
	/**
	 * Arguments are positional and ip comes before hash, the reverse of the field order above.
	 * Because both are Strings, passing them swapped would compile and silently store each in the
	 * other's field.
	 */
	public ScoresListItem(int id, int id_server, double downloadSpeed, double uploadSpeed, long latency, int downloadTime, int downloadConnections, int uploadTime, int uploadConnections, int latencyTime, String timestamp, int testType, String networkName, String ip, String hash){		
		this.id = id;
		this.id_server = id_server;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.latency = latency;
		this.downloadTime = downloadTime;
		this.downloadConnections = downloadConnections;
		this.uploadTime = uploadTime;
		this.uploadConnections = uploadConnections;
		this.latencyTime = latencyTime;
		this.time = timestamp;
		this.testType = testType;
		this.networkName = networkName;
		this.ip = ip;
		this.hash = hash;
	}

	public double getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(double downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public double getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(double uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public long getLatency() {
		return latency;
	}

	public void setLatency(long latency) {
		this.latency = latency;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getIDServer() {
		return id_server;
	}

	public void setIDServer(int id_server) {
		this.id_server = id_server;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public int getTestType(){
		return testType;
	}
	
	public void setTestType(int testType){
		this.testType = testType;
	}

	public int getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(int downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getDownloadConnections() {
		return downloadConnections;
	}

	public void setDownloadConnections(int downloadConnections) {
		this.downloadConnections = downloadConnections;
	}

	public int getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(int uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getUploadConnections() {
		return uploadConnections;
	}

	public void setUploadConnections(int uploadConnections) {
		this.uploadConnections = uploadConnections;
	}

	public int getLatencyTime() {
		return latencyTime;
	}

	public void setLatencyTime(int latencyTime) {
		this.latencyTime = latencyTime;
	}
	
	/**
	 * Only the exact value 3001 is shown as "> 3000". Any other value, such as 120 or 3002, is
	 * shown as its plain decimal text, "120" or "3002".
	 */
	public String getLatencyString(){
		return (latency == 3001) ? "> 3000" : String.valueOf(latency);
	}
}
