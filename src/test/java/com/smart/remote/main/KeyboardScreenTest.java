package com.smart.remote.main;

import static com.smart.remote.main.FullRemoteTest.connect;
import static com.smart.remote.StandIns.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.smart.remote.keyboard.WidgetKeyboardHandler;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInTV;

/** The keyboard screen typing into the stand-in TVs' keyboards. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardScreenTest {
	/**
	 * Text the input field holds when the screen opens; accepted characters follow it, so after
	 * typing "a" the field reads SEED + "a", and a refused character leaves exactly that.
	 */
	private static final String SEED = "\u200B";

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		// prevActivity is static, so it is cleared here or it would carry over from the previous
		// test.
		BaseActivity.prevActivity = null;
	}

	/** Connects, opens the TV's keyboard of the given kind and then the keyboard screen; returns its field. */
	private static EditText open(StandInTV.Tv tv, int kind) {
		connect(tv);
		tv.openKeyboard(kind);
		// Kind 1 waits for the widget state and any other kind for the HTML state, so the screen
		// is built only after the communicator has seen the TV's keyboard open.
		TV.KeyboardState state = kind == 1 ? TV.KeyboardState.OPEN_WIDGET : TV.KeyboardState.OPEN_HTML;
		StandIns.await(() -> VSSuperTVCommunicator.getInstance().getTV().getKeyboardStatus() == state);
		KeyboardActivity screen = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
		EditText input = screen.findViewById(R.id.txtInput);
		assertEquals(SEED, input.getText().toString());
		return input;
	}

	/**
	 * Waits for the TV's whole keyboard text, not just the new character: after "h" then "i" it
	 * expects "hi".
	 */
	private static void type(EditText input, StandInTV.Tv tv, String text, String expected) {
		input.getText().append(text);
		StandIns.await(() -> expected.equals(tv.keyboardText()));
	}

	/** MB90 (widget): the keys go as raw lines; MB100 (HTML input): over HTTP. */
	@Test
	public void typesDeletesAndReturnsOnTheTvKeyboard() throws Exception {
		StandInTV.Tv[] tvs = {StandIns.tv.mb90, StandIns.tv.mb100};
		for (int kind = 1; kind <= 2; kind++) {
			setUp();
			StandInTV.Tv tv = tvs[kind - 1];
			EditText input = open(tv, kind);
			type(input, tv, "h", "h");
			type(input, tv, "i", "hi");
			input.getText().delete(input.length() - 1, input.length());
			StandIns.await(() -> "h".equals(tv.keyboardText()));
			// Done must close the TV keyboard (state 0) and leave its text as "h", so closing
			// neither clears nor sends more text.
			input.onEditorAction(EditorInfo.IME_ACTION_DONE);
			StandIns.await(() -> tv.keyboardState() == 0);
			assertEquals("h", tv.keyboardText());
		}
	}

	/** A Cyrillic letter on an HTML input, or two characters at once, are taken back with the toast. */
	@Test
	public void refusesAnUnsupportedCharacterOrAPasteWithItsToast() {
		StandInTV.Tv tv = StandIns.tv.mb100;
		EditText input = open(tv, 2);
		type(input, tv, "a", "a");
		for (String refused : new String[] {"\u0416", "xy"}) {
			// The toast is reset first so a toast from the previous refusal can't satisfy the
			// check.
			ShadowToast.reset();
			input.getText().append(refused);
			// Checked without waiting: the refused text must already be gone from the field when
			// append returns.
			assertEquals(SEED + "a", input.getText().toString());
			assertEquals(input.getContext().getString(R.string.special_character_error), ShadowToast.getTextOfLatestToast());
		}
		// TV text "ab" shows that neither refused input reached the TV.
		type(input, tv, "b", "ab");
	}

	@Test
	public void opensByItselfWhenTheTvKeyboardOpensWhileOnTheFullRemote() {
		StandInTV.Tv tv = StandIns.tv.mb100;
		select(tv);
		Robolectric.buildActivity(FullLayoutActivity.class).setup();
		StandIns.await(() -> tv.statusConnectionCount() == 1);
		// Cleared so that only an activity started by the keyboard opening is picked up below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tv.openKeyboard(1);
		Intent[] started = new Intent[1];
		// The one-element array lets the polling lambda keep the intent it found.
		StandIns.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(KeyboardActivity.class.getName(), started[0].getComponent().getClassName());
		KeyboardActivity screen = Robolectric.buildActivity(KeyboardActivity.class, started[0]).setup().get();
		assertTrue(screen.getKeyboardHandler() instanceof WidgetKeyboardHandler);
	}

	/** Three characters selected and deleted at once are deleted on the TV too. */
	@Test
	public void deletingASelectionDeletesItOnTheTv() {
		StandInTV.Tv tv = StandIns.tv.mb100;
		EditText input = open(tv, 2);
		for (String text : new String[] {"a", "ab", "abc", "abcd"})
			type(input, tv, text.substring(text.length() - 1), text);
		// The field holds SEED + "abcd", five characters, so deleting from index 2 to the end
		// removes "bcd" in one edit and the TV must end with "a".
		input.getText().delete(2, input.length());
		StandIns.await(() -> "a".equals(tv.keyboardText()));
	}

	/** With no TV selected yet, a typed character is taken back with the toast. */
	@Test
	public void typingWithNoTvTakesTheCharacterBack() {
		EditText input = Robolectric.buildActivity(KeyboardActivity.class).setup().get().findViewById(R.id.txtInput);
		// No TV was selected or connected, so the appended "a" is removed again.
		input.getText().append("a");
		assertEquals(SEED, input.getText().toString());
	}
}
