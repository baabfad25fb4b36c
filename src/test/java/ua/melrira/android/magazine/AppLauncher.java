package ua.melrira.android.magazine;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app's launcher activity (or the one named by the property
 * "launch", e.g. newdesign.FragmentLayoutSupport) under Robolectric against the stand-in server, lets it run
 * for "launch.seconds" seconds as a user would see it, and prints each screen that comes up, with a PNG of it
 * in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		String name = System.getProperty("launch", "HomeActivity");
		long seconds = Long.parseLong(System.getProperty("launch.seconds", "6"));
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(getClass().getPackage().getName() + "." + name);
		Host host = new Host();
		host.start(launcher, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Activity shown = null;
		int n = 0;
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			host.run(250);
			if (host.top() != shown) {
				shown = host.top();
				print(host, ++n);
			}
		}
		print(host, ++n);
	}

	private static void print(Host host, int n) throws Exception {
		System.out.println("==== screen " + n + " (" + host.shot("screen-" + n) + ")");
		System.out.println(host.screen());
	}
}
