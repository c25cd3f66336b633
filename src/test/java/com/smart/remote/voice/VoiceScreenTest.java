package com.smart.remote.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.SetVolumeCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInTV;

/** The voice screen on the stand-in TVs: recognizer results in, keys and speech out. */
@RunWith(RobolectricTestRunner.class)
public class VoiceScreenTest {
	private StandInTV.Tv tv;
	private VoiceRecognitionDisabledActivity screen;
	/**
	 * Size of the spoken list when say() last ran; heard() returns only what was spoken after it.
	 */
	private int spokenBefore;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		// Every media source gets zero-length info, so the shadow player can load and finish the
		// screen's raw sounds without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putBoolean("first_time", false).commit();
	}

	/** Finds the TV, sets it and starts the screen as SearchActivity does; waits for the "connecting" dialog to close. */
	private ActivityController<VoiceRecognitionDisabledActivity> open(StandInTV.Tv standIn) {
		tv = standIn;
		StandIns.select(standIn);
		ActivityController<VoiceRecognitionDisabledActivity> controller = Robolectric.buildActivity(VoiceRecognitionDisabledActivity.class).setup();
		screen = controller.get();
		// The latest dialog right after setup must be the ProgressDialog the screen shows while
		// connecting.
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting instanceof ProgressDialog);
		// The dialog closing marks the connection as done, so tests can speak to the screen once
		// this returns.
		StandIns.await(() -> !connecting.isShowing());
		return controller;
	}

	/** Taps the speak button and hands the phrases back as the recognizer does. */
	private void say(String... phrases) {
		spokenBefore = spoken().size();
		ShadowActivity shadow = shadowOf(screen);
		// The speak button is taken as the first child of the screen's root layout, so this
		// depends on the layout's child order.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(0).performClick();
		// The recognizer is started asynchronously after the click, so the test waits until it
		// appears.
		StandIns.await(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent recognizer = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		// RESULT_OK with the phrases in EXTRA_RESULTS is handed to the screen's onActivityResult,
		// as the recognizer would do.
		shadow.receiveResult(recognizer, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases))));
	}

	private List<String> spoken() {
		return shadowOf(screen.tts).getSpokenTextList();
	}

	/** What the screen spoke for the last phrase. */
	private List<String> heard() {
		// Returns as soon as anything new has been spoken; if nothing new is spoken the wait does
		// not end with a result.
		StandIns.await(() -> spoken().size() > spokenBefore);
		return spoken().subList(spokenBefore, spoken().size());
	}

	private static void setVolume(int volume) {
		// The volume is set straight through the library, not through the screen, and a failed
		// command is ignored.
		new SetVolumeCommand(volume) {
			public void onFailure(BaseCommand.StatusCode statusCode) {}
		}.sendToTV();
	}

	@Test
	public void openingFetchesChannelsVolumeAndProgramOnBothModels() throws Exception {
		for (StandInTV.Tv model : new StandInTV.Tv[] {StandIns.tv.mb100, StandIns.tv.mb90}) {
			StandIns.setUp();
			model.setChannels(Map.of(7, "tv8"));
			open(model);
			StandIns.await(() -> screen.handleVolume == 25 && screen.handleChannelIndex == 7);
			// Exactly one connection is made per opening.
			assertEquals(1, model.connectionCount());
			assertEquals(1, screen.TVChannelList.size());
			// The channel list shows "TV 8" for the TV's name "tv8", while handleChannelName keeps
			// the raw name.
			assertEquals("TV 8", screen.TVChannelList.get(0).getName());
			assertEquals("tv8", screen.handleChannelName);
			// A failed speech engine start is simulated, after which the screen speaks this
			// fallback message.
			shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
			assertEquals("speech output is not available", shadowOf(screen.tts).getLastSpokenText());
		}
	}

	@Test
	public void volumeMovesByFiveAndRefusesPastTheEnds() {
		open(StandIns.tv.mb100);
		say("volume up");
		// Steps are five: 25 goes to 30; the screen first repeats the phrase, then says the new
		// volume.
		assertEquals(List.of("volume up", "volume is now 30"), heard());
		StandIns.await(() -> tv.volume() == 30);
		say("quieter");
		assertEquals(List.of("quieter", "volume is now 25"), heard());
		StandIns.await(() -> tv.volume() == 25);
		setVolume(100);
		StandIns.await(() -> tv.volume() == 100);
		say("louder");
		// At 100 the step up is refused and only the refusal is spoken.
		assertEquals(List.of("the volume is already at maximum"), heard());
		setVolume(0);
		StandIns.await(() -> tv.volume() == 0);
		say("volume down");
		assertEquals(List.of("the volume is already at zero"), heard());
	}

	@Test
	public void channelByNumberOrByName() {
		open(StandIns.tv.mb100);
		say("channel 3");
		// A channel number opens that channel and then speaks its name.
		assertEquals(List.of("channel 3 opened", "Star TV"), heard());
		StandIns.await(() -> tv.currentChannel() == 3);
		say("channel 42");
		// A number not in the channel list is refused without changing the channel.
		assertEquals(List.of("there is no channel 42 in the list"), heard());
		say("kanal d");
		// A phrase matching a channel name opens that channel.
		assertEquals(List.of("channel 5 opened", "Kanal D"), heard());
		StandIns.await(() -> tv.currentChannel() == 5);
		say("Fox");
		assertEquals(List.of("channel 8 opened"), heard());
		StandIns.await(() -> tv.currentChannel() == 8);
	}

	@Test
	public void sourceSendsTheSourceKeyAndTheDigit() {
		open(StandIns.tv.mb90);
		// On this model a source number is sent as the source key followed by the digit key.
		say("source 3");
		assertEquals(List.of("source 3 selected"), heard());
		StandIns.await(() -> tv.keys().size() == 2);
		assertEquals(List.of("BUTTON_SOURCE", "BUTTON_3"), tv.keys());
		say("source 12");
		// Source 12 has no single digit key and is refused.
		assertEquals(List.of("source 12 cannot be opened"), heard());
	}

	@Test
	public void setVolumeSetsItOrRefusesAbove100() {
		open(StandIns.tv.mb90);
		say("set volume 40");
		assertEquals(List.of("volume is now 40"), heard());
		// The wait needs both the volume at 40 and a BUTTON_VOL_DOWN in the TV's key log.
		StandIns.await(() -> tv.volume() == 40 && tv.keys().contains("BUTTON_VOL_DOWN"));
		say("set volume 150");
		assertEquals(List.of("150 is not a valid volume, say a number from 0 to 100"), heard());
		// A volume above 100 is refused and the TV keeps 40.
		assertEquals(40, tv.volume());
	}

	@Test
	public void programUpAndDownStepThroughTheListAndStopAtItsEnds() {
		open(StandIns.tv.mb100);
		say("program down");
		// At channel 1 stepping down is refused as the first channel.
		assertEquals(List.of("this is the first channel"), heard());
		say("next program");
		assertEquals(List.of("next program", "channel 2 opened", "Show TV"), heard());
		StandIns.await(() -> tv.currentChannel() == 2);
		say("previous program");
		assertEquals(List.of("previous program", "channel 1 opened", "TRT 1"), heard());
		StandIns.await(() -> tv.currentChannel() == 1);
		// The channel is set straight through the library, so no key reaches the log.
		new SetChannelCommand("105") {
			public void onFailure(BaseCommand.StatusCode statusCode) {}
		}.sendToTV();
		StandIns.await(() -> tv.currentChannel() == 105);
		say("program up");
		assertEquals(List.of("this is the last channel"), heard());
		// Only the two accepted steps sent keys; the refused ones at each end sent none.
		assertEquals(List.of("BUTTON_PROG_UP", "BUTTON_PROG_DOWN"), tv.keys());
	}

	@Test
	public void muteAndPowerSendTheirKeysAndTheTVGoingOffClosesTheScreen() {
		open(StandIns.tv.mb100);
		say("sound off");
		assertEquals(List.of("sound muted"), heard());
		StandIns.await(tv::isMuted);
		say("turn on");
		// Turning on is refused while the TV is already on.
		assertEquals(List.of("the TV is already on"), heard());
		say("turn off");
		// Turning off finishes the screen and switches the TV off, with two spoken messages.
		StandIns.await(() -> screen.isFinishing());
		assertFalse(tv.isOn());
		assertEquals(List.of("turning the TV off", "the TV was turned off"), heard());
	}

	@Test
	public void inActiveStandbyOnlyTurnOnAndHelpAreTaken() {
		// The TV is switched off before opening, so the screen meets it in standby.
		StandIns.tv.mb100.switchOff();
		open(StandIns.tv.mb100);
		say("volume up");
		assertEquals(List.of("the TV is in standby, say turn on or help"), heard());
		say("help");
		// Help is answered by playing a raw sound, not by speech.
		StandIns.await(() -> shadowOf(screen.mp).getSourceResId() == R.raw.disabled_help);
		say("turn on");
		assertEquals(List.of("turning the TV on"), heard());
		StandIns.await(tv::isOn);
		// Turning on from standby sends the power key as the only key.
		assertEquals(List.of("BUTTON_POWER"), tv.keys());
	}

	@Test
	public void unknownPhraseGetsItsAnswer() {
		open(StandIns.tv.mb100);
		say("make coffee");
		assertEquals(List.of("sorry, I did not understand"), heard());
	}

	@Test
	public void helpPlaysTheHelpSoundAndAppCloseClosesTheApp() {
		open(StandIns.tv.mb100);
		// Right after opening, the player holds the connect-to-selected-TV sound.
		assertEquals(R.raw.disabled_connecttoselectedtv, shadowOf(screen.mp).getSourceResId());
		say("help");
		StandIns.await(() -> shadowOf(screen.mp).getSourceResId() == R.raw.disabled_help);
		// With zero-length media info the help sound completes at once.
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(screen.mp).getState());
		say("close the app");
		assertEquals(List.of("closing the app"), heard());
		// Closing the app finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lostLinkIsSpokenAndClosesTheScreen() {
		open(StandIns.tv.mb90);
		// A dropped link is spoken and then the screen finishes.
		tv.dropLink();
		StandIns.await(() -> screen.isFinishing());
		assertEquals("the connection to the TV was lost", shadowOf(screen.tts).getLastSpokenText());
	}

	@Test
	public void screenOpenedBeforeATVIsSetSpeaksTheLostLink() {
		// The screen is built before any TV is selected; the connection is started by hand after
		// it.
		screen = Robolectric.buildActivity(VoiceRecognitionDisabledActivity.class).setup().get();
		Dialog connecting = ShadowDialog.getLatestDialog();
		StandIns.select(StandIns.tv.mb90);
		VSSuperTVCommunicator.getInstance().startConnection();
		StandIns.await(() -> !connecting.isShowing());
		// The screen still gets the lost-link event from a connection made after it was created.
		StandIns.tv.mb90.dropLink();
		StandIns.await(() -> screen.isFinishing());
		assertEquals("the connection to the TV was lost", shadowOf(screen.tts).getLastSpokenText());
	}

	@Test
	public void aClosedScreenGetsNoMoreTVEvents() {
		// The first screen is taken through pause, stop and destroy before the second opens.
		open(StandIns.tv.mb90).pause().stop().destroy();
		VoiceRecognitionDisabledActivity closed = screen;
		open(StandIns.tv.mb90);
		tv.dropLink();
		StandIns.await(() -> screen.isFinishing());
		// Only the open screen finishes; the destroyed one does not react to the dropped link.
		assertFalse(closed.isFinishing());
	}

	/** The screen as the English build runs it: the same code under that build's package name. */
	public static class EnglishBuild extends VoiceRecognitionDisabledActivity {
		@Override
		public Context getApplicationContext() {
			return new ContextWrapper(super.getApplicationContext()) {
				@Override
				public String getPackageName() {
					return "com.welderia.SmartRemote.disableden";
				}
			};
		}
	}

	@Test
	public void englishBuildSpeaksUSEnglish() {
		// US English has to be marked available in the shadow engine before the screen asks for
		// it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		StandIns.select(StandIns.tv.mb100);
		screen = Robolectric.buildActivity(EnglishBuild.class).setup().get();
		shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, shadowOf(screen.tts).getCurrentLanguage());
		// Nothing is spoken on a successful engine start.
		assertTrue(spoken().isEmpty());
	}

	@Test
	public void digitsArePickedOutOfAPhrase() {
		// Only built, not set up: stripNonDigits needs no lifecycle or TV.
		screen = Robolectric.buildActivity(VoiceRecognitionDisabledActivity.class).get();
		// Every digit is kept in order and everything else dropped: "channel 1 and 2" gives "12",
		// and a phrase without digits gives "".
		assertEquals("12", screen.stripNonDigits("channel 1 and 2"));
		assertEquals("09", screen.stripNonDigits("/0:9 "));
		assertEquals("", screen.stripNonDigits("channel"));
	}

	@Test
	public void volumeStepsClampAtTheEnds() {
		open(StandIns.tv.mb100);
		screen.handleVolume = 97;
		// From 97 a step of five would give 102; it is clamped to 100.
		screen.setRemoteButtonWithVoice("BUTTON_VOL_UP", "volume up");
		assertEquals(100, screen.handleVolume);
		StandIns.await(() -> tv.volume() == 100);
		screen.handleVolume = 3;
		// From 3 a step down would give -2; it is clamped to 0.
		screen.setRemoteButtonWithVoice("BUTTON_VOL_DOWN", "volume down");
		assertEquals(0, screen.handleVolume);
		StandIns.await(() -> tv.volume() == 0);
	}
}
