/*
 * Finds TVs on the local network with two UDP probes: a text query sent to port 4950 at the subnet
 * broadcast address, and an SSDP M-SEARCH for the DIAL service sent to the multicast group on port
 * 1900, with both aimed at the configured detection address instead when that preference is set.
 * run() builds the sockets and packets, then starts three single-thread executors: one resends
 * both probes every five seconds until the probing duration passes, and two block on their sockets
 * reading replies. Each reply from an address not yet in tvList is parsed into a TV, numbered from
 * a shared counter under the tvList lock, and handed to the listener on the main thread. DIAL
 * replies lead to an HTTP fetch of the device description at their LOCATION, whose locale element
 * fills an MB100TV or MB97TV. stopTVSearch closes both sockets, which ends the blocked receives,
 * clears the probing flag and reports the stop on the main thread.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * run() returns once the three executor tasks are started, so results arrive only through the
 * listener, and getTVList shows just what has been found so far.
 */
class TVDetector implements Runnable {
	
	private static final String TAG = "TVDetector";
	
	/**
	 * When false, only the port-4950 probe goes out, though the DIAL listener still waits on its
	 * socket.
	 */
	private final boolean ENABLE_MB100_DETECTION = true;
	
	/**
	 * These names are compared case-insensitively against the third word of a port-4950 reply and
	 * against the tv_version element of a device description.
	 */
	public static final String VERSION_NAME_MB70 = "mb70";
	public static final String VERSION_NAME_MB90 = "mb90";
	public static final String VERSION_NAME_MB100 = "mb100";
	public static final String VERSION_NAME_MB97 = "mb97";
	
	/**
	 * All three callbacks (started, found, stopped) reach this listener through uiThreadHandler,
	 * in the order they were posted.
	 */
	public TVDetectionListener tvDetectorListener;

	private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Both packets are built once per run() and resent unchanged in every probe round.
	 */
	private InetAddress mb90BroadcastIpAddress;
	private DatagramPacket mb90SendPacket, mb100SendPacket;

	private ArrayList<TV> tvList;
	
	private Context context;
	
	/**
	 * Cleared by stopTVSearch; each loop checks it only before a pass, so a listener blocked in
	 * receive ends when its socket is closed, not when this flag changes.
	 */
	private boolean sendingProbes = false;
	/**
	 * The loop sleeps 5000 ms between rounds, so with the default 10000 rounds go out near 0 s and
	 * 5 s; after the second sleep elapsed is usually just over 10000 and the loop breaks.
	 */
	private int probingDuration = 10000;
	
	/**
	 * Changed only inside synchronized(tvList), so ids start at 1 and stay unique across both
	 * listener threads.
	 */
	private int numberOfTVs = 0;
	
	private final String MB90_BROADCAST_PREFIX = "vr_tv";
	private static final int MB90_SERVER_PORT = 4950, MB100_SERVER_PORT = 1900;
	/**
	 * MX 10 lets SSDP responders spread their replies over up to ten seconds, and ST asks only for
	 * the DIAL service, which SEARCH_TARGET checks in each reply.
	 */
	private static final String 
						M_SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 10\r\nST: urn:dial-multiscreen-org:service:dial:1\r\n\r\n",
						SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1",
						HEADER_LOCATION = "LOCATION",
						HEADER_ST = "ST",
						HEADER_APPLICATION_URL = "Application-URL";
	
	/**
	 * Default SharedPreferences key of the detection address. When set, both probes go to that
	 * address instead of the SSDP multicast group and the subnet broadcast.
	 */
	static final String DETECTION_ADDRESS_PREFERENCE_KEY = "detection_address";
	/**
	 * Read afresh on every run(), so a changed preference takes effect on the next search.
	 */
	private String detectionAddress;
	
	/**
	 * Created in run() and closed by stopTVSearch; each socket receives the replies to the probe
	 * it sent.
	 */
	private DatagramSocket mb90Socket = null;
	
	/**
	 * Only DIAL replies containing this status line are parsed.
	 */
	private final String MB100_BROADCAST_PREFIX = "HTTP/1.1 200 OK";
	private DatagramSocket mb100Socket = null;
	
	public TVDetector(TVDetectionListener listener, Context context) {
		this.tvDetectorListener = listener;
		this.context = context;
	}
	
	/**
	 * timeoutInMilliseconds replaces the default probingDuration.
	 */
	public TVDetector(TVDetectionListener tvDetectionListener, Context context, int timeoutInMilliseconds) {
		this(tvDetectionListener, context);
		this.probingDuration = timeoutInMilliseconds;
	}

	@Override
	public void run() {
		// A fresh list per run, so duplicate filtering covers only the current search.
		tvList = new ArrayList<TV>();
		sendingProbes = true;
		Log.d(TAG, "Background operations start");
		try {
			mb90Socket = new DatagramSocket();
			mb90Socket.setBroadcast(true);
			mb100Socket = new DatagramSocket();
			mb100Socket.setBroadcast(true);
		} catch (SocketException e) {
			Log.d(TAG, "SocketException while setting broadcast(true)");
			e.printStackTrace();
		}
		detectionAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(DETECTION_ADDRESS_PREFERENCE_KEY, null);
		try {
			// On a lookup failure the field keeps its previous value, null on a first run, and
			// while it is null the probe loop skips the port-4950 send.
			mb90BroadcastIpAddress = detectionAddress == null ? Util.getBroadcast(Util.getIpAddress()) : InetAddress.getByName(detectionAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Broadcast address for TCP TVs = " + mb90BroadcastIpAddress);
		// Built after the address is resolved, since createMb90Packet reads mb90BroadcastIpAddress
		// and createMb100Packet reads detectionAddress.
		mb90SendPacket = createMb90Packet();
		mb100SendPacket = createMb100Packet();
		// The sockets already exist, so replies arriving before a listener task reaches receive
		// wait in the socket's buffer.
		sendProbes();
		startListening();
		startListeningMB100();
	}
	
	/**
	 * The TV is posted to the main thread, so onTVFound never runs on a listener thread.
	 */
	private void publishProgress(final TV tv) {
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				tvDetectorListener.onTVFound(tv);
			}
		});
	}
	
	private void sendProbes() {
		Log.d(TAG, "sendProbes");
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						tvDetectorListener.onTvDetectionStarted();
					}
				});
				// Elapsed time is measured after each sleep and checked before the next round, so
				// the last round can start at most one check before the limit.
				long startTime = System.currentTimeMillis();
				long elapsedTime = 0;
				while (sendingProbes) {
					Log.d(TAG, "Sending probes inside while");
					if (elapsedTime > probingDuration) {
						Log.d(TAG, "Breaking probe while");
						break;
					}
					try {
						if (ENABLE_MB100_DETECTION) {
							mb100Socket.send(mb100SendPacket);
						}
						if (mb90BroadcastIpAddress != null) {
							mb90Socket.send(mb90SendPacket);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					elapsedTime = System.currentTimeMillis() - startTime;
					Log.d(TAG, "Elapsed time = " + elapsedTime);
				}
				Log.d(TAG, "Ending probes");
				// Also runs after an outside stop ends the loop, so the listener can receive a
				// second onTvDetectionStopped, with false.
				stopTVSearch(false);
			}
		});
		// shutdown lets the queued task run to the end and then releases the executor's thread.
		executorService.shutdown();
	}
	
	private DatagramPacket createMb90Packet() {
		String sentence = "vr_query_tv_version_782";
		byte sendData[] = sentence.getBytes();
		// With a null address the packet has no destination, but the probe loop never sends it in
		// that case.
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, mb90BroadcastIpAddress, MB90_SERVER_PORT);
		return sendPacket;
	}
	
	private DatagramPacket createMb100Packet() {
		String sentence = M_SEARCH;
		byte sendData[] = sentence.getBytes();

		InetAddress HOST_ADDRESS = null;
		try {
			// Defaults to the SSDP multicast group, whose port 1900 matches MB100_SERVER_PORT.
			HOST_ADDRESS = InetAddress.getByName(detectionAddress == null ? "239.255.255.250" : detectionAddress);
		} catch (UnknownHostException e) {
			Log.d(TAG, "Unknown host");
			e.printStackTrace();
		}
		
		DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, HOST_ADDRESS, MB100_SERVER_PORT);
		return sendPacket;
	}
	
	private void startListening() {
		Log.d(TAG, "Listening for TCP-implemented TVs");
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (sendingProbes) {
					Log.d(TAG, "Waiting for response from a TCP-TV");

					try {
						// A new 4096-byte buffer per datagram; a longer datagram is cut to the
						// buffer length.
						byte[] receiveData = new byte[4096];
						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
						
						mb90Socket.receive(receivePacket);

						String ipAddress = receivePacket.getAddress().toString().substring(1);
						// Replies from an address already listed are ignored, including repeats
						// from later probe rounds and TVs the DIAL listener found first.
						if (findByIpAddress(ipAddress) == null) {
							
							// getData returns the whole buffer; trim drops the trailing zero
							// bytes, since they are below the space character.
							String modifiedSentence = new String(receivePacket.getData()).trim();
							Log.d(TAG, "TCP TV response = " + modifiedSentence);
							TV tv = null;
							// Replies whose version word is mb100 or mb97 are left to the DIAL
							// listener.
							if (modifiedSentence.contains(MB90_BROADCAST_PREFIX)
									&& !doesVRQueryResponseBelongToVersion(modifiedSentence, VERSION_NAME_MB100)
									&& !doesVRQueryResponseBelongToVersion(modifiedSentence, VERSION_NAME_MB97)) {
								tv = createMB90TVFromResponse(modifiedSentence, ipAddress);
							} else {
								Log.d(TAG, "The message came from a DIAL-implemented TV. Skipping. " + modifiedSentence);
							}
							if (tv != null) {
								synchronized (tvList) {
									// Counter and list change together under the lock, so ids
									// follow insertion order.
									tv.setTvId(++numberOfTVs);
									tvList.add(tv);
								}
								publishProgress(tv);
							}
						}
					} catch (SocketException e) {
						// Closing the socket in stopTVSearch makes receive throw SocketException,
						// which ends this loop; any other I/O failure also ends it.
						e.printStackTrace();
						break;
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					} catch (RuntimeException e) {
						// A reply too short or with text where a number belongs is skipped, and the
						// listener goes on.
						e.printStackTrace();
					}
				}
			}
		});
		executorService.shutdown();
	}
	
	private void startListeningMB100() {
		Log.d(TAG, "Listening for Dial-implemented TVs");
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (sendingProbes) {
					Log.d(TAG, "Waiting for response from a Dial-TV");

					try {
						byte[] receiveData = new byte[4096];
						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
						
						mb100Socket.receive(receivePacket);

						String ipAddress = receivePacket.getAddress().toString().substring(1);
						if (findByIpAddress(ipAddress) == null) {
							
							String modifiedSentence = new String(receivePacket.getData()).trim();
							Log.d(TAG, "Dial TV response = " + modifiedSentence);
							TV tv = null;
							// Only HTTP 200 replies are parsed; any other SSDP traffic is ignored.
							if (modifiedSentence.contains(MB100_BROADCAST_PREFIX)) {
								// Runs a blocking HTTP fetch on this listener thread, so later
								// replies wait in the socket until it returns.
								tv = createMB100TVFromResponse(modifiedSentence, ipAddress);
							}
							if (tv != null) {
								synchronized (tvList) {
									tv.setTvId(++numberOfTVs);
									tvList.add(tv);
								}
								publishProgress(tv);
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
						break;
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		executorService.shutdown();
	}
	
	public static MB100TV createMB100TVFromResponse(String response, String ipAddress) {
		MB100TV tv = null;
		// Lines end in CRLF; splitting on LF and trimming each line removes the carriage return.
		String tokens[] = response.split("\\n"); 
		String ddLocation = null;
		boolean foundSt = false;
		for (int i = 0; i < tokens.length; i++) {
			String current = tokens[i].trim();
			if (current.startsWith(HEADER_LOCATION)) {
				// Skips the header name, the colon and the following space
				ddLocation = current.substring(HEADER_LOCATION.length() + 2).trim();
			} else if (current.startsWith(HEADER_ST)) {
				// For "ST: urn:dial-multiscreen-org:service:dial:1", skipping four characters
				// leaves the bare URN for the comparison below.
				String value = current.substring(HEADER_ST.length() + 2).trim();
				if (value.equals(SEARCH_TARGET)) {
					foundSt = true;
				}
			}
		}
		// All three checks must pass, and the location must point at the sender, so the
		// description is fetched only from the host that replied.
		if (foundSt && ddLocation != null && isLocationOnResponder(ddLocation, ipAddress)) {
			tv = getDeviceDescription(ddLocation);
			if (tv != null) tv.setIpAddress(ipAddress);
		} else {
			Log.w(TAG, "Malformed response: " + response);
		}
		return tv;
	}
	
	private static boolean isLocationOnResponder(String location, String ipAddress) {
		try {
			URI uri = new URI(location);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null
					|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				return false;
			}
			return InetAddress.getByName(host).equals(InetAddress.getByName(ipAddress));
		} catch (URISyntaxException e) {
			return false;
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	static MB100TV getDeviceDescription(String urlString) {
		MB100TV tv = null;
		DefaultHttpClient httpClient = HttpUtilities.createHttpClient();
		HttpGet httpget = new HttpGet(urlString);
		try {
			HttpResponse response = httpClient.execute(httpget);
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "getDeviceDescription Http status code = " + statusCode);
				// Any status other than 200 leaves the result null.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String appsUrl = null;
					// If the header appears more than once, the last value is used; without it
					// appsUrl stays null.
					Header headerApplicationUrl = response.getLastHeader(HEADER_APPLICATION_URL);
					if (headerApplicationUrl != null) {
						appsUrl = headerApplicationUrl.getValue();
						Log.d(TAG, "appsUrl = " + appsUrl);
					}
					MB100Info info = new MB100Info(appsUrl, EntityUtils.toString(entity).trim());
					tv = convertMB100InfoToTV(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In the finally block, so connections are released whether or not the fetch
			// succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		return tv;
	}
	
	/**
	 * Carries the Application-URL header and the response body from the HTTP fetch to the XML
	 * parse.
	 */
	static class MB100Info {
		private String appsUrl, deviceDescription;

		public MB100Info(String appsUrl, String deviceDescription) {
			this.appsUrl = appsUrl;
			this.deviceDescription = deviceDescription;
		}
	}
	
	private static MB100TV convertMB100InfoToTV(MB100Info info) {
		Log.d(TAG, "dd.xml = " + info.deviceDescription);
		MB100TV tv = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(info.deviceDescription));
			// Moves to the first start tag; require then throws unless it is root, which the catch
			// below turns into a null result.
			parser.nextTag();
			
		    parser.require(XmlPullParser.START_TAG, null, "root");
		    // Ends at the end tag of root; each locale child overwrites tv, so the last one wins.
		    while (parser.next() != XmlPullParser.END_TAG) {
		        if (parser.getEventType() != XmlPullParser.START_TAG) {
		            continue;
		        }
		        String name = parser.getName();
		        // Looks for the locale tag
		        if (name.equals("locale")) {
		            tv = readMB100TV(parser);
		            tv.setAppsUrl(info.appsUrl);
		            tv.setOnline(true);
		        } else {
		            // Other children are skipped whole, nested elements included.
		            skip(parser);
		        }
		    }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tv;
	}
	
	/**
	 * Words are split on single spaces; with at least five words, the third is the version, so
	 * "vr_tv_query_rsp 5000 mb90 x 5001" belongs to mb90.
	 */
	public boolean doesVRQueryResponseBelongToVersion(String vrQueryResponse, String tvVersion) {
		boolean belongs = false;
		try {
			if (vrQueryResponse.substring(0, 15).compareTo("vr_tv_query_rsp") == 0) {
				String[] tvInfoString = vrQueryResponse.split(" ");
				if (tvInfoString.length > 4) {
					String version = tvInfoString[2];
					if (version.equalsIgnoreCase(tvVersion)) {
						belongs = true;
					}
				}
			}
		} catch (Exception e) {
			// If an exception occurs, it is expected that some part of the string does not exist and
			// the substring method fails. Therefore the response is assumed not to belong
		}
		return belongs;
	}
	
	/**
	 * Word layout: 1 port, 3 MAC, 4 status port, 5 3D flag, 6 browser code, 7 up to the
	 * second-to-last the name, and the last word the software version; a non-numeric port throws
	 * NumberFormatException to the caller.
	 */
	public static MB90TV createMB90TVFromResponse(String response, String ipAddress) throws IOException {
		MB90TV tv = null;
		if (response.substring(0, 15).compareTo("vr_tv_query_rsp") == 0) {
			String[] tvInfoString = response.split(" ");
			if (tvInfoString.length > 4) {
				tv = new MB90TV();
				tv.setPort(Integer.parseInt(tvInfoString[1]));
				tv.setMacAddress(tvInfoString[3]);
				tv.setStatusPort(Integer.parseInt(tvInfoString[4]));
				tv.setIpAddress(ipAddress);
				tv.setOnline(true);
				tv.setRawStringResponse(response);
				if (tvInfoString.length > 5) {
					// Only "1" marks 3D as active.
					tv.setIs3DActive(tvInfoString[5].equals("1"));
				}
				if (tvInfoString.length > 6) {
					TV.BrowserType browserType = null;
					// Codes other than 0 and 1 leave the browser type null.
					int browserTypeInt = Integer.parseInt(tvInfoString[6]);
					if (browserTypeInt == 0) {
						browserType = TV.BrowserType.ACCESS;
					} else if (browserTypeInt == 1) {
						browserType = TV.BrowserType.OPERA;
					}
					tv.setBrowserType(browserType);
				}
				// With nine words, ending in "Living_Room 1.2", lastWordIndex is 8, the loop takes
				// only word 7, and the name becomes "Living Room Smart TV".
				if (tvInfoString.length > 8) {
					int lastWordIndex = tvInfoString.length - 1;
					String softwareVersion = tvInfoString[lastWordIndex];
					tv.setSoftwareVersionCode(TV.calculateSoftwareVersionCode(softwareVersion));
					//Expects TV names to start with index 7
					String tvName = ""; 
					// Each word gets a trailing space, so the suffix is appended without adding
					// one.
					for (int i = 7; i < lastWordIndex; i++) {
						tvName += tvInfoString[i];
						tvName += " ";
					}
					if (!tvName.equals("")) {
						tvName = tvName.replace("_", " ");
						tvName = tvName + "Smart TV";
					} else {
						tvName = "Smart TV";
					}
					tv.setName(tvName);
				} else {
					tv.setName("Smart TV");
				}
			}
		} else if (response.substring(0, 23).compareTo("vr_query_tv_version_782") == 0) {
			DatagramSocket clientSocket = new DatagramSocket();

			InetAddress IPAddress = InetAddress.getByName(ipAddress);

			byte[] receiveData = new byte[1024];

			String sentence = "vr_query_tv";
			byte sendData[] = sentence.getBytes();

			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, MB90_SERVER_PORT);

			DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
			
			clientSocket.send(sendPacket);

			clientSocket.receive(receivePacket);

			tv = new MB90TV();
			tv.setName("Smart TV");
			tv.setIpAddress(ipAddress);
			tv.setOnline(true);
			
			String modifiedSentence = new String(receivePacket.getData());
			try {
				// Reads the four characters at indexes 16 to 19 as the port; on failure the TV is
				// still returned without one.
				tv.setPort(Integer.parseInt(modifiedSentence.substring(16, 20))); 
			} catch (Exception e) {
				Log.d(TAG, "Exception Not Suitable TV");
			}
			clientSocket.close();
		}
		
		return tv;
	}
	
	/**
	 * Returns the first TV whose stored IP string equals ipAddress exactly, or null.
	 */
	private TV findByIpAddress(String ipAddress) {
		TV tv = null;
		// Both listener threads add to tvList; the lock keeps this loop from a concurrent add.
		synchronized (tvList) {
			for (TV t: tvList) {
				if (ipAddress.compareTo(t.getIpAddress()) == 0) {
					tv = t;
					break;
				}
			}
		}
		return tv;
	}
	
	/**
	 * Returns the live list that the listener threads add to under its lock; it is null until
	 * run() starts.
	 */
	public ArrayList<TV> getTVList() {
		return tvList;
	}
	
	/**
	 * Synchronized, so the probe thread's timeout call and an outside call don't interleave;
	 * before run() both sockets are null and only the flag and callback take effect.
	 */
	public synchronized void stopTVSearch(final boolean notifyUser) {
		Log.d(TAG, "stopTVSearch");
		if (mb90Socket != null) { 
			mb90Socket.close();
		}
		if (mb100Socket != null) {
			mb100Socket.close();
		}
		sendingProbes = false;
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				tvDetectorListener.onTvDetectionStopped(notifyUser);
			}
		});
	}
	
	/**
	 * Counts depth from the current start tag and leaves the parser on its matching end tag: for
	 * <a><b/></a> depth goes 1, 2, 1, 0 and stops at </a>.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
	
	private static MB100TV readMB100TV(XmlPullParser parser) throws IOException, XmlPullParserException { 
	    MB100TV entry = null;
	    
	    // Expects to start at the locale tag
	    parser.require(XmlPullParser.START_TAG, null, "locale");
	    String name = null;
	    String is3DActive = null;
	    String browserType = null;
	    String tvVersion = null;
	    String softwareVersion = null;
	    String mac = null;
	    String verificationKey = null;
	    String isQui = null;
	    String dialVersion = null;
	    // Ends at the end tag of locale; other children have been consumed up to their own end
	    // tags.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String tagName = parser.getName();
	        if (tagName.equals("name")) {
	            // nextTag moves to the element's end tag so the loop's next() continues after it;
	            // an empty element stops the parser on its end tag directly and leaves the value
	            // null.
	            if (parser.next() == XmlPullParser.TEXT) {
	                name = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("is_3D_active")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                is3DActive = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("browser_type")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                browserType = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("tv_version")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                tvVersion = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("software_version")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                softwareVersion = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("mac")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                mac = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("verification_key")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                verificationKey = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("is_qui")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                isQui = parser.getText().trim();
					parser.nextTag();
	            }
	        } else if (tagName.equals("dial_version")) {
	            if (parser.next() == XmlPullParser.TEXT) {
	                dialVersion = parser.getText().trim();
					parser.nextTag();
	            }
	        } else {
	            skip(parser);
	        }
	    }
	    // tv_version alone picks the class: mb97 in any case gives MB97TV, any other value
	    // MB100TV.
	    if (tvVersion.equalsIgnoreCase(VERSION_NAME_MB97)) {
	    	entry = new MB97TV();
	    } else {
	    	entry = new MB100TV();
	    }
	    entry.setName(name);
	    // A flag counts only when its text is exactly "1"; a missing element gives false.
	    entry.setIs3DActive(is3DActive != null && is3DActive.equals("1"));
	    // Unlike the port-4950 parse, any value other than "1", or none, maps to ACCESS rather
	    // than null.
	    entry.setBrowserType(browserType != null && browserType.equals("1") ? TV.BrowserType.OPERA : TV.BrowserType.ACCESS);
	    entry.setSoftwareVersionCode(TV.calculateSoftwareVersionCodeMB100(softwareVersion));
	    entry.setMacAddress(mac);
	    entry.setVerificationKey(verificationKey);
	    entry.setQui(isQui != null && isQui.equals("1"));
	    // A missing dial_version keeps the TV's default.
	    if (dialVersion != null) {
	    	entry.setDialVersion(dialVersion);
	    }
	    return entry;
	}
}
