package com.dalvetix.net.broadbandspeed.android.freeapp;

public class UserServerItem {
	

	/**
	 * constructor without arguments. Server ID will be set as -1
	 */
	public UserServerItem() {
		// -1 is the same value getServer* treat as no user server selected.
		id = -1;
		name = "";
	}

	/**
	 * constructor with all arguments
	 * 
	 * @param serverID
	 * @param serverName
	 */
	public UserServerItem(int serverID, String serverName) {
		id = serverID;
		name = serverName;
	}

	// server ID
	private int id;

	// server name
	private String name;

	/**
	 * 
	 * @return ID
	 */
	public int getID() {
		return id;
	}

	/**
	 * set ID value
	 * 
	 * @param value
	 */
	public void setID(int value) {
		id = value;
	}

	/**
	 * get name value
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * set name value
	 * 
	 * @param value
	 */
	public void setName(String value) {
		name = value;
	}
}
