/*
 * Checks the rules the library's commands rest on, without a full TV session. It runs both
 * response parsers on the same inputs and checks the Mapper codes, the two command builders, the
 * failure and timeout paths of queries, MB90 channel setting, device descriptions, the demo list,
 * MB100 HTTP bodies, MB90 key order and detection after a short UDP reply. Several tests swap
 * VSSuperTVCommunicator.out for a PrintWriter over a StringWriter through useMB90Writer, so what
 * would go to an MB90 TV can be read back as lines. Robolectric's shadow main looper runs posted
 * callbacks, and timeouts are reached by advancing that looper instead of waiting.
 */
package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.smart.remote.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInTV;

/** Rules the library's jobs rest on: parsers, builders, Mapper, replies and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	/**
	 * Each parser test loops over both entries, so both parsers must give every expected value.
	 */
	private static final GenericTVResponseParser[] PARSERS = {new MB100TVResponseParser(), new MB90TVResponseParser()};
	private final List<Object> results = new ArrayList<>();
	private VSSuperTVCommunicator com;
	private StringWriter written;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		com = VSSuperTVCommunicator.getInstance();
		com.init(StandIns.context());
	}

	@Test
	public void parsersReadChannelListsIncludingEmptyAndAmpersand() {
		for (GenericTVResponseParser p : PARSERS) {
			assertEquals(List.of("1 TRT 1", "2 Show TV"), channels(p.parseGetActiveChannelListResponse(
					"<channel_list><channel rsn='1' channel_name='TRT 1'/><channel rsn='2' channel_name='Show TV'/></channel_list>")));
			// An unescaped ampersand inside an attribute must still parse, keeping "A&B" as the
			// channel name.
			assertEquals(List.of("3 A&B"), channels(p.parseGetActiveChannelListResponse(
					"<channel_list><channel rsn='3' channel_name='A&B'/></channel_list>")));
			// A size line of zero gives an empty list rather than null, while null input gives
			// null.
			assertEquals(List.of(), channels(p.parseGetActiveChannelListResponse("channel_list_size = 0")));
			assertNull(p.parseGetActiveChannelListResponse(null));
		}
	}

	@Test
	public void parsersReadProgramStateAndVolume() {
		for (GenericTVResponseParser p : PARSERS) {
			assertEquals(List.of("5 Fox & Co"), channels(List.of(p.parseGetProgramResponse("<channel rsn='5' channel_name='Fox & Co'/>"))));
			for (TV.TVState s : TV.TVState.values())
				assertEquals(s, p.parseGetStateResponse("<tv_state value='" + s + "'/>"));
			// An unknown state name falls back to DEFAULT, whereas text with no tv_state element
			// gives null.
			assertEquals(TV.TVState.DEFAULT, p.parseGetStateResponse("<tv_state value='KARAOKE'/>"));
			assertNull(p.parseGetStateResponse("VOLUME=3"));
			// Spaces around "=" are dropped, and an empty value gives an empty string rather than
			// null.
			assertEquals("25", p.parseGetVolumeResponse("VOLUME = 25"));
			assertEquals("7", p.parseGetVolumeResponse("VOLUME=7"));
			assertEquals("", p.parseGetVolumeResponse("VOLUME="));
		}
	}

	@Test
	public void unreadableOrMissingRepliesFailWithError() {
		com.setTV(new MB100TV());
		// Replies are handed straight to onTVResponded without any sending: an empty volume, a
		// channel list given to a state query, and null must each end in VS_STATUS_ERROR.
		volumeQuery().onTVResponded("VOLUME=");
		stateQuery().onTVResponded("<channel_list/>");
		volumeQuery().onTVResponded(null);
		// The failure callbacks are posted to the main looper, and idle runs them before results
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(BaseCommand.StatusCode.VS_STATUS_ERROR, BaseCommand.StatusCode.VS_STATUS_ERROR,
				BaseCommand.StatusCode.VS_STATUS_ERROR), results);
	}

	@Test
	public void unansweredQueryTimesOutOnceAndLeavesTheQueue() {
		useMB90Writer(new MB90TV());
		GetStateCommand query = stateQuery();
		query.sendToTV();
		StandIns.await(() -> written.toString().contains("GETINFO TVSTATE"));
		// The sent query stays in the shared waitingCommands queue until it is answered or times
		// out.
		assertEquals(List.of(query), VSSuperTVCommunicator.waitingCommands);
		// Advancing the looper by RESPONSE_TIMEOUT fires the timeout, which gives one TIMEOUT
		// status and removes the query from the queue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ResponsiveCommand.RESPONSE_TIMEOUT));
		assertEquals(List.of(BaseCommand.StatusCode.VS_STATUS_TIMEOUT), results);
		assertTrue(VSSuperTVCommunicator.waitingCommands.isEmpty());
		// A reply that arrives after the timeout must not call back again, so results still hold
		// only the timeout.
		query.onTVResponded("<tv_state value='EPG'/>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(BaseCommand.StatusCode.VS_STATUS_TIMEOUT), results);
	}

	@Test
	public void mapperNumbersButtonsInOrderAndTwinsShareCodes() {
		Mapper m = Mapper.getInstance();
		List<String> twins = List.of("BUTTON_VOL_UP_2", "BUTTON_VOL_DOWN_2", "BUTTON_EXIT_2");
		int code = 0;
		// Codes follow position among the non-twin entries of buttonList, starting at 1: the first
		// such button maps to "1", the next to "2", and so on; the button name is the assertion
		// message.
		for (String name : m.buttonList)
			if (!twins.contains(name))
				assertEquals(name, String.valueOf(++code), m.getValueForMessage(name));
		for (String twin : twins)
			assertEquals(m.getValueForMessage(twin.substring(0, twin.length() - 2)), m.getValueForMessage(twin));
		assertNull(m.getValueForMessage("BUTTON_VOICE"));
		assertNull(m.getValueForMessage("65"));
	}

	@Test
	public void everyButtonALayoutTagsHasAKeyCode() throws Exception {
		// Scans every layout file for android:tag values that start with BUTTON_ and collects each
		// one that has no Mapper code, apart from BUTTON_VOICE. Each entry includes its file name,
		// so a failure lists them all. The path is relative, so the working directory must be the
		// module directory.
		Pattern tag = Pattern.compile("android:tag=\"(BUTTON_\\w+)\"");
		List<String> unmapped = new ArrayList<>();
		try (Stream<Path> files = Files.list(Paths.get("src/main/res/layout"))) {
			for (Path f : files.collect(Collectors.toList())) {
				Matcher mt = tag.matcher(Files.readString(f));
				while (mt.find())
					if (!mt.group(1).equals("BUTTON_VOICE") && Mapper.getInstance().getValueForMessage(mt.group(1)) == null)
						unmapped.add(f.getFileName() + ": " + mt.group(1));
			}
		}
		assertEquals(List.of(), unmapped);
	}

	@Test
	public void buildersMapKeysAndBuildThePinPopupOnMB90Only() {
		String ok = Mapper.getInstance().getValueForMessage("BUTTON_OK");
		assertEquals(ok, new MB90CommandBuilder().buildRemoteCommandBody("BUTTON_OK"));
		// MB90 sends a known button as its bare code and passes an unknown value such as "65"
		// through unchanged; MB100 wraps the code in a key element.
		assertEquals("65", new MB90CommandBuilder().buildRemoteCommandBody("65"));
		assertTrue(new MB100CommandBuilder().buildRemoteCommandBody("BUTTON_OK").contains("<key code=\"" + ok + "\"/>"));
		assertEquals("VERIFICATIONPOPUP 300 \n", new MB90CommandBuilder().buildVerifcationPinPopupBody(300));
		// Only MB90 builds a PIN popup line; the MB100 builder returns null.
		assertNull(new MB100CommandBuilder().buildVerifcationPinPopupBody(300));
	}

	/**
	 * Three rounds, each on a fresh writer. The default MB90TV types "12" as BUTTON_1 then
	 * BUTTON_2; after setSoftwareVersionCode(1370000) the same call sends one SETCHANNEL line;
	 * with state PORTAL the digits are typed again.
	 */
	@Test
	public void mb90SetChannelTypesDigitsWhenTheTVDisallowsIt() {
		Mapper m = Mapper.getInstance();
		MB90TV tv = new MB90TV();
		useMB90Writer(tv);
		setChannel("12");
		StandIns.await(() -> lines().size() == 2);
		assertEquals(List.of(m.getValueForMessage("BUTTON_1"), m.getValueForMessage("BUTTON_2")), lines());

		tv.setSoftwareVersionCode(1370000);
		useMB90Writer(tv);
		setChannel("12");
		StandIns.await(() -> lines().size() == 1);
		assertEquals(List.of("SETCHANNEL 12"), lines());

		tv.setTvState(TV.TVState.PORTAL);
		useMB90Writer(tv);
		setChannel("3");
		StandIns.await(() -> lines().size() == 1);
		assertEquals(List.of(m.getValueForMessage("BUTTON_3")), lines());
	}

	@Test
	public void deviceDescriptionGivesPinKeyQuiAndDialVersion() {
		// Without values set on the TV, the description read from MB100_LOCATION has no
		// verification key, qui false, dial version "1.0" and the served apps URL.
		MB100TV plain = TVDetector.getDeviceDescription(StandInTV.MB100_LOCATION);
		assertNull(plain.getVerificationKey());
		assertFalse(plain.isQui());
		assertEquals("1.0", plain.getDialVersion());
		assertEquals(StandInTV.MB100_APPS_URL, plain.getAppsUrl());
		// Changing the TV's values changes the next description read.
		StandIns.tv.mb100.setVerificationKey("1234");
		StandIns.tv.mb100.setQui(true);
		StandIns.tv.mb100.setDialVersion("2.0");
		MB100TV paired = TVDetector.getDeviceDescription(StandInTV.MB100_LOCATION);
		assertEquals("1234", paired.getVerificationKey());
		assertTrue(paired.isQui());
		assertEquals("2.0", paired.getDialVersion());
	}

	@Test
	public void demoListIsTheServedList() {
		ArrayList<VSChannelFromTV> demo = com.getDemoList();
		assertNotNull(demo);
		assertEquals(List.of("1 TRT 1", "2 Show TV", "3 Star TV", "4 ATV"), channels(demo));
	}

	@Test
	public void mb100RenameAndBrowserURLReachTheTVWithQuotesAmpersandsAndArabic() {
		MB100CommandBuilder b = new MB100CommandBuilder();
		// Posts each body to the MB100 endpoints under "vr/"; apostrophes, ampersands and Arabic
		// text must reach the TV unchanged, which checks the builders' escaping and the encoding
		// of the post.
		String url = StandInTV.MB100_APPS_URL + "vr/";
		HttpUtilities.sendHTTPPost(url + "changechannelinfo", b.buildChangeChannelInfoCommandBody(1, "TRT 1", 1, "Ali's & Co"));
		assertEquals("Ali's & Co", StandIns.tv.mb100.channels().get(1));
		HttpUtilities.sendHTTPPost(url + "changechannelinfo", b.buildChangeChannelInfoCommandBody(2, "Show TV", 2, "قناة"));
		assertEquals("قناة", StandIns.tv.mb100.channels().get(2));
		String page = "http://news.example/search?q=Tom's+Diner&lang=en";
		HttpUtilities.sendHTTPPost(url + "browserseturl", b.buildSetBrowserURLBody(page));
		assertEquals(page, StandIns.tv.mb100.browserUrl());
	}

	@Test
	public void mb90RemoteKeysGoOutInOrderOnOneThread() {
		useMB90Writer(new MB90TV());
		int threads = Thread.activeCount();
		List<String> sent = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			sent.add(Mapper.getInstance().getValueForMessage("BUTTON_" + i % 10));
			new RemoteCommand("BUTTON_" + i % 10) {
				@Override
				public void onFailure(StatusCode status) {
					results.add(status);
				}
			}.sendToTV();
		}
		StandIns.await(() -> lines().size() == 30);
		assertEquals(sent, lines());
		assertTrue(Thread.activeCount() - threads < 5);
	}

	@Test
	public void mb90DetectionGoesOnAfterAShortReply() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putString("detection_address", "127.0.0.4").commit();
		LibraryOnStandInTest.Recorder rec = new LibraryOnStandInTest.Recorder();
		com.setTVDetectionListener(rec);
		try (DatagramSocket tv = new DatagramSocket(new InetSocketAddress("127.0.0.4", 4950))) {
			// receive waits at most 15 seconds, so a probe that never comes fails the test instead
			// of hanging it.
			tv.setSoTimeout(15000);
			com.startDetectTVs(3000);
			DatagramPacket probe = new DatagramPacket(new byte[100], 100);
			tv.receive(probe);
			for (String reply : List.of("vr_tv", "vr_tv_query_rsp 7345 mb90 02:00:7f:00:00:04 7347 0 1 Den 370")) {
				tv.send(new DatagramPacket(reply.getBytes(), reply.length(), probe.getSocketAddress()));
				Thread.sleep(100);
			}
			StandIns.await(() -> rec.found("127.0.0.4") != null);
		} finally {
			// Detection is stopped even when the test fails, so a later test does not inherit it.
			com.stopDetectTvs(false);
		}
	}

	/**
	 * Selects tv and replaces the shared static out, so later MB90 sends write into a fresh
	 * StringWriter; autoflush makes each println reach written at once.
	 */
	private void useMB90Writer(MB90TV tv) {
		com.setTV(tv);
		written = new StringWriter();
		VSSuperTVCommunicator.out = new PrintWriter(written, true);
	}

	/**
	 * Lines are trimmed and blank ones dropped, so trailing spaces such as the one before "\n" do
	 * not affect comparisons.
	 */
	private List<String> lines() {
		return Arrays.stream(written.toString().split("\n")).map(String::trim).filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
	}

	private void setChannel(String rsn) {
		new SetChannelCommand(rsn) {
			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		}.sendToTV();
	}

	private GetVolumeCommand volumeQuery() {
		return new GetVolumeCommand() {
			@Override
			public void onResponseReady(int volume) {
				results.add(volume);
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		};
	}

	private GetStateCommand stateQuery() {
		return new GetStateCommand() {
			@Override
			public void onResponseReady(TV.TVState state) {
				results.add(state);
			}

			@Override
			public void onFailure(StatusCode status) {
				results.add(status);
			}
		};
	}

	/**
	 * Takes Object so parser results need no cast; anything other than a list of VSChannelFromTV
	 * throws ClassCastException.
	 */
	private static List<String> channels(Object list) {
		List<String> out = new ArrayList<>();
		for (Object o : (List<?>) list)
			out.add(((VSChannelFromTV) o).getServiceRSN() + " " + ((VSChannelFromTV) o).getName());
		return out;
	}
}
