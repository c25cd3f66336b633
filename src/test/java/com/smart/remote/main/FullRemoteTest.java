package com.smart.remote.main;

import static com.smart.remote.StandIns.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.smart.remote.pagers.HorizontalPager;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInTV;

/** The full remote on the MB100 stand-in: buttons, long-press repeat, the two volume swipe boxes. */
@RunWith(RobolectricTestRunner.class)
public class FullRemoteTest {
	private StandInTV.Tv tv;
	private FullLayoutActivity full;
	private ActivityController<FullLayoutActivity> controller;

	@Before
	public void setUp() throws Exception {
		tv = StandIns.setUp().mb100;
		BaseActivity.prevActivity = null;
		select(tv);
		controller = Robolectric.buildActivity(FullLayoutActivity.class).setup();
		full = controller.get();
		StandIns.await(() -> tv.connectionCount() == 1);
	}

	// ---- helpers, also used by the gesture and keyboard tests ----


	/** Selects the TV and opens its command and status links, as the full remote does on entry. */
	static void connect(StandInTV.Tv standIn) {
		select(standIn);
		VSSuperTVCommunicator.getInstance().startConnection();
		StandIns.await(() -> standIn.connectionCount() == 1 && standIn.statusConnectionCount() == 1);
	}

	static MotionEvent event(long down, long time, int action, float x, float y) {
		return MotionEvent.obtain(down, time, action, x, y, 0);
	}

	/** A quick one-finger drag; with up=false the finger stays down. Returns the down time. */
	static long drag(View v, float x1, float y1, float x2, float y2, boolean up) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x1, y1));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(event(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5));
		if (up)
			v.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, x2, y2));
		return t;
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// ---- jobs ----

	@Test
	public void buttonsSendTheirKeys() {
		View root = full.findViewById(R.id.rootView);
		for (String tag : new String[] {"BUTTON_7", "BUTTON_OK", "BUTTON_MUTE", "BUTTON_PLAY", "BUTTON_SOURCE"}) {
			root.findViewWithTag(tag).performClick();
			StandIns.await(() -> tag.equals(tv.lastKey()));
		}
	}

	@Test
	public void longPressRepeatsUntilRelease() throws InterruptedException {
		View volUp = full.findViewById(R.id.rootView).findViewWithTag("BUTTON_VOL_UP");
		volUp.performLongClick();
		StandIns.await(() -> tv.keys().size() >= 3);
		long t = SystemClock.uptimeMillis();
		volUp.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_UP, 1, 1));
		Thread.sleep(300);
		int sent = tv.keys().size();
		Thread.sleep(450);
		assertEquals(sent, tv.keys().size());
		assertTrue(tv.keys().stream().allMatch("BUTTON_VOL_UP"::equals));
		assertEquals(25 + sent, tv.volume());
	}

	/** The boxes build their hit area when drawn; a drag inside one steps the volume, right up, left down. */
	@Test
	public void bothVolumeBoxesChangeTheVolume() {
		View pvm = full.findViewById(R.id.volumepanviewpvm), player = full.findViewById(R.id.volumepanviewplayer);
		for (View box : new View[] {pvm, player})
			box.draw(new Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));
		HorizontalPager pager = full.findViewById(R.id.horizontal_pager);

		float w = pvm.getWidth(), h = pvm.getHeight();
		drag(pager, w * 0.3f, h / 2, w * 0.7f, h / 2, true);
		StandIns.await(() -> tv.volume() > 25);
		assertEquals(0, pager.getCurrentPage());

		pager.snapToPage(1);
		idle(300);
		int before = tv.volume();
		float x = player.getLeft(), y = player.getTop() + player.getHeight() / 2f;
		drag(pager, x + player.getWidth() * 0.7f, y, x + player.getWidth() * 0.3f, y, true);
		StandIns.await(() -> tv.volume() < before);
		assertEquals(1, pager.getCurrentPage());
	}

	/** Auto-lock turned on while the remote is in the back: on return the screen may lock again. */
	@Test
	public void autoLockTurnedOnLetsTheScreenLockOnReturn() {
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keepOn, full.getWindow().getAttributes().flags & keepOn);
		PreferenceManager.getDefaultSharedPreferences(full).edit().putBoolean("autolock_pref", true).commit();
		controller.pause().resume();
		assertEquals(0, full.getWindow().getAttributes().flags & keepOn);
	}

	/** A second button long-pressed while the first is held takes the repeat over; releasing both stops it. */
	@Test
	public void secondLongPressTakesTheRepeatOver() throws InterruptedException {
		View root = full.findViewById(R.id.rootView), up = root.findViewWithTag("BUTTON_VOL_UP"), down = root.findViewWithTag("BUTTON_VOL_DOWN");
		up.performLongClick();
		down.performLongClick();
		StandIns.await(() -> tv.keys().contains("BUTTON_VOL_DOWN"));
		long t = SystemClock.uptimeMillis();
		for (View b : new View[] {down, up})
			b.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_UP, 1, 1));
		Thread.sleep(300);
		int sent = tv.keys().size();
		Thread.sleep(450);
		assertEquals(sent, tv.keys().size());
	}
}
