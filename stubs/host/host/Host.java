/*
 * The host's part of running the app, as a phone does it: Robolectric stands in for the phone.
 * Used by the start command (AppLauncher) and by the tests; it is not part of the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    static {
        // The app reads its servers' addresses when its classes load: start them first.
        try {
            servers.Servers.shared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Host() {
    }

    /** Grants what a user grants when asked: storage, location and phone state. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts an activity through its whole start (create, start, resume, visible). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app the way the phone's launcher does: the manifest's launcher activity. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the given one asked for last, or returns null when it asked for none. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent with no component gives null here; a phone would instead resolve it to an
        // activity whose intent filter matches.
        return intent == null || intent.getComponent() == null ? null : open(intent);
    }

    /** As next, for use in a condition: an activity class that cannot be found is a failure. */
    public static Activity nextOrNull(Activity from) {
        try {
            return next(from);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The asking activity is not paused or stopped here, as a phone would do. Intent flags and
        // the back stack are not applied either.
        return start(type, intent);
    }

    /** Lets the main looper run what is due, for the given wall-clock time (timers run in real time). */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds, idling the main looper, for at most the given time. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idleFor(50);
        }
        return true;
    }

    /**
     * Draws the activity's window into a PNG file, as the screen shows it. The app's own views get
     * a layer, so each draws on a canvas of its own size, as on the phone's hardware-drawn screen.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        giveLayers(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void giveLayers(View view) {
        if (view.getClass().getName().startsWith("com.zalrirex.")) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveLayers(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
