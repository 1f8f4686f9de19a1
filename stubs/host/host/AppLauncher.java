/*
 * The start command: runs the app in its host, Robolectric, the way a phone starts it (the
 * manifest's launcher, the permissions a user grants, the splash animation let run to its end),
 * prints the screen it reached and saves a PNG of it under target/screens/. Not a test.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Host.grantPermissions();
        Activity splash = Host.launch();
        // The splash animation starts when the splash view is first drawn and runs for two seconds.
        Host.screenshot(splash, "SplashScreenActivity");
        Activity[] reached = new Activity[1];
        Host.waitFor(() -> (reached[0] = Host.nextOrNull(splash)) != null, 10000);
        Activity screen = reached[0] == null ? splash : reached[0];
        System.out.println("Reached screen: " + screen.getClass().getSimpleName()
                + " (" + Host.screenshot(screen, screen.getClass().getSimpleName()) + ")");
    }
}
