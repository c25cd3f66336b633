package com.smart.remote.main;

import static com.smart.remote.main.SearchActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInTV;

@RunWith(RobolectricTestRunner.class)
public class RemoteBaseTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	@After
	public void tearDown() {
		VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
	}

	private static StandInTV.Tv mb100() {
		return StandIns.tv.mb100;
	}

	/** The full remote, picked on the search screen and connected to the MB100 stand-in. */
	private static ActivityController<FullLayoutActivity> remote() {
		// The intent the search screen produces when its dialog for this TV is answered with the
		// negative button.
		Intent intent = SearchActivityTest.pick(mb100(), AlertDialog.BUTTON_NEGATIVE);
		ActivityController<FullLayoutActivity> c = Robolectric.buildActivity(FullLayoutActivity.class, intent).setup();
		StandIns.await(() -> mb100().connectionCount() == 1);
		started(Object.class); // forget the popup
		return c;
	}

	private static void assertBackToSearch() {
		// Leaving must close the connection (count 0) and start the search screen.
		StandIns.await(() -> mb100().connectionCount() == 0);
		Intent search = started(SearchActivity.class);
		assertNotNull(search);
		// The default is true, so a missing "auto-connect" extra fails as well as a true one.
		assertFalse(search.getBooleanExtra("auto-connect", true));
	}

	@Test
	public void tabsSwitchBetweenFullGestureAndKeyboard() {
		FullLayoutActivity full = remote().get();
		full.findViewById(R.id.fulllout_button).performClick(); // the current tab: stays
		// Clicking the tab already shown starts nothing.
		assertNull(shadowOf(full).getNextStartedActivity());
		full.findViewById(R.id.gesture_button).performClick();
		Intent gestureIntent = started(GestureActivity.class);
		GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, gestureIntent).setup().get();
		gesture.findViewById(R.id.keyboard_button).performClick();
		Intent keyboardIntent = started(KeyboardActivity.class);
		KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, keyboardIntent).setup().get();
		keyboard.findViewById(R.id.fulllout_button).performClick();
		assertNotNull(started(FullLayoutActivity.class));
		// Going back to the full remote finishes the keyboard screen.
		assertTrue(keyboard.isFinishing());
	}

	@Test
	public void phoneVolumeKeysChangeTheTvVolume() {
		FullLayoutActivity full = remote().get();
		int volume = mb100().volume();
		assertTrue(full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		StandIns.await(() -> mb100().volume() == volume + 1);
		assertTrue(full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		StandIns.await(() -> mb100().volume() == volume);
	}

	@Test
	public void backAndTheTvButtonEndTheConnectionAndReturnToSearch() {
		remote().get().onBackPressed();
		assertBackToSearch();
		// A fresh remote() is needed because the back press above ended the first connection.
		remote().get().findViewById(R.id.tvbutton).performClick();
		assertBackToSearch();
	}

	@Test
	public void connectionProblemShowsItsAlertAndOkReturnsToSearch() {
		FullLayoutActivity full = remote().get();
		mb100().dropLink();
		StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(full.getString(R.string.tvcommunicator_connectionerror_title), shadowOf(alert).getTitle().toString());
		// The alert's positive button must lead back to the search screen.
		SearchActivityTest.click(alert, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(started(SearchActivity.class));
	}

	@Test
	public void tvSwitchedOffReturnsToSearchUnlessDialVersionIs2() {
		remote();
		mb100().switchOff();
		assertBackToSearch();

		// reset() clears the first run's state so the dial version "2.0" applies to a new
		// connection.
		mb100().reset();
		mb100().setDialVersion("2.0");
		remote();
		mb100().switchOff();
		StandIns.await(() -> !VSSuperTVCommunicator.getInstance().getTV().isOnline());
		// The main looper is drained so any reaction the app posts to the switch-off has run
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started(SearchActivity.class));
		// With dial version "2.0" the connection stays open after switch-off and no search screen
		// is started.
		assertEquals(1, mb100().connectionCount());
	}

	@Test
	public void wifiBackWhilePausedReconnects() {
		ActivityController<FullLayoutActivity> c = remote();
		// totalConnections counts every connection ever made, so a higher count later proves a new
		// connection rather than the old one surviving.
		int links = mb100().totalConnections();
		// Paused first, so both the loss and the reconnect happen while the remote is in the
		// background.
		c.pause();
		wifi(false);
		mb100().dropLink();
		StandIns.await(() -> mb100().connectionCount() == 0);
		wifi(true);
		StandIns.await(() -> mb100().connectionCount() == 1);
		assertTrue(mb100().totalConnections() > links);
		StandIns.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // reconnect progress hidden
	}

	private static void wifi(boolean connected) {
		StandIns.setWifi(connected);
		ConnectivityManager cm = (ConnectivityManager) StandIns.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sends the connectivity broadcast with the Wi-Fi network info, then drains the main
		// looper so receivers run before wifi() returns.
		StandIns.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The popup's first-entry rule: on the first resume after "runFirst" only, never first after "NotNull". */
	@Test
	public void popupStartsOnTheFirstResumeAfterRunFirstOnly() {
		VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
		Intent runFirst = new Intent(StandIns.context(), FullLayoutActivity.class).putExtra("LAST_ACTIVITY", "runFirst");
		ActivityController<FullLayoutActivity> c = Robolectric.buildActivity(FullLayoutActivity.class, runFirst).setup();
		assertNotNull(started(PopUpWindowActivity.class));
		// Pausing and resuming the same instance must not start the popup a second time.
		c.pause().resume();
		assertNull(started(PopUpWindowActivity.class));

		Intent notNull = new Intent(StandIns.context(), FullLayoutActivity.class).putExtra("LAST_ACTIVITY", "NotNull");
		// A new instance opened with "NotNull" never starts the popup, even on its first resume.
		Robolectric.buildActivity(FullLayoutActivity.class, notNull).setup();
		assertNull(started(PopUpWindowActivity.class));
	}

	/** The key-code adjustment: the second Exit button sends BUTTON_EXIT. */
	@Test
	public void exit2ButtonSendsExit() {
		FullLayoutActivity full = remote().get();
		// The button is found by its tag under rootView, and the TV must receive BUTTON_EXIT as
		// its last key.
		full.findViewById(R.id.rootView).findViewWithTag("BUTTON_EXIT_2").performClick();
		StandIns.await(() -> "BUTTON_EXIT".equals(mb100().lastKey()));
	}

	/** The connection restored while the problem alert shows: a later problem shows its alert again. */
	@Test
	public void aProblemAfterTheConnectionCameBackShowsItsAlertAgain() {
		remote();
		// Two rounds: the second drop must show the alert again, so restoring the connection has
		// to reset whatever stops a repeat alert.
		for (int i = 0; i < 2; i++) {
			mb100().dropLink();
			StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			VSSuperTVCommunicator.getInstance().reconnectToTV();
			// The alert must close on its own once reconnectToTV has brought the count back to
			// one.
			StandIns.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() && mb100().connectionCount() == 1);
		}
	}
}
