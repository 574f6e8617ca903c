/*
 * Covers two ways into the app from outside: an NFC tag read at the kiosk, and photos shared from
 * another app. start() lets the package manager pick the activity from the manifest's intent
 * filters, as the system does. The media store is filled in setUp with sample photos, and item()
 * turns a file path into its media content URI. In the tag test, a local kiosk host receives the
 * upload and writes one checksum line per file. Device.offerRequestedNetwork stands in for the
 * system's network answer so the screen's worker thread can go on. The share tests then read the
 * app's selection list and the next started activity.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.android.wifi.activity.InfoActivity;
import sh.android.wifi.activity.SelectedImagesListActivity;
import sh.android.wifi.activity.UploadStatusActivity;
import standin.KioskHost;
import standin.MediaStoreProvider;

/** Jobs 10 and 11: a start from the kiosk's NFC tag, and photos shared into the app. */
@RunWith(RobolectricTestRunner.class)
public class NfcShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application object, which holds the selection list and the NFC authentication data
     * between screens.
     */
    private AppBase app;
    /**
     * The root of the sample photos; photo() turns paths relative to it into the absolute paths
     * the app stores.
     */
    private File photos;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = (AppBase) Device.app();
        // The photos go into a subfolder of the test's temporary folder, so the kiosk folder made
        // later is kept apart from them.
        photos = MediaStoreProvider.samplePhotos(tmp.newFolder("media"));
        MediaStoreProvider.register(photos);
    }

    /** Starts the activity the manifest picks for the intent, as the system does. */
    private Activity start(Intent intent) throws Exception {
        // resolveActivity applies the manifest's intent filters; when nothing matches it returns
        // null, and this line then throws a NullPointerException.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    private String photo(String path) {
        return new File(photos, path).getPath();
    }

    @Test
    public void tagPinUploadsSelection() throws Exception {
        // The selection is set before the tag is read, as a user would pick photos before going to
        // the kiosk.
        List<String> chosen = Arrays.asList(photo("DCIM/Camera/IMG_20240504_120000.jpg"), photo("Pictures/Holiday/beach.jpg"));
        app.setSelectImageList(new ArrayList<>(chosen));
        // The tag's single text record carries the PIN "1234". setPackage limits the intent to
        // this app, so no other installed app can take it.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(NdefRecord.createTextRecord("en", "1234"))});
        // try-with-resources stops the kiosk host after the test, even when an assertion fails.
        try (KioskHost kiosk = KioskHost.start(tmp.newFolder("kiosk"))) {
            start(tag);
            assertEquals(SelectedImagesListActivity.class, Device.next(10000).getClass());

            // The screen authenticates with the tag's PIN on a worker thread that waits for the network.
            assertTrue(Device.offerRequestedNetwork(10000));
            // Offering the network lets the authentication finish, and the app then moves on to
            // the upload status screen.
            assertEquals(UploadStatusActivity.class, Device.next(10000).getClass());
            // The PIN the app stored must be the one from the tag.
            assertEquals("1234", app.getNfcAuthData().getPinCode());

            // Polls for up to 30 seconds until there is one checksum line per chosen photo, that
            // is, 2 lines.
            assertTrue(Device.waitFor(() -> kiosk.checksumLines().size() == chosen.size(), 30000));
            for (String path : chosen) {
                // The kiosk stores each file under its bare name, so Holiday/beach.jpg arrives as
                // beach.jpg and is compared byte for byte with the original.
                File sent = new File(kiosk.folder(), new File(path).getName());
                assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(sent.toPath())));
            }

            // The same tag after the upload: the authentication ended with its connection, so the tag joins again.
            assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            // The dialog marks the end of the upload, and by then the authentication data must be
            // cleared, so a second tag has to authenticate again.
            assertNull(app.getNfcAuthData());
            // The selection is set again before the second tag, so the second upload has the same
            // two photos to send.
            app.setSelectImageList(new ArrayList<>(chosen));
            start(tag);
            assertEquals(SelectedImagesListActivity.class, Device.next(10000).getClass());
            assertTrue(Device.offerRequestedNetwork(10000));
            assertEquals(UploadStatusActivity.class, Device.next(10000).getClass());
            // The kiosk's checksum lines add up over both uploads: 2 + 2 = 4.
            assertTrue(Device.waitFor(() -> kiosk.checksumLines().size() == 2 * chosen.size(), 30000));
        }
    }

    private Uri item(String path) {
        // The media store row is found by its DATA column, which holds the file path, and its _ID
        // becomes the last part of the item's content URI.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // When no row matches, moveToFirst returns false and getLong throws, so an unknown
            // path fails here.
            c.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    @Test
    public void sharedPhotosJoinSelectionOnceUpTo1000() throws Exception {
        String a = photo("DCIM/Camera/IMG_20240504_121500.jpg"), b = photo("Pictures/Holiday/sunset.jpg");
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(item(a), item(b)))));
        // Shared photos are added in the order of the stream list: a, then b.
        assertEquals(Arrays.asList(a, b), app.getSelectImageList());
        // A share ends by starting the selection list screen.
        assertEquals(SelectedImagesListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, item(b)));
        // Sharing b again does not add a second entry for it.
        assertEquals(Arrays.asList(a, b), app.getSelectImageList());

        // At 999 selected, only the first of two shared photos goes in.
        ArrayList<String> full = new ArrayList<>();
        // The 999 placeholder paths fill the list to one below the limit of 1000; none of them has
        // to exist.
        for (int i = 0; i < 999; i++) full.add("/none/" + i + ".jpg");
        app.setSelectImageList(full);
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(item(a), item(b)))));
        assertEquals(1000, app.getSelectImageList().size());
        // The first shared photo takes index 999, the last free place; b would have been the
        // 1001st and is left out.
        assertEquals(a, app.getSelectImageList().get(999));
    }

    @Test
    public void sharingSelectedPhotoAgainOpensSelection() throws Exception {
        String b = photo("Pictures/Holiday/sunset.jpg");
        // b is already the only selected photo, so the share adds nothing.
        app.setSelectImageList(new ArrayList<>(Arrays.asList(b)));
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, item(b)));
        assertEquals(Arrays.asList(b), app.getSelectImageList());
        // Even though nothing was added, the share still opens the selection list.
        assertEquals(SelectedImagesListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A share from an app whose provider gives the bytes but no file path, so the app copies the image. */
    private Uri unknown(String name, byte[] data) {
        // The URI is outside the media store and the resolver gives only a stream for it, so the
        // app has no file path and must copy the bytes.
        Uri uri = Uri.parse("content://sh.android.wifi.test.files/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));
        return uri;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodableShareOpensDefaultView() throws Exception {
        // The bytes "no image" cannot be decoded, so the share falls back to the info screen.
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, unknown("a.jpg", "no image".getBytes())));
        assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An empty stream in a multiple share ends the same way, and nothing is added to the
        // selection.
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(unknown("b.jpg", new byte[0])))));
        assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSelectImageList().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareThatCannotBeCopiedOpensDefaultView() throws Exception {
        // The gallery cannot store the copy: where its Pictures folder belongs there is a file.
        File full = tmp.newFolder("full");
        // A plain file named Pictures stops anything from creating a Pictures folder under this
        // root.
        assertTrue(new File(full, "Pictures").createNewFile());
        // From here the media store is rooted at the folder that cannot hold a copy, in place of
        // the sample photos.
        MediaStoreProvider.register(full);
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, unknown("c.jpg", Files.readAllBytes(new File(photo("Pictures/Holiday/sunset.jpg")).toPath()))));
        assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSelectImageList().isEmpty());
    }
}
