package sh.android.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.InfoActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.activity.UploadStatusActivity;
import sh.android.wifi.view.ExGridView;
import sh.android.wifi.view.FillerPhoto;
import sh.android.wifi.view.ThumbnailImageView;
import standin.KioskHost;
import standin.LanguageServer;
import standin.MediaStoreProvider;

/**
 * The start: `mvn -B test -Dtest=StartApp` (see README). Does the device's part (Device.setUp, the media store
 * with sample photos, the language server and the kiosk on loopback, the kiosk's Wi-Fi when the app asks for it),
 * starts the launcher activity from the manifest and lets the splash run to its end. For each screen reached it
 * prints the visible texts and any dialog, and saves a PNG under target/screens; then it does what a user would
 * there: info → show the photos, picker → the date grid, tap two photos and send, PIN screen → PIN 1234 and
 * next; on the upload screen it waits for the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        Device.setUp();
        File photos = MediaStoreProvider.samplePhotos(Files.createTempDirectory("photos").toFile());
        MediaStoreProvider.register(photos);
        LanguageServer languages = LanguageServer.start(new File("stubs/languages"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(languages.port()));
        try (KioskHost kiosk = KioskHost.start(Files.createTempDirectory("kiosk").toFile())) {
            Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            do {
                show(activity);
                use(activity);
            } while ((activity = Device.next(10000)) != null);
            System.out.println("== the kiosk received: " + String.join(", ", kiosk.folder().list()));
        } finally {
            languages.close();
        }
    }

    /** What a user does on the screen. */
    private void use(Activity activity) throws Exception {
        if (activity instanceof InfoActivity) {
            activity.findViewById(R.id.button_showgridview).performClick();
        } else if (activity instanceof SelectImageListActivity) {
            activity.findViewById(R.id.button_calendar).performClick();
            View window = activity.getWindow().getDecorView();
            Device.waitFor(() -> !Device.views(window, ExGridView.class).isEmpty() && Device.views(window, ExGridView.class).get(0).getItemList()
                    .stream().allMatch(photo -> photo instanceof FillerPhoto || photo.getPreviewed()), 15000);
            show(activity);
            for (ThumbnailImageView thumbnail : Device.views(window, ThumbnailImageView.class).subList(0, 2)) {
                ((View) thumbnail.getParent().getParent()).performClick();
            }
            show(activity);
            activity.findViewById(R.id.button_upload).performClick();
        } else if (activity instanceof AuthenticationActivity) {
            ((EditText) activity.findViewById(R.id.auth_id)).setText("1234");
            show(activity);
            activity.findViewById(R.id.auth_button).performClick();
            Device.offerRequestedNetwork(10000);
        } else if (activity instanceof UploadStatusActivity) {
            Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
            show(activity);
        }
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        File png = Device.screenshot(activity, new File("target/screens/" + (++screens) + "-" + name + ".png"));
        System.out.println("== " + name + " (" + png + ")");
        for (String text : Device.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog] " + shadowOf(dialog).getMessage());
        }
    }
}
