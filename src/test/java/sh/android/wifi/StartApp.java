package sh.android.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: `mvn -B test -Dtest=StartApp` (see README). Does the device's part, starts the launcher activity
 * from the manifest, lets the splash run to its end, and for each screen reached prints its visible texts and
 * saves a PNG of it under target/screens. On the info screen it presses the button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(activity);
        while ((activity = Device.next(10000)) != null) {
            show(activity);
            View button = activity.findViewById(R.id.button_showgridview);
            if (button == null) {
                break;
            }
            button.performClick();
        }
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        File png = Device.screenshot(activity, new File("target/screens/" + (++screens) + "-" + name + ".png"));
        System.out.println("== " + name + " (" + png + ")");
        for (String text : Device.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
