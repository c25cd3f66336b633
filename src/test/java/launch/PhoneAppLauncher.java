package launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the phone app as Android does: the manifest's launcher activity, with Robolectric as the
 * host. Its users' start ends at the library's licence check. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppLauncher {

	@Test
	public void launch() throws Exception {
		Launcher.startStandIns();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		System.out.println("Launcher activity: " + info.activityInfo.name);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
				main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		try {
			controller.setup();
			Launcher.run(12000);
		} catch (RuntimeException e) {
			System.out.println("The app stopped: " + e);
		}
		Launcher.show(controller.get(), "target/phone.png");
	}
}
