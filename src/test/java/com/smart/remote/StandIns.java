package com.smart.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welderia.supertvcommunicator.InitializedCommunicator;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInTV;
import standin.WebServer;

/**
 * Test-only: starts the stand-in TV and web server once per JVM, and puts each test behind the
 * licence check, with detection pointed at loopback and Wi-Fi connected.
 */
public final class StandIns {
	public static StandInTV tv;
	public static WebServer web;

	public static StandInTV setUp() throws Exception {
		if (tv == null) {
			web = new WebServer();
			web.start();
			tv = new StandInTV();
			tv.start();
		}
		tv.mb100.reset();
		tv.mb90.reset();
		InitializedCommunicator.install();
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("detection_address", "127.0.0.1").commit();
		setWifi(true);
		return tv;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Builds a fake Wi-Fi NetworkInfo whose state follows the flag and hands it to the shadow
		// ConnectivityManager.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Runs the main looper until the condition holds; the stand-ins answer on other threads. */
	public static void await(BooleanSupplier condition) {
		// After 15 seconds the test fails; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs work posted to the UI thread, where the communicator's callbacks are delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Finds the stand-in TV by detection and selects it, as the search screen does. */
	public static TV select(StandInTV.Tv standIn) {
		VSSuperTVCommunicator communicator = VSSuperTVCommunicator.getInstance();
		communicator.init(context());
		List<TV> found = new ArrayList<>();
		communicator.setTVDetectionListener(new TVDetectionListener() {
			public void onTvDetectionStarted() {}
			public int onTVFound(TV t) {
				if (t.getIpAddress().equals(standIn.ip))
					found.add(t);
				return 0;
			}
			public void onTvDetectionStopped(boolean notifyUser) {}
		});
		communicator.startDetectTVs();
		await(() -> !found.isEmpty());
		// Detection is stopped before selecting, and the first match is the one selected.
		communicator.stopDetectTvs(false);
		communicator.setTV(found.get(0));
		return found.get(0);
	}
}
