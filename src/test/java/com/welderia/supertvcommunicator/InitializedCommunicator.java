package com.welderia.supertvcommunicator;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Test-only: installed as the communicator singleton, it leaves the state a passed licence check
 * leaves (context and Wi-Fi manager stored, libInitialized true). It lies among the tests alone.
 */
public class InitializedCommunicator extends VSSuperTVCommunicator {

	/** Installs a fresh singleton and clears what an earlier test left in the shared state. */
	public static void install() {
		if (instance != null) {
			instance.endConnection();
			instance.doCleanup();
		}
		selectedTV = null;
		socket = null;
		out = null;
		in = null;
		networkErrorOccured = false;
		instance = new InitializedCommunicator();
	}

	/** Leaves the next getInstance() to make the library's own communicator, licence check and all. */
	public static void uninstall() {
		install();
		instance = null;
	}

	@Override
	public void init(Context ctx) {
		context = ctx;
		wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		libInitialized = true;
	}
}
