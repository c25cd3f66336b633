package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.smart.remote.views.TVListAdapter;
import com.welderia.supertvcommunicator.InitializedCommunicator;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.supertvcommunicator.VSSuperTVCommunicatorNotInitializedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.StandInTV;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so activities, dialogs and the
 * main looper run inside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	@After
	public void tearDown() {
		// The communicator is a process-wide singleton, so its detection is stopped here or it
		// would keep running into the next test.
		VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
	}

	@Test
	public void startedAsItsUsersStartItTheAppStopsAtTheLicenceCheck() {
		// With the initialized communicator removed, creating the screen reaches the licence
		// check.
		InitializedCommunicator.uninstall();
		try {
			// setup() runs create, start and resume, so the exception surfaces from this call;
			// reaching the next line means the check did not throw.
			Robolectric.buildActivity(SearchActivity.class).setup();
			fail("the licence check let the app through");
		} catch (VSSuperTVCommunicatorNotInitializedException e) {
			assertEquals("Application is not registered.", e.getMessage());
		}
	}

	// ---- helpers, also used by RemoteBaseTest ----

	/** A search screen that has listed both stand-in TVs. */
	static SearchActivity search() {
		// setup() runs the activity through create, start and resume, which is when it begins
		// detecting TVs.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.tvSearchList);
		// Detection fills the adapter asynchronously, so this blocks until both TVs are listed
		// rather than reading a half-filled list.
		StandIns.await(() -> list.getAdapter().getCount() == 2);
		return activity;
	}

	/** Taps the row of the given TV. */
	static void tap(SearchActivity activity, StandInTV.Tv tv) {
		ListView list = activity.findViewById(R.id.tvSearchList);
		// Every row whose TV has the wanted IP is clicked; if none matches, nothing is clicked and
		// the caller's next dialog lookup finds an older dialog or none.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (tv.ip.equals(((TV) list.getAdapter().getItem(i)).getIpAddress()))
				list.performItemClick(null, i, i);
		// Idling the main looper runs the work the click posted, such as showing the next dialog,
		// before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * which is one of the AlertDialog.BUTTON_* constants; the looper is idled afterwards so
	 * whatever the button handler posts has run before the caller asserts.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drains the started activities; returns one started for the class, or null. */
	static Intent started(Class<?> cls) {
		Intent found = null;
		// The whole queue is drained, keeping the last match, so afterwards it is empty and a
		// second call returns null unless something new was started; intents with no component,
		// such as settings actions, are skipped.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				found = i;
		return found;
	}

	/** Picks a TV without a verification key, answers "same TV next time?" and returns the remote's intent. */
	static Intent pick(StandInTV.Tv tv, int answer) {
		SearchActivity activity = search();
		tap(activity, tv);
		// A TV without a key must go straight to the connect_to_tv question; with a key the latest
		// dialog would be the PIN dialog and the title check fails.
		AlertDialog sameTv = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.connect_to_tv), shadowOf(sameTv).getTitle().toString());
		click(sameTv, answer);
		// Returns null when the answer did not open FullLayoutActivity.
		return started(FullLayoutActivity.class);
	}

	// ---- jobs ----

	@Test
	public void detectionListsBothStandInTVsWithNameAndAddress() {
		SearchActivity activity = search();
		ListView list = activity.findViewById(R.id.tvSearchList);
		StringBuilder rows = new StringBuilder();
		// Only the first two rows are read; their order is not assumed, so each expected "ip=name"
		// pair is searched anywhere in the joined text, e.g. "ip=name ip=name ".
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.bottomtext)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.toptext)).getText()).append(' ');
		}
		// The MB90 name is the query reply's name with " Smart TV" added by the library.
		for (StandInTV.Tv tv : new StandInTV.Tv[] {StandIns.tv.mb100, StandIns.tv.mb90})
			assertTrue(rows.toString(), rows.indexOf(tv.ip + "=" + tv.name) >= 0);
	}

	/** A TV whose MAC address is unknown keeps no later TV off the list; a known MAC is listed once. */
	@Test
	public void tvListTakesOtherTvsAfterOneWithoutMacAddress() {
		// The adapter starts empty, so the count afterwards reflects only the four TVs added
		// below.
		TVListAdapter adapter = new TVListAdapter(new ArrayList<>(), StandIns.context());
		// Four TVs: one with no MAC, two distinct MACs, and a repeat of the last; expecting 3
		// means the MAC-less TV is kept, the distinct one is kept after it and the repeat is
		// dropped.
		for (String mac : new String[] {null, "00:11:22:33:44:55", "00:11:22:33:44:66", "00:11:22:33:44:66"}) {
			TV tv = new MB100TV();
			tv.setMacAddress(mac);
			adapter.add(tv);
		}
		assertEquals(3, adapter.getCount());
	}

	@Test
	public void refreshSearchesAgain() {
		SearchActivity activity = search();
		ListView list = activity.findViewById(R.id.tvSearchList);
		// The old first item is kept by reference so the wait below can tell a rebuilt list from
		// the old one.
		Object first = list.getAdapter().getItem(0);
		activity.findViewById(R.id.refreshButton).performClick();
		// Both rows must differ from the old object, which shows the list was filled again by a
		// new detection, not left as it was.
		StandIns.await(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) != first
				&& list.getAdapter().getItem(1) != first);
		// One "GET /dd.xml" request from the first search plus one from the refresh gives exactly
		// two in the TV's command log.
		assertEquals(2, StandIns.tv.mb100.commands().stream().filter(c -> c.startsWith("GET /dd.xml")).count());
	}

	@Test
	public void pinIsAskedWhenTheTvReportsAKey() {
		StandIns.tv.mb100.setVerificationKey("1234");
		SearchActivity activity = search();
		tap(activity, StandIns.tv.mb100);
		AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.verification), shadowOf(pin).getTitle().toString());
		EditText field = pin.findViewById(R.id.dialogEditText);
		Button pair = pin.getButton(AlertDialog.BUTTON_POSITIVE);
		// The pair button stays disabled while the field is empty.
		assertFalse(pair.isEnabled());

		// Adding one modulo 10000 gives a PIN that is always wrong yet still at most four digits,
		// e.g. 1234 becomes 1235 and 9999 becomes 0.
		field.setText(String.valueOf((StandIns.tv.mb100.pin() + 1) % 10000));
		pair.performClick();
		// A rejected PIN clears the field, shows wrongpin as its hint and disables the button
		// again while the dialog stays open.
		assertEquals("", field.getText().toString());
		assertEquals(activity.getString(R.string.wrongpin), field.getHint().toString());
		assertFalse(pair.isEnabled());
		assertTrue(pin.isShowing());

		field.setText(String.valueOf(StandIns.tv.mb100.pin()));
		pair.performClick();
		// After the right PIN the next dialog is posted to the main looper, so it is idled before
		// checking that the connect question replaced the PIN dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pin.isShowing());
		assertEquals(activity.getString(R.string.connect_to_tv),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The PIN formula's edges: below 1000 gets 1986 added; an unparsable key matches no entry. */
	@Test
	public void pinFormulaEdges() {
		// MAC ends in 2, so the factor is 5: 5 * 100 = 500 -> 2486.
		String[][] cases = {{"100", "500", "2486"}, {"12a4", "1986", null}};
		// Each case holds the key the TV reports, an entry that must be rejected, and the entry
		// that must be accepted, or null when no entry should be.
		for (String[] c : cases) {
			StandIns.tv.mb100.setVerificationKey(c[0]);
			SearchActivity activity = search();
			tap(activity, StandIns.tv.mb100);
			AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
			EditText field = pin.findViewById(R.id.dialogEditText);
			field.setText(c[1]);
			pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(c[0], pin.isShowing());
			if (c[2] != null) {
				field.setText(c[2]);
				pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				assertFalse(c[0], pin.isShowing());
			}
			// Each iteration runs a new search, so detection is stopped here as tearDown would do
			// between tests.
			VSSuperTVCommunicator.getInstance().stopDetectTvs(false);
		}
	}

	@Test
	public void tvWithoutKeyGoesOnAndYesMakesTheNextSearchConnectByItself() {
		Intent remote = pick(StandIns.tv.mb90, AlertDialog.BUTTON_POSITIVE);
		// A TV picked by hand marks the remote's LAST_ACTIVITY as "runFirst".
		assertEquals("runFirst", remote.getStringExtra("LAST_ACTIVITY"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StandIns.context());
		// Answering yes saves auto-connection as on and stores the picked TV's MAC under
		// tvAddress.
		assertTrue(prefs.getBoolean("autoconnection_pref", false));
		assertEquals(StandIns.tv.mb90.mac, prefs.getString("tvAddress", null));

		// A second search screen reads those saved preferences and should connect without any tap.
		Robolectric.buildActivity(SearchActivity.class).setup();
		StandIns.await(() -> {
			Intent auto = started(FullLayoutActivity.class);
			// started() drains the queue on each poll, so the wait ends only when a
			// FullLayoutActivity marked "NotNull" is found, the mark of the automatic path.
			return auto != null && "NotNull".equals(auto.getStringExtra("LAST_ACTIVITY"));
		});
		assertEquals(StandIns.tv.mb90.ip, VSSuperTVCommunicator.getInstance().getTV().getIpAddress());
	}

	@Test
	public void withoutWifiTheWifiDialogShows() {
		// Wi-Fi is reported off before the screen is created, so the screen shows its Wi-Fi dialog
		// instead of searching.
		StandIns.setWifi(false);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.message_wifiError), shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// The settings intent has only an action and no component, which started() would skip, so
		// the activity shadow is read directly.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void demoOpensTheFullRemoteOnTheDemoTv() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		activity.findViewById(R.id.demo).performClick();
		Intent remote = started(FullLayoutActivity.class);
		assertNotNull(remote);
		// The demo button sets a demo-mode TV on the communicator before opening the remote.
		assertTrue(VSSuperTVCommunicator.getInstance().getTV().isInDemoMode());
		FullLayoutActivity full = Robolectric.buildActivity(FullLayoutActivity.class, remote).setup().get();
		// The remote accepts the demo TV: it does not finish and does not send the user back to
		// the search screen.
		assertFalse(full.isFinishing());
		assertNull(started(SearchActivity.class));
	}
}
