package com.smart.remote.main;

import static com.smart.remote.main.FullRemoteTest.connect;
import static com.smart.remote.main.FullRemoteTest.drag;
import static com.smart.remote.main.FullRemoteTest.event;
import static com.smart.remote.main.FullRemoteTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ElneRix.R;
import com.smart.remote.StandIns;
import com.smart.remote.pagers.VerticalPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInTV;

/** The gesture screen on the stand-in TVs: its three pages, long swipes, tilt and touchpad mode. */
@RunWith(RobolectricTestRunner.class)
public class GestureScreenTest {
	private StandInTV.Tv tv;
	private GestureActivity gesture;
	private VerticalPager pager;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		BaseActivity.prevActivity = null;
		GestureActivity.isOpenBrowser = false;
		BaseActivity.isOpenBrowserOpened = false;
	}

	/** Opens the gesture screen on a connected TV; it shows page 1 (navigation) after 500 ms. */
	private void open(StandInTV.Tv standIn) {
		tv = standIn;
		connect(tv);
		gesture = Robolectric.buildActivity(GestureActivity.class).setup().get();
		pager = gesture.findViewById(R.id.gesture_pager);
		idle(800);
		assertEquals(1, pager.getCurrentPage());
	}

	/** Runs the gesture and checks it sent exactly this one key; then waits out the double-tap time. */
	private void expect(String key, Runnable gesture) {
		int before = tv.keys().size();
		gesture.run();
		StandIns.await(() -> tv.keys().size() > before);
		idle(400);
		assertEquals(List.of(key), tv.keys().subList(before, tv.keys().size()));
	}

	private float w() {
		return pager.getWidth();
	}

	private float h() {
		return pager.getHeight();
	}

	/** Two fingers on a horizontal line through the pager, moving from span `from` to span `to`. */
	private void pinch(float from, float to) {
		long t = SystemClock.uptimeMillis();
		float cx = w() / 2, y = h() / 3;
		pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, cx - from / 2, y));
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		pager.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | pointer1, cx, y, from));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(twoFingers(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, cx, y, from + (to - from) * i / 5));
		pager.dispatchTouchEvent(twoFingers(t, t + 80, MotionEvent.ACTION_POINTER_UP | pointer1, cx, y, to));
		pager.dispatchTouchEvent(event(t, t + 90, MotionEvent.ACTION_UP, cx - to / 2, y));
	}

	private static MotionEvent twoFingers(long down, long time, int action, float cx, float y, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A vertical drag turns the page: finger down goes to the page above, up to the page below. */
	private void turnPage(int direction) {
		drag(pager, w() / 4, h() / 2 - direction * h() / 4, w() / 4, h() / 2 + direction * h() / 4, true);
		idle(300);
	}

	/**
	 * Per page (0 PVM, 1 navigation, 2 player): swipe left, swipe right, tap, pinch out
	 * (fingers closing), pinch in (fingers spreading).
	 */
	@Test
	public void eachPageSendsItsKeysOnSwipesTapsAndPinches() {
		open(StandIns.tv.mb100);
		String[][] keys = {
				{"BUTTON_VOL_DOWN", "BUTTON_VOL_UP", "BUTTON_INFO", "BUTTON_MUTE", "BUTTON_MENU"},
				{"BUTTON_LEFT", "BUTTON_RIGHT", "BUTTON_OK", "BUTTON_BACK", "BUTTON_HOME"},
				{"BUTTON_REWIND", "BUTTON_FORWARD", "BUTTON_PLAY", "BUTTON_BACK", "BUTTON_HOME"}};
		int[] order = {1, 0, 2};
		for (int k = 0; k < 3; k++) {
			int page = order[k];
			if (k == 1)
				turnPage(1);
			if (k == 2) {
				turnPage(-1);
				turnPage(-1);
			}
			assertEquals(page, pager.getCurrentPage());
			float y = h() / 3;
			expect(keys[page][0], () -> drag(pager, w() * 0.8f, y, w() * 0.2f, y, true));
			expect(keys[page][1], () -> drag(pager, w() * 0.2f, y, w() * 0.8f, y, true));
			expect(keys[page][2], () -> {
				long t = SystemClock.uptimeMillis();
				pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, w() / 4, y));
				pager.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, w() / 4, y));
			});
			expect(keys[page][3], () -> pinch(w() * 0.9f, w() * 0.55f));
			expect(keys[page][4], () -> pinch(w() * 0.55f, w() * 0.9f));
		}
	}

	@Test
	public void holdingAfterASwipeRepeatsItUntilRelease() throws InterruptedException {
		open(StandIns.tv.mb100);
		float y = h() / 3;
		long t = drag(pager, w() * 0.2f, y, w() * 0.8f, y, false);
		StandIns.await(() -> tv.keys().size() >= 2);
		pager.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, w() * 0.8f, y));
		Thread.sleep(200);
		int sent = tv.keys().size();
		Thread.sleep(700);
		assertEquals(sent, tv.keys().size());
		assertTrue(tv.keys().stream().allMatch("BUTTON_RIGHT"::equals));
	}

	/** Tilts: turning about the vertical axis sends a sideways swipe, rolling sends an up/down swipe. */
	@Test
	public void tiltSendsSwipesWhenMotionDetectionIsOnAndThereIsAGyroscope() {
		shadowOf(StandIns.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putBoolean("motiondetection_pref", true).commit();
		SensorManager sensors = (SensorManager) StandIns.context().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		open(StandIns.tv.mb100);

		// Azimuth (degrees) rises and turns back: a swipe right on the navigation page.
		expect("BUTTON_RIGHT", () -> tilt(sensors, rotation, 2, 0, 10, 20, 30, 40, 50, 60, 55));
		// Roll rises and turns back: a swipe up.
		expect("BUTTON_UP", () -> tilt(sensors, rotation, 1, 10, 20, 30, 40, 50, 45));
	}

	@Test
	public void noTiltListenerWithoutGyroscopeOrWithMotionDetectionOff() {
		SensorManager sensors = (SensorManager) StandIns.context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		for (boolean gyroscope : new boolean[] {false, true}) {
			shadowOf(StandIns.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
			PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putBoolean("motiondetection_pref", !gyroscope).commit();
			GestureActivity screen = Robolectric.buildActivity(GestureActivity.class).setup().get();
			assertFalse(shadowOf(sensors).hasListener(screen));
		}
	}

	/** The voice-guided variant (chosen by package name) registers no tilt listener and pauses without one. */
	@Test
	public void voiceGuidedVariantPausesWithMotionDetectionOnAndAGyroscope() {
		shadowOf(StandIns.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		Object loadedApk = ReflectionHelpers.getField(((ContextWrapper) StandIns.context()).getBaseContext(), "mPackageInfo");
		String own = ReflectionHelpers.getField(loadedApk, "mPackageName");
		ReflectionHelpers.setField(loadedApk, "mPackageName", "com.welderia.SmartRemote.disabled");
		try {
			// The default preferences are kept per package name.
			PreferenceManager.getDefaultSharedPreferences(StandIns.context()).edit().putBoolean("motiondetection_pref", true).commit();
			GestureActivity screen = Robolectric.buildActivity(GestureActivity.class).setup().pause().get();
			assertFalse(screen.isFinishing());
		} finally {
			ReflectionHelpers.setField(loadedApk, "mPackageName", own);
		}
	}

	/** Each touch's long-swipe timers end when the finger lifts: no timer thread stays behind. */
	@Test
	public void tapsLeaveNoTimerThreadsBehind() {
		open(StandIns.tv.mb100);
		Set<Thread> before = timerThreads();
		float y = h() / 3;
		for (int i = 0; i < 3; i++)
			expect("BUTTON_OK", () -> {
				long t = SystemClock.uptimeMillis();
				pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, w() / 4, y));
				pager.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, w() / 4, y));
			});
		StandIns.await(() -> {
			Set<Thread> left = timerThreads();
			left.removeAll(before);
			return left.isEmpty();
		});
	}

	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				timers.add(t);
		return timers;
	}

	/** An info button opens its picture; a phone without a gyroscope gets the "_v2" picture. */
	@Test
	public void infoButtonOpensItsPictureOrTheV2OneWithoutGyroscope() {
		open(StandIns.tv.mb100);
		for (boolean gyroscope : new boolean[] {true, false}) {
			shadowOf(StandIns.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
			gesture.findViewById(R.id.info_gestures_navigasyon).performClick();
			Intent intent = shadowOf(gesture).getNextStartedActivity();
			InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
			int picture = gyroscope ? R.drawable.info_gestures_navigasyon : R.drawable.info_gestures_navigasyon_v2;
			ImageView image = info.findViewById(R.id.infoimageview);
			assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	/** Rotation-vector events for turns of the given degrees about one axis (1 = y, 2 = z). */
	private static void tilt(SensorManager sensors, Sensor sensor, int axis, int... degrees) {
		for (int d : degrees) {
			double half = Math.toRadians(axis == 2 ? -d : d) / 2;
			float[] q = {0, 0, 0, (float) Math.cos(half)};
			q[axis] = (float) Math.sin(half);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(q).setTimestamp(0).build());
		}
	}

	/** MB100 touches go over HTTP, MB90 touches over the touchpad socket. */
	@Test
	public void browserOpeningSwitchesToTouchpadAndADragSendsTouches() throws Exception {
		for (StandInTV.Tv standIn : new StandInTV.Tv[] {StandIns.tv.mb100, StandIns.tv.mb90}) {
			setUp();
			open(standIn);
			View touchpadIcon = gesture.findViewById(R.id.nav_touchpad_icon);
			assertEquals(View.INVISIBLE, touchpadIcon.getVisibility());
			tv.openBrowser();
			StandIns.await(() -> touchpadIcon.getVisibility() == View.VISIBLE);

			float y = h() / 2;
			drag(pager, w() * 0.2f, y, w() * 0.8f, y, true);
			StandIns.await(() -> tv.touches().stream().mapToInt(touch -> touch[0]).sum() > w() * 0.5f);
			assertTrue(tv.keys().isEmpty());
		}
	}

	/**
	 * Double tap and drag in touchpad mode: the lift sends each TV's own release, buttons 0 on the
	 * MB100 and 1 again on the MB90.
	 */
	@Test
	public void doubleTapAndDragEndsWithTheTvsRelease() throws Exception {
		for (StandInTV.Tv standIn : new StandInTV.Tv[] {StandIns.tv.mb100, StandIns.tv.mb90}) {
			setUp();
			open(standIn);
			tv.openBrowser();
			StandIns.await(() -> gesture.findViewById(R.id.nav_touchpad_icon).getVisibility() == View.VISIBLE);
			float x = w() / 2, y = h() / 2;
			long t = SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
			pager.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, x, y));
			pager.dispatchTouchEvent(event(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y));
			pager.dispatchTouchEvent(event(t + 100, t + 150, MotionEvent.ACTION_MOVE, x + 40, y));
			pager.dispatchTouchEvent(event(t + 100, t + 200, MotionEvent.ACTION_UP, x + 40, y));
			// Tap: no move, press. Drag: move, no move, release.
			StandIns.await(() -> tv.touches().size() == 5);
			idle(400);
			long pressed = tv.touches().stream().filter(touch -> touch[2] == 1).count();
			assertEquals(standIn.ip, standIn == StandIns.tv.mb90 ? 2 : 1, pressed);
			assertEquals(5, tv.touches().size());
		}
	}
}
