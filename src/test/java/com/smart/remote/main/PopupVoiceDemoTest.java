/*
 * Covers the popup started when the full remote opens with the "runFirst" extra, the voice buttons
 * on the full and gesture screens, and the voice demo on a DemoTV. Started activities are taken
 * from the application's shadow and then built by hand with Robolectric, so each screen is checked
 * through the intent that launched it. The demo test answers the speech recognizer through the
 * activity's shadow and reads the reply from the last text-to-speech shadow.
 */
package com.smart.remote.main;

import static com.smart.remote.StandIns.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.smart.remote.voice.VoiceRecognitionDisabledActivity;
import com.smart.remote.voice.VoiceRecognitionDisabledDemo;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** The popup after picking a TV, the voice buttons, and the disabled variant's demo. */
@RunWith(RobolectricTestRunner.class)
public class PopupVoiceDemoTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		BaseActivity.prevActivity = null;
	}

	/**
	 * Takes the oldest pending intent started through the application; each call consumes one, and
	 * null means none is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Picking a TV opens the remote with "runFirst"; the popup shows over it and its button closes it. */
	@Test
	public void popupOpensAfterPickingATvAndTheUserClosesIt() {
		select(StandIns.tv.mb100);
		// The "LAST_ACTIVITY" value "runFirst" is what makes the full remote start the popup on
		// this first setup.
		Intent picked = new Intent(StandIns.context(), FullLayoutActivity.class).putExtra("LAST_ACTIVITY", "runFirst");
		Robolectric.buildActivity(FullLayoutActivity.class, picked).setup();
		Intent popupIntent = nextStarted();
		assertEquals(PopUpWindowActivity.class.getName(), popupIntent.getComponent().getClassName());
		PopUpWindowActivity popup = Robolectric.buildActivity(PopUpWindowActivity.class, popupIntent).setup().get();
		((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void voiceButtonsOpenTheVoiceScreen() {
		select(StandIns.tv.mb100);
		BaseActivity full = Robolectric.buildActivity(FullLayoutActivity.class).setup().get();
		BaseActivity gesture = Robolectric.buildActivity(GestureActivity.class).setup().get();
		for (BaseActivity screen : new BaseActivity[] {full, gesture}) {
			// Cleared before each click so the intent checked is the one this button started, not
			// one left by building the screens.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			// Both screens carry a view tagged "BUTTON_VOICE", searched from the whole decor view.
			screen.getWindow().getDecorView().findViewWithTag("BUTTON_VOICE").performClick();
			assertEquals(VoiceRecognitionDisabledActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	/** On the demo TV (which never connects nor answers) the screen listens and speaks its answers. */
	@Test
	public void demoOpensWithoutAStuckConnectingDialogAndAnswersASpokenCommand() {
		// Gives every media source a zero-length info, so the shadow player accepts any sound the
		// demo sets up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		// Stored before the demo is built, so the demo reads false on creation.
		PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putBoolean("first_time", false).commit();
		VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
		VoiceRecognitionDisabledDemo demo = Robolectric.buildActivity(VoiceRecognitionDisabledDemo.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Passes when no dialog was ever created or the latest one is not showing.
		assertTrue(dialog == null || !dialog.isShowing());

		// "sound off" mutes; "program up" finds no channel on the demo TV.
		int[][] said = {{R.string.voice_command_mute_disabled, R.string.voice_command_mute_disabled_resp},
				{R.string.voice_command_program_up, R.string.voice_command_program_up_error}};
		ShadowActivity shadow = shadowOf(demo);
		for (int[] phrase : said) {
			((ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
			StandIns.await(() -> shadow.peekNextStartedActivityForResult() != null);
			Intent recognizer = shadow.getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
			// Replies RESULT_OK with the command's own string as the only recognition result.
			shadow.receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(demo.getString(phrase[0])))));
			String answer = demo.getString(phrase[1]);
			StandIns.await(() -> answer.equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
			// Cleared so the next phrase's check needs a newly spoken answer.
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
		}
		// The demo must still be running after both commands, including the failed one.
		assertFalse(demo.isFinishing());
	}
}
