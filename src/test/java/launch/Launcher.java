/*
 * Gives the launch tests three shared steps: startStandIns before the activity is built, run to
 * let it work for a while, and show to save a PNG and print the screen's visible text, including a
 * dialog on top.
 */
package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.StandInTV;
import standin.WebServer;

/**
 * The host's part for the start commands (README): starts the stand-ins unless they already run,
 * points detection at them, lets the app run, saves a screenshot and prints what the screen shows.
 */
final class Launcher {

	static void startStandIns() {
		try {
			// If starting either server throws IOException, for example because its port is
			// already taken, the message is printed and the servers already running are used; when
			// WebServer fails, StandInTV is not started here either.
			new WebServer().start();
			new StandInTV().start();
		} catch (IOException e) {
			System.out.println("Stand-ins not started here (" + e.getMessage() + "); using the running ones.");
		}
		// Detection is aimed at the loopback address whether or not the servers started here.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("detection_address", "127.0.0.1").commit();
	}

	/** Lets the app's threads and the main looper run for a while. */
	static void run(long millis) throws InterruptedException {
		// Rounds up to whole 100 ms steps, so run(250) takes three steps; each step advances the
		// main looper and then sleeps so that background threads make real progress.
		for (long t = 0; t < millis; t += 100) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	static void show(Activity activity, String png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The view tree is measured and laid out at a fixed 480×800 before drawing, matching the
		// bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen of " + activity.getClass().getSimpleName() + " (screenshot " + png + "):");
		print(root, "  ");
		// A showing dialog lives in its own window, so its view tree is printed separately after
		// the activity's.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog on top:");
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent) {
		// Hidden views are skipped along with their children; only TextViews with text are
		// printed, all at the same indent.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
