package com.dalvetix.net.broadbandspeed.android.freeapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speedtest API
 */
public class SpeedtestApi {

	public static String PRIMARY_API_ADDRESS = "https://www.measure-host.example/api/android/";
	public static String SECONDARY_API_ADDRESS = "https://failover.measure-host.example/api/android";

	/**
	 * Validate that a value is a number between 0 and 999
	 * @param stringValue
	 * @return true if value is a number between 0 and 999
	 */
	public static boolean isNumericWithLimit(String stringValue) {
		// Accepts one to three digits only, so "007" passes while "1000", "-1", "" and "1.5" fail;
		// null throws inside the try and yields false.
		boolean validate = false;
		try {
			validate = stringValue.matches("[0-9]{1,3}");
		} catch (Exception e) {

		}
		return validate;
	}

	/**
	 * Validate that a value is a number
	 *
	 * @param stringValue
	 * @return true if value is a number
	 */
	public static boolean isNumeric(String stringValue) {
		// One or more ASCII digits with no sign, so "-1" is rejected here.
		boolean validate = false;
		try {
			validate = stringValue.matches("[0-9]+");
		} catch (Exception e) {

		}
		return validate;
	}

	/**
	 * Send speedtest result data including download, upload and latency.
	 *
	 * @return Returns string containing JSON data.
	 * */
	public static String postResult(String postDownload, String postUpload,
			String postLatency, String postDt, String postDc, String postUt,
			String postUc, String postLt, String postType, String postNetwork,
			String postNetType, String postVersion) {
		// initialize string builder
		StringBuilder stringBuilder = new StringBuilder();
		// create http client
		HttpParams httpParams = new BasicHttpParams();
		// set some timeouts
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		// create post object
		HttpPost httppost = new HttpPost(PRIMARY_API_ADDRESS);
		// disable "Expect: 100-continue"
		httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		// Add your data
		try {
			// Every field is sent as given; the server picks the result type from action
			// "mresult".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "mresult"));
			nameValuePairs.add(new BasicNameValuePair("download", postDownload));
			nameValuePairs.add(new BasicNameValuePair("upload", postUpload));
			nameValuePairs.add(new BasicNameValuePair("latency", postLatency));
			nameValuePairs.add(new BasicNameValuePair("dt", postDt));
			nameValuePairs.add(new BasicNameValuePair("dc", postDc));
			nameValuePairs.add(new BasicNameValuePair("ut", postUt));
			nameValuePairs.add(new BasicNameValuePair("uc", postUc));
			nameValuePairs.add(new BasicNameValuePair("lt", postLt));
			nameValuePairs.add(new BasicNameValuePair("type", postType));
			nameValuePairs.add(new BasicNameValuePair("network", postNetwork));
			nameValuePairs.add(new BasicNameValuePair("netType", postNetType));
			nameValuePairs.add(new BasicNameValuePair("version", postVersion));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200, or a network failure, leaves the builder empty, so
			// callers get "".
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// Lines are appended without separators; a read error mid-body returns the text
				// read so far.
				BufferedReader rd = new BufferedReader(new InputStreamReader(content));
				String line;
				try {
					while ((line = rd.readLine()) != null) {
						stringBuilder.append(line);
					}
				} catch (IOException e) {
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// whatever the answer, release the client and its connection
			httpclient.getConnectionManager().shutdown();
		}
		// Never null: the body, a partial body, or an empty string.
		return stringBuilder.toString();
	}

	/**
	 * Get initial data from API. Cheks for two possible sources
	 * @param host
	 * @return
	 */
	public static String getInitData(String host) {
		// initialize string builder
		StringBuilder stringBuilder = new StringBuilder();
		// create http client
		HttpParams httpParams = new BasicHttpParams();
		// set some timeouts
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		// create post object
		HttpPost httppost = new HttpPost(host);
		// disable "Expect: 100-continue"
		httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		// Add your data
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only the action field is sent; the reply must carry status "OK" to be accepted.
			nameValuePairs.add(new BasicNameValuePair("action", "init"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = rd.readLine()) != null) {
					stringBuilder.append(line);
				}
			} else {
				// Falls back to the secondary address once; a call made with the secondary address
				// does not recurse again.
				if(host != SECONDARY_API_ADDRESS) {
					return getInitData(SECONDARY_API_ADDRESS);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			// A ClientProtocolException is not caught here, but it leaves the body empty, which
			// fails the status check below and falls back there.
			if(host != SECONDARY_API_ADDRESS) {
				return getInitData(SECONDARY_API_ADDRESS);
			}
		} finally {
			// whatever the answer, release the client and its connection
			httpclient.getConnectionManager().shutdown();
		}
		if(isStatusOK(stringBuilder.toString())) {
			return stringBuilder.toString();
		} else {
			// Any reply without status "OK" from the primary also triggers the fallback; the
			// secondary gives "error" instead.
			if(host != SECONDARY_API_ADDRESS) {
				return getInitData(SECONDARY_API_ADDRESS);
			} else {
				 return "error";
			}
		}
	}

	/**
	 * Parse JSON and check if status == OK
	 * @param initData
	 * @return
	 */
	public static boolean isStatusOK(String initData) {
		String val = "-";
		try {
			// Malformed JSON, a missing status or any value other than exactly "OK" all give
			// false.
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("status")) {
				val = jobj.getString("status");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val.equals("OK");
	}

	/**
	 * Get download server URL from API data
	 *
	 * @param initData
	 * @param testNumber
	 * @param userServer
	 * @return Download server URL
	 */
	public static String getServerDownload(String initData, int testNumber,
			int userServer) {
		// Stays "-" when the needed key is absent or parsing fails, so callers must treat "-" as
		// no server.
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			// -1 selects the shared list, whose keys are one-based strings: testNumber 0 reads key
			// "1", testNumber 2 reads key "3".
			if (userServer == -1) {
				if (!jobj.isNull("serversDownload")) {
					JSONObject servers = jobj.getJSONObject("serversDownload");
				if (servers.length() > testNumber) {
					val = servers.getString(String.valueOf(testNumber + 1));
				} else {
					// The fixed seed makes this choice repeatable: for a list of a given size it
					// always returns the same key. With 3 entries and testNumber 5, the key is
					// nextInt(3)+1.
					Random generator = new Random(123314223);
					int value = generator.nextInt(servers.length());
					val = servers.getString(String.valueOf(value + 1));
				}
				}
			} else {
				if (!jobj.isNull("userServers")) {
					JSONArray userServers = jobj.optJSONArray("userServers");
					// An index past the end, a null or non-object entry, or an entry without
					// "download" falls back to the shared list; a missing "userServers" key leaves
					// "-".
					if (userServers.length() <= userServer) {
						val = getServerDownload(initData, testNumber, -1);
					} else {
						JSONObject serverAtIndex = userServers
								.optJSONObject(userServer);
						if (serverAtIndex != null) {
							if (!serverAtIndex.isNull("download")) {
								val = serverAtIndex.getString("download");
							} else {
								val = getServerDownload(initData, testNumber, -1);
							}
						} else {
							val = getServerDownload(initData, testNumber, -1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Check if download server is available
	 *
	 * @param initData
	 * @param testNumber
	 * @param userServer
	 */
	public static String getServerDownloadCheck(String initData,
			int testNumber, int userServer) {
		// Any URL that does not answer with 2xx is replaced by "error".
		String serverUrl = getServerDownload(initData, testNumber, userServer);
		if (!checkUrl(serverUrl)) {
			serverUrl = "error";
		}
		return serverUrl;
	}

	/**
	 * Get upload server URL from API data
	 *
	 * @param initData
	 * @param testNumber
	 * @param userServer
	 * @return Upload server URL
	 */
	public static String getServerUpload(String initData, int testNumber,
			int userServer) {
		// Mirrors getServerDownload with "serversUpload" and "upload"; the fixed seed differs, so
		// it picks keys independently of the download list.
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			if (userServer == -1) {
				if (!jobj.isNull("serversUpload")) {
				JSONObject servers = jobj.getJSONObject("serversUpload");
				if (servers.length() > testNumber) {
					val = servers.getString(String.valueOf(testNumber + 1));
				} else {
					Random generator = new Random(232431245);
					int value = generator.nextInt(servers.length());
					val = servers.getString(String.valueOf(value + 1));
				}
				}
			} else {
				if (!jobj.isNull("userServers")) {
					JSONArray userServers = jobj.optJSONArray("userServers");
					if (userServers.length() <= userServer) {
						val = getServerUpload(initData, testNumber, -1);
					} else {
						JSONObject serverAtIndex = userServers
								.optJSONObject(userServer);
						if (serverAtIndex != null) {
							if (!serverAtIndex.isNull("upload")) {
								val = serverAtIndex.getString("upload");
							} else {
								val = getServerUpload(initData, testNumber, -1);
							}
						} else {
							val = getServerUpload(initData, testNumber, -1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Check if upload server is available
	 *
	 * @param initData
	 * @param testNumber
	 * @param userServer
	 */
	public static String getServerUploadCheck(String initData, int testNumber,
			int userServer) {
		String serverUrl = getServerUpload(initData, testNumber, userServer);
		if (!checkUrl(serverUrl)) {
			serverUrl = "error";
		}
		return serverUrl;
	}

	/**
	 * Get latency server URL from API data
	 *
	 * @param initData
	 * @param userServer
	 * @return Latency server URL
	 */
	public static String getServerLatency(String initData, int userServer) {
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			if (userServer == -1) {
				// Latency uses one shared URL, not a list, so testNumber plays no part.
				if (!jobj.isNull("serverLatency")) {
				val = jobj.getString("serverLatency");
				}
			} else {
				if (!jobj.isNull("userServers")) {
					JSONArray userServers = jobj.optJSONArray("userServers");
					// An out-of-range index, a non-object entry or one without "latency" falls
					// back to the shared URL.
					if (userServers.length() <= userServer) {
						val = getServerLatency(initData, -1);
					} else {
						JSONObject serverAtIndex = userServers
								.optJSONObject(userServer);
						if (serverAtIndex != null) {
							if (!serverAtIndex.isNull("latency")) {
								val = serverAtIndex.getString("latency");
							} else {
								val = getServerLatency(initData, -1);
							}
						} else {
							val = getServerLatency(initData, -1);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Check if latency server is available
	 *
	 * @param initData
	 * @param userServer
	 * @return
	 */
	public static String getServerLatencyCheck(String initData, int userServer) {
		String serverUrl = getServerLatency(initData, userServer);
		if (!checkUrl(serverUrl)) {
			serverUrl = "error";
		}
		return serverUrl;
	}
	/**
	 * Get ISP
	 *
	 * @param initData
	 */
	public static String getIsp(String initData) {
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("isp")) {
				val = jobj.getString("isp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Get org
	 *
	 * @param initData
	 */
	public static String getOrg(String initData) {
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("org")) {
				val = jobj.getString("org");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Get IP
	 *
	 * @param initData
	 */
	public static String getIp(String initData) {
		String val = "-";
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("ip")) {
				val = jobj.getString("ip");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Return how many items is in JSONArray
	 * @param rawJSON
	 * @return
	 */
	public static int getMaxJSONEntries(String rawJSON) {
		// Returns -1 for "E1" or for text that is not a JSON array.
		int retVal = -1;

		try {
			if (!rawJSON.equals("E1")) {
				JSONArray jarr = new JSONArray(rawJSON);
				retVal = jarr.length();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Validate that URL is available
	 *
	 * @param url
	 * @return Status of checked URL
	 */
	public static boolean checkUrl(String url) {
		boolean status = false;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		// The probe is a bodyless POST with the same 3-second limits as the API calls.
		HttpPost httppost = new HttpPost(url);
		// disable "Expect: 100-continue"
		httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        
		try {
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any 2xx counts as available; redirects, errors, timeouts and exceptions all give
			// false.
			if(statusCode >= 200 && statusCode < 300) {
				status = true;
			}
		} catch (Exception e) {
		} finally {
			// whatever the answer, release the client and its connection
			httpclient.getConnectionManager().shutdown();
		}
    return status;
  }
	
	/**
	 * Check if ads should be displayed
	 * @return
	 */
	public static boolean getAds(String initData) {
		int val = -1;
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("advert")) {
				// Only the value 1 enables the feature; a missing key, null, other numbers or bad
				// JSON give false.
				val = jobj.getInt("advert");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val == 1;
	}

	/**
	 * Check if interstitial ad should be displayed
	 *
	 * @return true for displaying, false for not
	 */
	public static boolean getInterstitial(String initData) {
		int val = -1;
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("intersitial")) {
				val = jobj.getInt("intersitial");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val == 1;
	}

	/**
	 * Check if the all-adverts option is enabled
	 *
	 * @return true is enabled, false if disabled
	 */
	public static boolean getAllAdvert(String initData) {
		int val = -1;
		try {
			JSONObject jobj = new JSONObject(initData);
			if (!jobj.isNull("alladvert")) {
				val = jobj.getInt("alladvert");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val == 1;
	}

	/**
	 * Populate list with user servers data received form API.
	 * @param initData
	 * @param dataList
	 * @return number of servers added
	 */
	public static int populateUserServersList(String initData, ArrayList<UserServerItem> dataList) {
		int counter = 0;
        try {
        	JSONObject jobj = new JSONObject(initData);
        	if(!jobj.isNull("userServers")) {
        		// The list is cleared only when "userServers" exists, so otherwise the caller's
        		// items are left as they were.
        		dataList.clear();
        		JSONArray users = jobj.optJSONArray("userServers");
        		for(int i = 0; i < users.length(); i++) {
        			if(!users.isNull(i)) {
        				JSONObject user = users.optJSONObject(i);
						// The ID is the array index, so it matches the index getServer* expects;
						// skipped null entries leave gaps in the IDs. A non-object entry throws
						// here and ends the loop, keeping the items added so far.
						dataList.add(new UserServerItem(i, user.optString("name", "")));
						counter++;
        			}
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
		return counter;
	}

	/**
	 * Return server number ID as integer. In case of error, -1 will be returned.
	 * @param value
	 * @return
	 */
	public static int getTestServerNumeric(String value) {
		int val = -1;
		try {
			// "-1" is let through explicitly because isNumeric rejects the sign; digit strings too
			// large for an int throw and give -1.
			if (isNumeric(value) || value.equals("-1")) {
				val = Integer.valueOf(value);
			}
		} catch (NumberFormatException e) {
			// error
		}
		return val;
	}
}
