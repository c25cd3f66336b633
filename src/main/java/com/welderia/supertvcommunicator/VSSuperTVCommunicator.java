package com.welderia.supertvcommunicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VSSuperTVCommunicator {
	private final String TAG = "SuperTVCommunicator";

	protected static final String LOCAL_PORT_PREFERENCE_KEY = "localPort";

	protected static final String TOUCHPAD_PORT_PREFERENCE_KEY = "touchpadLocalPort";

	protected static final int CONNECTION_START_TIMEOUT = 5000;

	protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

	protected static VSSuperTVCommunicator instance = null;

	protected static Context context;

	static TVDetectionListener tvDetectionListener;

	protected static ConnectivityManager connManager;

	protected static WifiManager wifiManager;

	protected static NetworkInfo wifiState;

	static GenericCommandBuilder commandBuilder;

	static GenericConnectionHandler connectionHandler;

	static GenericCommandSender commandSender;

	static GenericTVResponseParser responseParser;

	static TV selectedTV;

	protected static Socket socket;

	static PrintWriter out;

	protected static BufferedReader in;

	static VSMessageParser messageParser;

	protected static boolean networkErrorOccured;

	static List<ResponsiveCommand> waitingCommands = new ArrayList<ResponsiveCommand>();

	static List<ConnectionListener> connectionListenerList = new ArrayList<ConnectionListener>();

	static List<StatusListener> statusListenerList = new ArrayList<StatusListener>();

	private volatile TVDetector udpThread;

	/**
	 * One thread sends the remote commands, so commands sent back to back reach the TV in order.
	 */
	private final ExecutorService remoteCommandExecutor = Executors.newSingleThreadExecutor();

	public static final int PROBLEM_TYPE_STATUS_SOCKET = 0;

	public static final int PROBLEM_TYPE_TCP_SOCKET = 1;

	boolean libInitialized = false;

	protected VSSuperTVCommunicator() {
		// Every construction replaces the shared static parser.
		messageParser = new VSMessageParser();
	}

	public static VSSuperTVCommunicator getInstance() {
		if (instance == null) {
			Log.d("VSSuperTVCommunicator", "Creating a new instance");
			instance = new VSSuperTVCommunicator();
		}
		return instance;
	}

	public void init(Context ctx) {
		ArrayList<String> registeredPackages = getRegisteredApplications(ctx);
		String clientPackage = ctx.getPackageName();
		// If the package is not registered, this throws before context and wifiManager are stored.
		libInitialized = isPackageRegistered(registeredPackages, clientPackage);
		
		if (!libInitialized) {
			throw new VSSuperTVCommunicatorNotInitializedException(
					"Application is not registered.");
		}
		
		context = ctx;
		wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	}

	public void addConnectionListener(ConnectionListener connectionListener) {
		// This locks the shared singleton, the same lock used by endConnection and doCleanup for
		// the shared lists.
		synchronized (instance) {
			connectionListenerList.add(connectionListener);
		}
	}

	public void removeConnectionListener(ConnectionListener connectionListener) {
		synchronized (instance) {
			connectionListenerList.remove(connectionListener);
		}
	}

	public void addStatusListener(StatusListener statusListener) {
		synchronized (instance) {
			statusListenerList.add(statusListener);
		}
	}

	public void removeStatusListener(StatusListener statusListener) {
		synchronized (instance) {
			statusListenerList.remove(statusListener);
		}
	}

	/**
	 * This method registers class as a tvDetectionListener in TVDetector.
	 * If a detection is already running, its listener is replaced as well.
	 */
	public void setTVDetectionListener(TVDetectionListener tvDetectionListener) {
		// Stored statically so that detectors started later pick it up.
		VSSuperTVCommunicator.tvDetectionListener = tvDetectionListener;
		if (udpThread != null)
			udpThread.tvDetectorListener = tvDetectionListener;
	}

	/**
	 * This method initializes tv and tv related communication stuff
	 */
	public void setTV(TV tv) {
		// A null tv fails here, before any of the shared state below is changed.
		Log.d(TAG, "setTV " + tv.getClass().getSimpleName());
		selectedTV = tv;
		// All four collaborators come from the same TV, so they always belong to the selected
		// model.
		connectionHandler = tv.getConnectionHandler();
		commandSender = tv.getCommandSender();
		responseParser = tv.getTvResponseParser();
		commandBuilder = tv.getCommandBuilder();
	}

	public void startConnection() {
		// Requires setTV first. An offline TV makes this a silent no-op.
		if (!selectedTV.isOnline()) {
			Log.d(TAG, "TV not online");
			return;
		}
		connectionHandler.startConnection();
	}

	void startResponseHandler() {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new MB90ResponseHandler());
		executorService.shutdown();

	}

	public void endConnection() {
		synchronized (instance) {
			// The MB100 websocket and the MB90 status socket are closed without a problem report.
			MB100ResponseHandler.closeWebSocket();
			MB90ConnectionHandler.closeStatusSocket();
			if (socket != null) {
				// Pending commands are discarded whenever a socket existed, even if closing it
				// fails.
				waitingCommands.clear();
				try {
					Util.logd(TAG, "Closing the socket");
					socket.close();
					// Reached only when close() succeeds; if it throws, socket stays non-null, so
					// a later endConnection tries to close it again.
					socket = null;
					Util.logd(TAG, "The socket is closed");
				} catch (IOException e) {
					Util.logd(TAG,
							"IOException occured during closing sockets");
					e.printStackTrace();
				}

				// After a network error the saved local ports are kept; they are reset to 0 only
				// on a normal close.
				if (!networkErrorOccured) {
					SharedPreferences preference = PreferenceManager
							.getDefaultSharedPreferences(context);
					preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, 0)
							.commit();
					preference.edit()
							.putInt(TOUCHPAD_PORT_PREFERENCE_KEY, 0).commit();
				}
			}
		}
	}

	/**
	 * Removes all listeners and waiting operations
	 */

	public void doCleanup() {
		synchronized (instance) {
			waitingCommands.clear();
			statusListenerList.clear();
			connectionListenerList.clear();
			Log.d(TAG, "Cleanup ended");
		}
	}

	/**
	 * Posts onConnectionEstablished to the connection listeners on the UI thread, under the
	 * communicator lock.
	 */
	static void postConnectionEstablished() {
		getInstance().uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (getInstance()) {
					for (ConnectionListener listener : connectionListenerList) {
						listener.onConnectionEstablished();
					}
				}
			}
		});
	}

	/**
	 * Posts onConnectionProblemOccured(problemType) to the connection listeners on the UI thread.
	 */
	static void postConnectionProblem(final int problemType) {
		getInstance().uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (getInstance()) {
					for (ConnectionListener listener : connectionListenerList) {
						listener.onConnectionProblemOccured(problemType);
					}
				}
			}
		});
	}

	/**
	 * Posts onTouchpadConnectionEstablished to the connection listeners on the UI thread.
	 */
	static void postTouchpadConnectionEstablished() {
		getInstance().uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (getInstance()) {
					for (ConnectionListener listener : connectionListenerList) {
						listener.onTouchpadConnectionEstablished();
					}
				}
			}
		});
	}

	void sendRemoteCommand(BaseCommand baseCommand, String command) {
		remoteCommandExecutor.execute(new RemoteCommandSender(baseCommand, command));
	}

	public void createTouchpadConnection() {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new TouchpadHandler());
		executorService.shutdown();

	}

	public void closeTouchPadConnection() {
		TouchpadHandler.endTouchPadConnection();
	}

	public void reconnectToTV() {
		selectedTV.setOnline(true);
		startConnection();
	}

	public TV getTV() {
		return selectedTV;
	}

	public TV createTVFromResponse(String response, String ipAddress)
			throws IOException {
		return TVDetector.createMB90TVFromResponse(response, ipAddress);
	}

	void saveStatusLocalPort(int port) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, port).commit();
	}

	void saveTouchpadLocalPort(int port) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		preference.edit().putInt(TOUCHPAD_PORT_PREFERENCE_KEY, port).commit();
	}

	/**
	 * @return demo ChannelsArrayList of VSChannelFromTV, or null if the demo
	 *         list could not be fetched
	 */

	public ArrayList<VSChannelFromTV> getDemoList() {
		String demoStr = Util.getStringFromURL(context
				.getString(R.string.demo_channels_url));
		if (demoStr == null)
			return null;
		// Null when the URL fetch returned nothing.
		return messageParser.getActiveChannelList(new StringReader(demoStr));
	}

	/**
	 * this method sends an UDP broadcast and triggers an UDP listener if any
	 * super tv is found in network
	 */
	@SuppressLint("NewApi")
	public void startDetectTVs() {
		
		// The flag is read from the singleton, not from this object.
		if (!getInstance().libInitialized) {
			throw new VSSuperTVCommunicatorNotInitializedException(
					"Library is not initialized.");
		}
		
		Log.d(TAG, "Called startDetectTVs");
		
		// When unreachable, nothing starts and udpThread keeps any earlier detector and its list.
		if (checkReachability()) {
			// A detector still running is stopped first, as stopDetectTvs and getFoundTVList only
			// reach the newest one.
			stopDetectTvs(false);
			udpThread = new TVDetector(tvDetectionListener, context);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(udpThread);
			executorService.shutdown();
		}
	}

	/**
	 * this method sends an UDP broadcast and triggers an UDP listener if any
	 * super tv is found in network
	 * 
	 * @param duration
	 *            udp broadcast time
	 */
	@SuppressLint("NewApi")
	public void startDetectTVs(int duration) {
				
		if (!getInstance().libInitialized) {
			throw new VSSuperTVCommunicatorNotInitializedException(
					"Library is not initialized.");
		}
		
		Log.d(TAG, "Called startDetectTVs");
		
		if (checkReachability()) {
			stopDetectTvs(false);
			udpThread = new TVDetector(tvDetectionListener, context, duration);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(udpThread);
			executorService.shutdown();
		}
	}

	public void stopDetectTvs(boolean callCallback) {
		Log.d(TAG, "called stopDetectTVs");
		if (udpThread != null) {
			// The flag is passed straight to the detector. This does nothing if detection was
			// never started.
			udpThread.stopTVSearch(callCallback);
		}
	}

	/**
	 * this method checks for reachability from context
	 * 
	 * @return true if there is reachability otherwise false
	 * 
	 */
	public boolean checkReachability() {
		// Tethering counts as reachable. If init never stored a context, this also returns true.
		// Otherwise it refreshes the shared connManager and wifiState.
		boolean returnValue = true;
		if (Util.isTetheringEnabled(wifiManager))
			returnValue = true;
		else if (context != null) {
			connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiState = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiState == null || !wifiState.isConnected())
				returnValue = false;
		}
		return returnValue;
	}

	/**
	 * this method gets TV list that is updated from UDP thread Attention: this
	 * method should be called after stopDetectTVs method that is not blocking.
	 * Because when it is called culculating in udp thread may not be finished.
	 * 
	 * @return list of TV objects that was detected
	 */
	public ArrayList<TV> getFoundTVList() {
		// Before any detection has started, this returns an empty list rather than null.
		if (udpThread != null)
			return udpThread.getTVList();
		else
			return new ArrayList<TV>();
	}

	/**
	 * this method returns build version
	 */
	public String getBuildVersion(Context context) {
		// A null context gives a null version.
		String version = null;
		if (context != null) {
			version = context.getResources().getString(
					R.string.super_tv_communicator_version);
		}
		return version;
	}

	private ArrayList<String> getRegisteredApplications(Context ctx) {
		ArrayList<String> licensedApps = null;
		if (ctx != null) {
			String[] temp = ctx.getResources().getStringArray(
					R.array.licenced_packages);
			licensedApps = new ArrayList<String>(Arrays.asList(temp));

		}
		return licensedApps;
	}

	private boolean isPackageRegistered(ArrayList<String> licencedPackages,
			String pckg) {
		for (String licencedPackage : licencedPackages) {
			// This is a prefix match, so a listed "a.b" admits "a.b.c" and also "a.bc".
			if (pckg.startsWith(licencedPackage)) {
				return true;
			}
		}
		return false;
	}

	public static TV getSavedTV(Context ctx) {
		Log.d("getSavedTV", "getSavedTV");
		TV tv = null;
		SharedPreferences myPref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// if the last tv is not even saved before
		if (myPref.getString("tvAddress", "empty").equals(
				"empty")) {
			return null;
		}

		String version = myPref.getString("SAVED_TV_VERSION",
				"noVersion");
		Log.d("getSavedTV", "version = " + version);

		// based on the version of the saved tv we will create a new tv to be
		// returned
		if (version.equalsIgnoreCase("MB90")) {
			tv = new MB90TV();
			((MB90TV) tv).setPort(myPref.getInt("SAVED_TV_PORT", 0));
			((MB90TV) tv).setStatusPort(myPref.getInt(
					"SAVED_TV_STATUS_PORT", 0));
		} else if (version.equalsIgnoreCase("MB97")) {
			tv = new MB97TV();
			((MB97TV) tv).setAppsUrl(myPref.getString(
					"SAVED_TV_APPS_URL", "appsUrl empty"));
		} else if (version.equalsIgnoreCase("MB100")) {
			tv = new MB100TV();
			((MB100TV) tv).setAppsUrl(myPref.getString(
					"SAVED_TV_APPS_URL", "appsUrl empty"));
		} else {
			Log.d("getSavedTV", "Version was not matched");
		}
		// fill up TV info

		if (tv == null) // when version is not matched
			return tv;
		
		tv.setName(myPref.getString("SAVED_TV_NAME", "name empty"));
		tv.setIpAddress(myPref.getString("SAVED_TV_IP_ADDRESS",
				"ip empty"));
		tv.setMacAddress(myPref.getString("tvAddress",
				"empty"));
		// A restored TV always starts offline, so startConnection returns early until
		// reconnectToTV or setOnline(true) is called.
		tv.setOnline(false);
		tv.setAutoConnect(true);
		tv.setIs3DActive(myPref.getBoolean("SAVED_TV_IS_3D_ACTIVE",
				false));
		tv.setSoftwareVersionCode(myPref.getInt(
				"SAVED_TV_SOFTWARE_VERSION_CODE", 0));
		int browserType = myPref.getInt("SAVED_TV_BROWSER_TYPE", 0);
		// Only a stored value of 1 selects OPERA. Any other value, including a missing key (0),
		// gives ACCESS.
		tv.setBrowserType((browserType == 1) ? TV.BrowserType.OPERA
				: TV.BrowserType.ACCESS);
		return tv;
	}

	public boolean isTCPConnectionAvailable() {
		// True when there is no socket or it is not connected.
		return (socket == null || !socket.isConnected());
	}
}
