/*
 * Robolectric tests for the settings screen and the privacy screen it opens. settings() sets
 * whether the device has a gyroscope on the shadow package manager before building SmartSettings,
 * because the screen reads that feature while it is created. tap() clicks a preference row through
 * the list view, so the screen's own click handling runs. The privacy tests read a page served by
 * StandIns.web; those that change the server turn it back in a finally block, so later tests in
 * the same run see the default page.
 */
package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ElneRix.R;
import com.smart.remote.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPrivacyTest {

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	private static SmartSettings settings(boolean gyroscope) {
		// The feature has to be set before the activity is built, since the motion-detection
		// preference is set up on creation.
		shadowOf(StandIns.context().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
		return Robolectric.buildActivity(SmartSettings.class).setup().get();
	}

	/** Taps a preference row as the user does. */
	private static void tap(SmartSettings activity, String key) {
		// The row is found by identity in the list adapter and clicked with a real row view and
		// id, as a user's tap would be; if the preference is not listed, nothing is clicked.
		Preference pref = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == pref)
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
	}

	@Test
	public void settingsOpenWithTheVersion() throws Exception {
		SmartSettings activity = settings(true);
		String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		// Checked first so a null version cannot pass the comparison below.
		assertNotNull(version);
		assertEquals(version, activity.findPreference("version").getSummary().toString());
	}

	/** The accessible variant (chosen by package name) opens its own short settings. */
	@Test
	public void accessibleVariantOpensItsOwnSettings() {
		// The package name the app sees is held in the base context's LoadedApk, reached here by
		// reflection.
		Object loadedApk = ReflectionHelpers.getField(((ContextWrapper) StandIns.context()).getBaseContext(), "mPackageInfo");
		String own = ReflectionHelpers.getField(loadedApk, "mPackageName");
		// Changing it before the screen is built makes SmartSettings pick the variant it chooses
		// by package name.
		ReflectionHelpers.setField(loadedApk, "mPackageName", "com.welderia.SmartRemote.disabled");
		try {
			SmartSettings activity = settings(true);
			assertNotNull(activity.findPreference("version"));
			assertNotNull(activity.findPreference("autoconnection_pref"));
			// The short variant keeps version and auto-connection but has no privacy row.
			assertNull(activity.findPreference("privacy"));
		} finally {
			// Restored in finally so a failed assertion does not leave the changed name in place.
			ReflectionHelpers.setField(loadedApk, "mPackageName", own);
		}
	}

	@Test
	public void motionDetectionOnShowsTheGyroscopeDialog() {
		SmartSettings activity = settings(true);
		// Tapping the unchecked box turns it on, and turning it on is what shows the gyroscope
		// dialog.
		tap(activity, "motiondetection_pref");
		assertTrue(((CheckBoxPreference) activity.findPreference("motiondetection_pref")).isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.gyroscope_alert_title), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void withoutGyroscopeMotionDetectionIsDisabledWithItsSummary() {
		// Without a gyroscope the preference is disabled and its summary says why.
		SmartSettings activity = settings(false);
		Preference pref = activity.findPreference("motiondetection_pref");
		assertFalse(pref.isEnabled());
		assertEquals(activity.getString(R.string.no_gyroscope), pref.getSummary().toString());
	}

	@Test
	public void privacyOpensThePrivacyScreen() {
		SmartSettings activity = settings(true);
		tap(activity, "privacy");
		assertEquals(PrivacyPolicyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacyScreenShowsTheServedPage() {
		// The page is loaded asynchronously after creation, so the views are empty at first.
		PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		TextView header = activity.findViewById(R.id.privacy_title);
		TextView body = activity.findViewById(R.id.privacy_body);
		// The header is the last text filled in that the test waits for; the body is read after it
		// appears.
		StandIns.await(() -> header.getText().length() > 0);
		assertEquals(WebServer.PAGE_HEADER, header.getText().toString());
		// The body holds each paragraph followed by a blank line, e.g. paragraphs A and B give
		// "A\n\nB\n\nfollowed by nothing".
		assertEquals(String.join("\n\n", WebServer.PAGE_PARAGRAPHS) + "\n\n", body.getText().toString());
	}

	/** A recreated screen (e.g. turned) shows the page too, and so does a page whose header has no bold text. */
	@Test
	public void privacyScreenShowsThePageAfterRecreationAndWithAPlainHeader() {
		ActivityController<PrivacyPolicyActivity> controller = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
		// The first instance has to finish loading before recreation, so the test covers a screen
		// rebuilt after its page was shown.
		StandIns.await(() -> ((TextView) controller.get().findViewById(R.id.privacy_title)).getText().length() > 0);
		controller.recreate();
		// After recreate() the controller returns the new instance, so these views belong to the
		// rebuilt screen, which must fill them again.
		TextView header = controller.get().findViewById(R.id.privacy_title);
		StandIns.await(() -> header.getText().length() > 0);
		assertEquals(WebServer.PAGE_HEADER, header.getText().toString());

		// With a header that has no bold text the header view stays empty while the body still
		// shows every paragraph.
		StandIns.web.boldHeader = false;
		try {
			PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
			TextView body = activity.findViewById(R.id.privacy_body);
			StandIns.await(() -> body.getText().length() > 0);
			assertEquals(String.join("\n\n", WebServer.PAGE_PARAGRAPHS) + "\n\n", body.getText().toString());
			assertEquals("", ((TextView) activity.findViewById(R.id.privacy_title)).getText().toString());
		} finally {
			StandIns.web.boldHeader = true;
		}
	}

	@Test
	public void privacyScreenStaysAsItIsWithoutThePage() throws Exception {
		// With the server down the load fails, and the screen has to stay open with empty views.
		StandIns.web.stop();
		try {
			PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
			// Nothing is ever written to the views here, so the wait is on the loaders finishing
			// rather than on text appearing.
			StandIns.await(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
			assertEquals("", ((TextView) activity.findViewById(R.id.privacy_title)).getText().toString());
			assertEquals("", ((TextView) activity.findViewById(R.id.privacy_body)).getText().toString());
			assertFalse(activity.isFinishing());
		} finally {
			// Restarted in finally so later tests find the page served again.
			StandIns.web.start();
		}
	}
}
