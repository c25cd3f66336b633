/*
 * Runs the communicator's detection, connection, status, touchpad, reconnection and command flows
 * against a StandInTV, once as MB100 and once as MB90 through the parameterized runner. Before
 * each test, setUp takes the TV of this run's kind, initialises the singleton communicator with
 * the test context and registers one Recorder as detection, connection and status listener. Every
 * callback then becomes a text event that the tests wait for with StandIns.await. The helpers find
 * and connect are the shared steps, and detection has to come before connection. tearDown stops
 * detection, closes the touchpad link and ends the connection, so the next test starts without
 * them.
 */
package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.smart.remote.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInTV;

/** The library's jobs on the stand-in TV, once for each TV kind. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LibraryOnStandInTest {

	/**
	 * The name pattern "{0}" makes each run's display name the kind string, and that string is
	 * also the constructor's only argument.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> kinds() {
		return List.of(new Object[] {"MB100"}, new Object[] {"MB90"});
	}

	/**
	 * True only for the exact string "MB90"; any other kind takes the MB100 branch of every
	 * expectation below.
	 */
	private final boolean mb90;
	private final Recorder rec = new Recorder();
	/**
	 * Collects failure statuses and query answers from command callbacks; tests assert that it
	 * stays empty or that it holds exactly the expected answers.
	 */
	private final List<Object> results = new ArrayList<>();
	private StandInTV.Tv tv;
	private VSSuperTVCommunicator com;
	private Context ctx;

	public LibraryOnStandInTest(String kind) {
		mb90 = kind.equals("MB90");
	}

	@Before
	public void setUp() throws Exception {
		// StandIns.setUp prepares both TVs, but only the one matching this run's kind is talked
		// to.
		StandInTV both = StandIns.setUp();
		tv = mb90 ? both.mb90 : both.mb100;
		ctx = StandIns.context();
		com = VSSuperTVCommunicator.getInstance();
		com.init(ctx);
		com.setTVDetectionListener(rec);
		com.addConnectionListener(rec);
		com.addStatusListener(rec);
	}

	@After
	public void tearDown() {
		// Runs after every test, including tests that never connected or opened the touchpad, so
		// each of these calls has to cope with having nothing to stop.
		com.stopDetectTvs(false);
		com.closeTouchPadConnection();
		com.endConnection();
	}

	@Test
	public void detectionListsTheTVWithNameAddressAndMac() {
		TV found = find();
		assertTrue(rec.events.contains("detection started"));
		assertEquals(mb90 ? "MB90" : "MB100", found.getVersion());
		// The MB90 kind reports the TV's name with " Smart TV" appended, while MB100 reports it
		// unchanged.
		assertEquals(mb90 ? tv.name + " Smart TV" : tv.name, found.getName());
		assertEquals(tv.mac, found.getMacAddress());
		assertTrue(com.getFoundTVList().contains(found));
	}

	@Test
	public void connectingCallsEstablishedAndAKeyReachesTheTV() {
		connect();
		new RemoteCommand("BUTTON_VOL_UP") {
			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		// The key goes out asynchronously, so the volume is checked only once the TV has recorded
		// the key; the test expects 26 after one volume-up press on a freshly set up TV.
		StandIns.await(() -> "BUTTON_VOL_UP".equals(tv.lastKey()));
		assertEquals(26, tv.volume());
		assertTrue(results.isEmpty());
	}

	@Test
	public void statusMessagesReachTheListenersAndUpdateTheTV() {
		TV t = connect();
		// The test expects openKeyboard(2) to arrive as OPEN_HTML, both as a listener event and as
		// the TV object's keyboard state.
		tv.openKeyboard(2);
		StandIns.await(() -> rec.events.contains("keyboard OPEN_HTML"));
		assertEquals(TV.KeyboardState.OPEN_HTML, t.getKeyboardStatus());
		tv.openBrowser();
		StandIns.await(() -> rec.events.contains("browser true"));
		assertEquals(TV.OpenBrowserState.OPEN, t.getOpenBrowserState());
		tv.setChannels(Map.of(7, "Yeni"));
		StandIns.await(() -> rec.events.contains("channel list changed"));
		tv.switchOff();
		StandIns.await(() -> rec.events.contains("shut down"));
		assertFalse(t.isOnline());
	}

	@Test
	public void touchpadOpensAndATouchReachesTheTV() {
		connect();
		// The touchpad link is opened only on an established connection, and the touch is sent
		// only after the touchpad callback has fired.
		com.createTouchpadConnection();
		StandIns.await(() -> rec.events.contains("touchpad"));
		new TouchCommand(5, -3, 1) {
			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		StandIns.await(() -> !tv.touches().isEmpty());
		// The first recorded touch must hold the three constructor arguments in their order.
		assertArrayEquals(new int[] {5, -3, 1}, tv.touches().get(0));
	}

	@Test
	public void droppedLinkGivesConnectionProblem() {
		connect();
		tv.dropLink();
		// The problem type differs by kind: a dropped MB90 link is reported as a TCP socket
		// problem, an MB100 link as a status socket problem.
		int type = mb90 ? VSSuperTVCommunicator.PROBLEM_TYPE_TCP_SOCKET : VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET;
		StandIns.await(() -> rec.events.contains("problem " + type));
	}

	@Test
	public void savedTVComesBackAndReconnects() {
		TV found = find();
		found.saveTV(ctx);
		TV back = VSSuperTVCommunicator.getSavedTV(ctx);
		assertEquals(found.getClass(), back.getClass());
		assertEquals(found.getName(), back.getName());
		assertEquals(found.getIpAddress(), back.getIpAddress());
		assertEquals(found.getMacAddress(), back.getMacAddress());
		// The restored TV matches the found one in class, name, IP and MAC, but it starts offline
		// until reconnectToTV runs.
		assertFalse(back.isOnline());
		com.setTV(back);
		com.reconnectToTV();
		// Only a restored apps URL (MB100) or port pair (MB90) reaches the TV.
		StandIns.await(() -> rec.events.contains("established"));
	}

	@Test
	public void commandsReachTheTVAndQueriesComeBackThroughTheParsers() {
		connect();
		new SetVolumeCommand(30) {
			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		new SetChannelCommand("105") {
			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		// Both commands are sent asynchronously; the queries wait for both effects so that their
		// answers reflect volume 30 and channel 105.
		StandIns.await(() -> tv.volume() == 30 && tv.currentChannel() == 105);
		new GetVolumeCommand() {
			@Override
			public void onResponseReady(int volume) {
				results.add("volume " + volume);
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		new GetProgramCommand() {
			@Override
			public void onResponseReady(VSChannelFromTV channel) {
				results.add("program " + channel.getServiceRSN() + " " + channel.getName());
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		new GetActiveChannelListCommand() {
			@Override
			public void onResponseReady(ArrayList<VSChannelFromTV> list) {
				List<String> names = new ArrayList<>();
				for (VSChannelFromTV c : list)
					names.add(c.getServiceRSN() + " " + c.getName());
				results.add("channels " + names);
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		new GetStateCommand() {
			@Override
			public void onResponseReady(TV.TVState state) {
				results.add("state " + state);
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
		// Each of the four queries adds exactly one entry, either its answer or a failure status,
		// so four entries means all have answered. Comparing sets ignores arrival order, and any
		// failure status would make the sets differ.
		StandIns.await(() -> results.size() >= 4);
		List<String> channels = new ArrayList<>();
		// The expected channel text follows the iteration order of tv.channels(), and the string
		// comparison depends on order, so the query must return the channels in that order.
		tv.channels().forEach((rsn, name) -> channels.add(rsn + " " + name));
		Set<Object> expected = Set.of("volume 30", "program 105 TRT Spor", "channels " + channels, "state DEFAULT");
		assertEquals(expected, new HashSet<>(results));
	}

	/** Detects the stand-in TV of this kind through the communicator. */
	private TV find() {
		// Detection runs until the Recorder holds a TV with this run's IP and is then stopped
		// straight away; the TV returned is the one the Recorder stored.
		com.startDetectTVs(3000);
		StandIns.await(() -> rec.found(tv.ip) != null);
		com.stopDetectTvs(false);
		return rec.found(tv.ip);
	}

	/** Detects, selects and connects the TV; waits until the TV holds every link, status included. */
	private TV connect() {
		TV t = find();
		// Counts the TV's connections before connecting; connect returns only after the
		// established event and after that count has risen by two for MB90 or by one for MB100.
		int before = tv.totalConnections();
		com.setTV(t);
		com.startConnection();
		StandIns.await(() -> rec.events.contains("established") && tv.totalConnections() >= before + (mb90 ? 2 : 1));
		return t;
	}

	/** Records every listener call as text, on the UI thread. */
	static final class Recorder implements ConnectionListener, StatusListener, TVDetectionListener {
		/**
		 * Events are kept in arrival order, but tests only check whether an event is present.
		 */
		final List<String> events = new ArrayList<>();
		final List<TV> found = new ArrayList<>();

		/**
		 * Returns the first found TV whose IP equals ip, or null if there is none; ip must not be
		 * null.
		 */
		TV found(String ip) {
			for (TV t : found)
				if (ip.equals(t.getIpAddress()))
					return t;
			return null;
		}

		@Override public void onTvDetectionStarted() { events.add("detection started"); }
		@Override public int onTVFound(TV tv) { found.add(tv); return 0; }
		@Override public void onTvDetectionStopped(boolean notifyUser) { events.add("detection stopped"); }
		@Override public void onConnectionEstablished() { events.add("established"); }
		@Override public void onConnectionProblemOccured(int problemType) { events.add("problem " + problemType); }
		@Override public void onTouchpadConnectionEstablished() { events.add("touchpad"); }
		@Override public void onTVShutDown() { events.add("shut down"); }
		@Override public void onKeyboardStatusReceived(TV.KeyboardState state) { events.add("keyboard " + state); }
		@Override public void onOpenBrowserStateChanged(boolean isOpen) { events.add("browser " + isOpen); }
		@Override public void onPortalStateChanged(boolean isOpen) { events.add("portal " + isOpen); }
		@Override public void onChannelListChanged() { events.add("channel list changed"); }
		@Override public void onRecordingListChanged() { events.add("records changed"); }
		@Override public void onReminderListChanged() { events.add("timers changed"); }
		@Override public void onFollowMeTVStopped() { events.add("follow TV stopped"); }
	}
}
