/*
 * Runs the upload path end to end against a KioskHost started on a temporary folder: the selection
 * is put into AppBase, the PIN is typed and submitted, the requested network is offered, and
 * UploadStatusActivity is awaited. Checks then read the result dialog's message, compare the
 * kiosk's received files byte for byte with the sources and inspect the kiosk's checksum answers,
 * including retries it was told to give. The kiosk is started before each test and closed after
 * it.
 */
package sh.android.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.UploadStatusActivity;
import sh.android.wifi.connection.WifiIConstants;
import standin.KioskHost;
import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Each test gets its own kiosk and photo folders, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private KioskHost kiosk;
    private File a, b, c, d, e;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        kiosk = KioskHost.start(tmp.newFolder("kiosk"));
        File photos = MediaStoreProvider.samplePhotos(tmp.newFolder("photos"));
        // Five sample files, a to e, used as upload sets of different sizes.
        a = new File(photos, "DCIM/Camera/IMG_20240504_120000.jpg");
        b = new File(photos, "DCIM/Camera/IMG_20240504_121500.jpg");
        c = new File(photos, "DCIM/Camera/IMG_20240504_123000.jpg");
        d = new File(photos, "Pictures/Holiday/beach.jpg");
        e = new File(photos, "Pictures/Holiday/sunset.jpg");
    }

    @After
    public void tearDown() {
        kiosk.close();
    }

    /** Selects the photos, authenticates with the PIN as a user does and returns the upload screen it opens. */
    private Activity upload(File... files) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        ((AppBase) Device.app()).setSelectImageList(paths);
        // The PIN screen is built directly; the upload screen must follow within 5 seconds.
        enterPin(Robolectric.buildActivity(AuthenticationActivity.class).setup().get());
        Activity upload = Device.next(5000);
        assertEquals(UploadStatusActivity.class, upload.getClass());
        return upload;
    }

    /** Types the kiosk's PIN, presses next and offers the network the app asks for, as the system does. */
    private static void enterPin(AuthenticationActivity auth) {
        ((EditText) auth.findViewById(R.id.auth_id)).setText("1234");
        auth.findViewById(R.id.auth_button).performClick();
        // Fails unless the app requests a network that is offered within 5 seconds.
        assertTrue(Device.offerRequestedNetwork(5000));
    }

    /** The result dialog's message, once one shows. */
    private static String result(long millis) {
        // Fails if no alert dialog appears within millis, otherwise returns its message as a
        // string.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, millis));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void assertArrived(File... files) throws Exception {
        for (File file : files) {
            // Compares each source with the same-named file in the kiosk folder; a file missing
            // there makes readAllBytes throw, failing the test.
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(kiosk.folder(), file.getName()).toPath()));
        }
    }

    /** The kiosk's answers to the app's sums, "<file> <answer>" each. */
    private List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (String line : kiosk.checksumLines()) {
            // Fields 0 and 3 of each space-separated checksum line are the file name and the
            // answer, OK or RETRY in these tests.
            String[] f = line.split(" ");
            answers.add(f[0] + " " + f[3]);
        }
        return answers;
    }

    @Test
    public void selectedPhotosArriveWholeAndSuccessShows() throws Exception {
        Activity upload = upload(a, b, c);

        assertEquals(Device.app().getString(R.string.msg_success_upload), result(15000));
        assertArrived(a, b, c);
        // Success shows the "3 photos" count and a progress bar at its maximum.
        assertTrue(Device.texts(upload).contains("3 photos"));
        ProgressBar progress = upload.findViewById(R.id.progress);
        assertEquals(progress.getMax(), progress.getProgress());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicDisplayLanguageStillUploads() throws Exception {
        // With Arabic resources the same files must still arrive intact.
        upload(a, b);

        assertEquals(Device.app().getString(R.string.msg_success_upload), result(15000));
        assertArrived(a, b);
    }

    @Test
    @Config(qualifiers = "iw")
    public void rightToLeftShowsTotalOfPhotos() throws Exception {
        Activity upload = upload(a, b, c);

        assertEquals(Device.app().getString(R.string.msg_success_upload), result(15000));
        // In Hebrew the count is the images label, a space and 3.
        assertEquals(Device.app().getString(R.string.images) + " 3", ((TextView) upload.findViewById(R.id.proceed_cnt)).getText().toString());
    }

    @Test
    public void uploadEndLeavesKioskNetwork() throws Exception {
        upload(a);

        assertEquals(Device.app().getString(R.string.msg_success_upload), result(15000));
        // After success no network remains bound to the process.
        assertNull(((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getBoundNetworkForProcess());
    }

    @Test
    public void fileAnsweredRetryIsSentAgain() throws Exception {
        // The kiosk answers RETRY once for a; the app resends a, then sends b, giving the three
        // answers below.
        kiosk.answerRetry(a.getName(), 1);
        upload(a, b);

        assertEquals(Device.app().getString(R.string.msg_success_upload), result(15000));
        assertEquals(List.of(a.getName() + " RETRY", a.getName() + " OK", b.getName() + " OK"), answers());
        assertArrived(a, b);
    }

    @Test
    public void fileRefusedThreeTimesFailsAndResendAuthenticatesOnceMore() throws Exception {
        // Three RETRY answers for a make the app give up with errorCode 5004 before b is ever
        // sent.
        kiosk.answerRetry(a.getName(), 3);
        upload(a, b);

        assertEquals(Device.app().getString(R.string.unsent) + "\nerrorCode : 5004", result(15000));
        assertEquals(List.of(a.getName() + " RETRY", a.getName() + " RETRY", a.getName() + " RETRY"), answers());
        assertFalse(new File(kiosk.folder(), b.getName()).exists());

        // The failure dialog's negative button leads back to the PIN screen; after a second PIN
        // exactly one upload screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        enterPin((AuthenticationActivity) Device.next(2000));
        assertEquals(UploadStatusActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void cancelStopsUploadWithOneCancelResult() throws Exception {
        Activity upload = upload(a, b, c, d, e);
        // Cancel is pressed right after the upload screen opens, so fewer than all five files
        // reach the kiosk.
        upload.findViewById(R.id.btnCancel).performClick();

        assertEquals(WifiIConstants.MESSAGE_UPLOAD_CANCELED, result(5000));
        // Waiting up to 2 seconds for a second dialog, which must never show.
        Device.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1, 2000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(kiosk.folder().list().length < 5);
    }
}
