package launch;

import com.smart.remote.wear.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the watch program as Android does, with the Play-services stand-in carrying its messages
 * to the phone's ListenerServiceFromWear. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchAppLauncher {

	@Test
	public void launch() throws Exception {
		Launcher.startStandIns();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		try {
			controller.setup();
			Launcher.run(5000);
		} catch (RuntimeException e) {
			System.out.println("The watch program stopped: " + e);
		}
		Launcher.show(controller.get(), "target/watch.png");
	}
}
