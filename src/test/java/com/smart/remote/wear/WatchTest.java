package com.smart.remote.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ElneRix.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.smart.remote.StandIns;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.TV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInTV;

/** The watch program and the phone's ListenerServiceFromWear, through the Play-services stand-in, on the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	/** Every message the phone's service sends to the watch, as a second watch-side listener hears it. */
	private final List<String> toWatch = new CopyOnWriteArrayList<>();

	/**
	 * The list is filled by a listener callback while the test thread reads it, hence the
	 * copy-on-write list.
	 */
	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		// This client stands for the watch; it is connected before its listener is added.
		GoogleApiClient watchSide = new GoogleApiClient.Builder(StandIns.context()).addApi(Wearable.API).build();
		watchSide.connect();
		Wearable.MessageApi.addListener(watchSide, event -> toWatch.add(event.getPath()));
	}

	@Test
	public void connectReachesServiceWhichConnectsToSavedTV() {
		connect(StandIns.tv.mb100, "MultipleConnectionSupported");
		StandIns.await(() -> StandIns.tv.mb100.connectionCount() == 1);
		// The MB100 supports several connections, so the not-supported message must never be sent.
		assertFalse(toWatch.contains("MultipleConnectionNotSupported"));
	}

	@Test
	public void everyPageButtonReachesTVAsKey() {
		MainActivity watch = connect(StandIns.tv.mb90, "MultipleConnectionNotSupported").get();
		ViewPager pager = watch.findViewById(R.id.pager);
		press(watch, R.id.program_up, false, "BUTTON_PROG_UP");
		press(watch, R.id.program_down, false, "BUTTON_PROG_DOWN");
		// Pages are switched without smooth scrolling before pressing buttons that sit on that
		// page.
		pager.setCurrentItem(1, false);
		press(watch, R.id.voice_up, false, "BUTTON_VOL_UP");
		press(watch, R.id.voice_down, false, "BUTTON_VOL_DOWN");
		press(watch, R.id.mute, false, "BUTTON_MUTE");
		pager.setCurrentItem(2, false);
		press(watch, R.id.navigate_up, false, "BUTTON_UP");
		press(watch, R.id.navigate_down, false, "BUTTON_DOWN");
		press(watch, R.id.navigate_left, false, "BUTTON_LEFT");
		press(watch, R.id.navigate_right, false, "BUTTON_RIGHT");
		press(watch, R.id.navigate_ok, false, "BUTTON_OK");
		pager.setCurrentItem(3, false);
		press(watch, R.id.back_button, false, "BUTTON_BACK");
		// A long press on the back button sends EXIT instead of BACK.
		press(watch, R.id.back_button, true, "BUTTON_EXIT");
		press(watch, R.id.portal_button, false, "BUTTON_HOME");
		pager.setCurrentItem(0, false);
		press(watch, R.id.power_on, false, "BUTTON_POWER"); // last: it switches the TV off
		// The whole key log must match in order, which shows each press sent exactly one key.
		assertEquals(Arrays.asList("BUTTON_PROG_UP", "BUTTON_PROG_DOWN", "BUTTON_VOL_UP", "BUTTON_VOL_DOWN",
				"BUTTON_MUTE", "BUTTON_UP", "BUTTON_DOWN", "BUTTON_LEFT", "BUTTON_RIGHT", "BUTTON_OK", "BUTTON_BACK",
				"BUTTON_EXIT", "BUTTON_HOME", "BUTTON_POWER"), StandIns.tv.mb90.keys());
	}

	@Test
	public void noSavedTVShowsItsMessage() {
		// No TV is saved here, so the watch shows the saved-TV message in its dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		String expected = StandIns.context().getString(R.string.watch_command_saved_tv);
		StandIns.await(() -> expected.equals(dialogMessage()));
	}

	@Test
	public void tvSwitchedOffReachesWatchAsConnectionLost() {
		connect(StandIns.tv.mb90, "MultipleConnectionNotSupported");
		// The TV going off must reach the watch both as its dialog message and as a
		// TVConnectionLost message.
		StandIns.tv.mb90.switchOff();
		String expected = StandIns.context().getString(R.string.watch_command_TV_close);
		StandIns.await(() -> expected.equals(dialogMessage()));
		assertTrue(toWatch.contains("TVConnectionLost"));
	}

	@Test
	public void leavingWatchDisconnectsSingleConnectionTV() {
		ActivityController<MainActivity> watch = connect(StandIns.tv.mb90, "MultipleConnectionNotSupported");
		StandIns.await(() -> StandIns.tv.mb90.connectionCount() == 1);
		// Pausing the watch closes the link to a TV that takes only one connection.
		watch.pause();
		StandIns.await(() -> StandIns.tv.mb90.connectionCount() == 0);
	}

	@Test
	public void serviceStartedAgainAfterItsDestroyReportsTheTVOffOnce() throws Exception {
		// A first service instance is created and then destroyed before the TV goes off.
		ServiceController<ListenerServiceFromWear> first = Robolectric.buildService(ListenerServiceFromWear.class).create();
		MainActivity watch = connect(StandIns.tv.mb90, "MultipleConnectionNotSupported").get();
		first.destroy();
		press(watch, R.id.program_up, false, "BUTTON_PROG_UP"); // the link starts the service again
		StandIns.tv.mb90.switchOff();
		StandIns.await(() -> toWatch.contains("TVConnectionLost"));
		// The sleep and the empty wait leave time for a second report to arrive before counting.
		Thread.sleep(500);
		StandIns.await(() -> true);
		// Only one report means the destroyed instance no longer reacts.
		assertEquals(1, Collections.frequency(toWatch, "TVConnectionLost"));
	}

	/** Saves the stand-in TV as the app does after detection, starts the watch and waits for both connection replies. */
	private ActivityController<MainActivity> connect(StandInTV.Tv standIn, String multipleConnectionMessage) {
		TV tv;
		// The saved TV matches the chosen model: the MB90 needs its command and status ports, the
		// MB100 its apps URL.
		if (standIn == StandIns.tv.mb90) {
			MB90TV mb90 = new MB90TV();
			mb90.setPort(StandInTV.MB90_COMMAND_PORT);
			mb90.setStatusPort(StandInTV.MB90_STATUS_PORT);
			tv = mb90;
		} else {
			MB100TV mb100 = new MB100TV();
			mb100.setAppsUrl(StandInTV.MB100_APPS_URL);
			tv = mb100;
		}
		tv.setIpAddress(standIn.ip);
		tv.setMacAddress(standIn.mac);
		tv.setName(standIn.name);
		// The TV is saved before the watch starts, since the service connects to the saved TV.
		tv.saveTV(StandIns.context());
		ActivityController<MainActivity> watch = Robolectric.buildActivity(MainActivity.class).setup();
		// Both the established message and the given multiple-connection message must have arrived
		// before any button is pressed.
		StandIns.await(() -> toWatch.contains("TVConnectionEstablished") && toWatch.contains(multipleConnectionMessage));
		return watch;
	}

	private static void press(MainActivity watch, int id, boolean longPress, String key) {
		// The log size before the click lets the wait tell the new key from older ones.
		int before = StandIns.tv.mb90.keys().size();
		View button = watch.findViewById(id);
		if (longPress)
			button.performLongClick();
		else
			button.performClick();
		// The key is sent asynchronously, so this waits for the log to grow and then checks only
		// the last key.
		StandIns.await(() -> StandIns.tv.mb90.keys().size() > before);
		assertEquals(key, StandIns.tv.mb90.lastKey());
	}

	private static CharSequence dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns the latest dialog's message only while it is showing, else null; the cast
		// assumes it is a ProgressDialog.
		return dialog != null && dialog.isShowing() ? shadowOf((ProgressDialog) dialog).getMessage() : null;
	}
}
