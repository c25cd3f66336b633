package com.welderia.supertvcommunicator;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

class Util {

	private static final String TAG = "Util";

	static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * The trimmed body of a GET, or null on any failure.
	 */
	static String getStringFromURL(String url) {
		return HttpUtilities.sendHTTPGet(url);
	}

	/**
	 * True while the phone is a Wi-Fi hotspot. WifiManager hides isWifiApEnabled, so it is
	 * reached by reflection; a null manager or a failed call gives false.
	 */
	static boolean isTetheringEnabled(WifiManager wifiManager) {
		if (wifiManager == null)
			return false;
		try {
			return (Boolean) wifiManager.getClass().getMethod("isWifiApEnabled").invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The phone's Wi-Fi address, or null when Wi-Fi has none (or init has not run).
	 */
	static InetAddress getIpAddress() {
		WifiManager wifiManager = VSSuperTVCommunicator.wifiManager;
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (info == null || info.getIpAddress() == 0)
			return null;
		// WifiInfo gives the address as an int with the first byte lowest.
		int ip = info.getIpAddress();
		byte[] bytes = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The broadcast address of the network the given address is on, or null (no address, or a
	 * network without broadcast such as loopback).
	 */
	static InetAddress getBroadcast(InetAddress ipAddress) {
		if (ipAddress == null)
			return null;
		try {
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipAddress);
			if (networkInterface == null)
				return null;
			for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
				if (ipAddress.equals(interfaceAddress.getAddress()))
					return interfaceAddress.getBroadcast();
			}
		} catch (Exception e) {
			logd(TAG, "No broadcast address: " + e);
		}
		return null;
	}
}
