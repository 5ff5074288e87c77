/*
 * The start: runs the app under Robolectric as a device would (the application from the manifest,
 * the launcher activity, the main looper run past the splash), prints the texts on screen and writes
 * screenshots to target/screenshots. Run it with the README's start command.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class DeviceStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(DeviceStart.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Activity splash = Device.splash();
		Device.idle(100);
		show("Splash screen", splash, "target/screenshots/splash.png");
		Device.idle(3400);
		Activity lobby = Device.follow(splash);
		Device.idle(1000);
		show("Lobby", lobby, "target/screenshots/lobby.png");
	}

	private static void show(String title, Activity activity, String png) throws Exception {
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ") ==");
		for (String text : Device.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
		Device.screenshot(activity, new File(png));
		System.out.println("  screenshot: " + png);
	}
}
