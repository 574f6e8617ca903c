/*
 * Drives the photo picker, its zoom variant and the selected-photos screens under Robolectric, on
 * sample photos that MediaStoreProvider serves from a temporary folder. Each test starts from
 * Device.setUp and a freshly registered sample folder, then checks the selection held by AppBase
 * (getSelectImageList) after long presses, clicks, dialogs and switches. Screens are reached
 * either by building an activity directly or through the right-hand drawer menu via drawer, which
 * takes the activity that menu action starts from Device.next. Loading runs asynchronously, so
 * each assertion follows a Device.waitFor poll on an enabled button, built pager pages or
 * previewed grid items.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.activity.SelectImageListZoomActivity;
import sh.android.wifi.activity.SelectedImagesListActivity;
import sh.android.wifi.activity.SelectedImagesListZoomActivity;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.view.ExGridView;
import sh.android.wifi.view.ThumbnailImageView;
import standin.MediaStoreProvider;

/**
 * Jobs 6 and 7: the zoom picker and the selected-photos screens, on the media-store stand-in's photos.
 * NATIVE graphics: the thumbnails (ImageDecoder) and the zoom pages (BitmapFactory) need real decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedPhotosTest {
    /**
     * The application object as AppBase; its selection list and saved options are what the tests
     * set up and assert on.
     */
    private AppBase appBase;
    /**
     * Root of the sample photos; photo builds paths under it so they compare equal to the paths
     * the screens put into the selection.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Device setup runs before the media store is registered, so every screen built later
        // queries this test's sample folder.
        Device.setUp();
        dir = MediaStoreProvider.samplePhotos(Files.createTempDirectory("photos").toFile());
        // Tests that call register again afterwards point later screens at another folder, for
        // example an empty one or one that is then shut down.
        MediaStoreProvider.register(dir);
        appBase = (AppBase) Device.app();
    }

    /**
     * Fires a menu id of the right-hand NavigationView as a tap would and returns the next
     * activity it starts, waiting up to 10 seconds for it.
     */
    private static Activity drawer(Activity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.navRight)).getMenu().performIdentifierAction(item, 0);
        return Device.next(10000);
    }

    /**
     * new File(dir, name).getPath() gives the same string form as the paths in the selection list,
     * so assertEquals on lists works.
     */
    private String photo(String name) {
        return new File(dir, name).getPath();
    }

    @Test
    public void longPressOpensZoomPickerWhereSelectAndDeselectChangeTheSelection() throws Exception {
        // The date grid is opened through the drawer; the third thumbnail (index 2) is pressed,
        // hence the wait for more than two thumbnails.
        Activity picker = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_date_images);
        View window = picker.getWindow().getDecorView();
        assertTrue(Device.waitFor(() -> Device.views(window, ThumbnailImageView.class).size() > 2, 10000));
        ThumbnailImageView thumb = Device.views(window, ThumbnailImageView.class).get(2);
        // The URL of that thumbnail is the path that selecting on the zoom page must add.
        String shown = thumb.getUrl();
        // A finger held on the photo, then lifted: the long press opens the zoom picker and selects nothing.
        View cell = (View) thumb.getParent().getParent();
        // The cell's position in the window; the down and up events land 5 px inside its top-left
        // corner.
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // A condition that is never true just lets one second pass with the finger down, long
        // enough for the press to count as a long press.
        Device.waitFor(() -> false, 1000);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // A short pause after lifting, so a click handler would have run if the release had been
        // taken as a tap; the selection must still be empty.
        Device.waitFor(() -> false, 300);
        assertTrue(appBase.getSelectImageList().isEmpty());

        Activity zoom = Device.next(10000);
        assertEquals(SelectImageListZoomActivity.class, zoom.getClass());
        // On the zoom picker button_album selects the current page and button_calendar deselects
        // it, as the two assertions below show; select is only pressed once it is enabled.
        View select = zoom.findViewById(R.id.button_album);
        assertTrue(Device.waitFor(select::isEnabled, 10000));
        select.performClick();
        // Selecting adds exactly the long-pressed photo, and deselecting removes it again.
        assertEquals(Arrays.asList(shown), appBase.getSelectImageList());
        zoom.findViewById(R.id.button_calendar).performClick();
        assertTrue(appBase.getSelectImageList().isEmpty());
    }

    @Test
    public void selectedPhotosTapDeselectsAndDeselectAllEmpties() throws Exception {
        // Two photos are selected; only tapped is clicked, so kept must remain.
        String kept = photo("Pictures/Holiday/beach.jpg"), tapped = photo("DCIM/Camera/IMG_20240504_123000.jpg");
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(kept, tapped)));
        Activity screen = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_selected_images);
        // The first ExGridView inside the non-scrolling area holds the selected photos.
        ExGridView grid = Device.views(screen.findViewById(R.id.nonscroll_drawarea), ExGridView.class).get(0);
        // Waiting until every item reports getPreviewed ensures the thumbnails and their URLs
        // exist before the loop searches for tapped.
        assertTrue(Device.waitFor(() -> grid.getItemList().stream().allMatch(Photo::getPreviewed), 10000));

        // Tapping the cell, the thumbnail's grandparent, on this screen deselects that photo
        // rather than adding it.
        for (ThumbnailImageView thumb : Device.views(grid, ThumbnailImageView.class)) {
            if (thumb.getUrl().equals(tapped)) {
                ((View) thumb.getParent().getParent()).performClick();
            }
        }
        assertEquals(Arrays.asList(kept), appBase.getSelectImageList());

        // Clearing asks for confirmation; its positive button empties the selection and returns to
        // the picker.
        screen.findViewById(R.id.button_clear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SelectImageListActivity.class, Device.next(10000).getClass());
        assertTrue(appBase.getSelectImageList().isEmpty());
    }

    @Test
    public void zoomSwitchShowsSelectedPhotosOneAtATime() throws Exception {
        // Two selected photos; checking the zoom switch, the action view of the nav_zoom item,
        // moves the picker into zoom mode.
        String first = photo("Pictures/Holiday/sunset.jpg"), other = photo("DCIM/Camera/IMG_20240504_120000.jpg");
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(first, other)));
        Activity picker = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_date_images);
        NavigationView nav = picker.findViewById(R.id.navRight);
        ((SwitchCompat) nav.getMenu().findItem(R.id.nav_zoom).getActionView()).setChecked(true);
        // The switch itself starts the zoom picker, so no drawer call is needed here.
        Activity zoom = Device.next(10000);
        assertEquals(SelectImageListZoomActivity.class, zoom.getClass());

        // From zoom mode, the selected-photos entry opens the zoom variant of the selected screen.
        drawer(zoom, R.id.nav_selected_images);
        Activity selected = Device.next(10000);
        assertEquals(SelectedImagesListZoomActivity.class, selected.getClass());
        View deselect = selected.findViewById(R.id.button_deselect_single);
        // The first page shows first, so deselecting once it is enabled leaves only other.
        assertTrue(Device.waitFor(deselect::isEnabled, 10000));
        deselect.performClick();
        assertEquals(Arrays.asList(other), appBase.getSelectImageList());
        // Upload starts AuthenticationActivity and must keep the selection unchanged.
        selected.findViewById(R.id.button_upload).performClick();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(other), appBase.getSelectImageList());
    }

    /** Opens the zoom picker on the date view and waits until its pager is built. */
    private static SelectImageListZoomActivity zoomPicker() {
        SelectImageListZoomActivity zoom = Robolectric.buildActivity(SelectImageListZoomActivity.class).setup().get();
        // Fails the test if button_clear is still disabled after 10 seconds.
        assertTrue(Device.waitFor(zoom.findViewById(R.id.button_clear)::isEnabled, 10000));
        return zoom;
    }

    @Test
    public void zoomPickerWithoutPhotosTakesTheDeselectTap() throws Exception {
        // An empty folder replaces the samples, so the zoom picker has no page; a deselect click
        // must then leave the empty selection as it is.
        MediaStoreProvider.register(Files.createTempDirectory("none").toFile());
        SelectImageListZoomActivity zoom = zoomPicker();
        zoom.findViewById(R.id.button_calendar).performClick();
        assertTrue(appBase.getSelectImageList().isEmpty());
    }

    @Test
    public void zoomPickerOptionsSelectionIsSent() throws Exception {
        SelectImageListZoomActivity zoom = zoomPicker();
        // showSelectedOptions opens the options dialog; ticking "all" and confirming selects every
        // photo in the sample folder, which holds five.
        zoom.showSelectedOptions();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) options.findViewById(R.id.checkboxSelected_All)).setChecked(true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A 100 ms pause lets the confirmation's work finish before the selection is counted.
        Device.waitFor(() -> false, 100);
        assertEquals(5, appBase.getSelectImageList().size());
        // Upload from the zoom picker keeps all five photos selected.
        zoom.findViewById(R.id.button_upload).performClick();
        assertEquals(5, appBase.getSelectImageList().size());
    }

    @Test
    public void zoomPickerOptionsShowTheSavedOptions() throws Exception {
        // Saved options: "all" off, the count limit on with 2; the dialog must load them into its
        // checkbox and text field.
        appBase.saveSelectedOption_All(false);
        appBase.saveSelectedOption_Count(true);
        appBase.saveSelectedOption_Counter(2);
        SelectImageListZoomActivity zoom = zoomPicker();
        zoom.showSelectedOptions();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) options.findViewById(R.id.checkboxMax_Images)).isChecked());
        assertEquals("2", ((EditText) options.findViewById(R.id.edittextCountImages)).getText().toString());
        // Tapping the start-date field opens a DatePickerDialog, expected to start in the current
        // year as Joda's DateTime gives it.
        options.findViewById(R.id.edittextStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(new org.joda.time.DateTime().getYear(), picker.getDatePicker().getYear());
    }

    @Test
    public void zoomScreensShowAnUndecodablePhotoAsAnEmptyPage() throws Exception {
        // A file holding plain text that no image decoder can read, selected alone.
        File broken = new File(dir, "Pictures/Holiday/broken.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(broken.getPath())));
        // The newest file, so the first page of both zoom screens.
        ViewGroup pages = zoomPicker().findViewById(R.id.viepagerImageZoom);
        // A page is still added for the undecodable file; the wait fails if the pager stays empty.
        assertTrue(Device.waitFor(() -> pages.getChildCount() > 0, 10000));

        // The "zoom" view mode is saved before the selected zoom screen is built, which must also
        // give the broken file a page.
        appBase.saveImageViewModus("zoom");
        Activity selected = Robolectric.buildActivity(SelectedImagesListZoomActivity.class).setup().get();
        ViewGroup selectedPages = selected.findViewById(R.id.viepagerImageZoom);
        assertTrue(Device.waitFor(() -> selectedPages.getChildCount() > 0, 10000));
    }

    @Test
    public void selectedZoomScreenOffersNoDeselectWhenTheSelectedFilesAreGone() throws Exception {
        // The selected path names a file that does not exist.
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(photo("Pictures/Holiday/gone.jpg"))));
        appBase.saveImageViewModus("zoom");
        Activity selected = Robolectric.buildActivity(SelectedImagesListZoomActivity.class).setup().get();
        // Deselect-all turns enabled once loading ends, while single deselect and select stay
        // disabled because no page shows a file.
        assertTrue(Device.waitFor(selected.findViewById(R.id.button_deselect_all)::isEnabled, 10000));
        assertFalse(selected.findViewById(R.id.button_deselect_single).isEnabled());
        assertFalse(selected.findViewById(R.id.button_select_single).isEnabled());
    }

    @Test
    public void selectedPhotosBackCancelledThenSendLeaves() throws Exception {
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(photo("Pictures/Holiday/beach.jpg"))));
        Activity screen = Robolectric.buildActivity(SelectedImagesListActivity.class).setup().get();
        assertTrue(Device.waitFor(screen.findViewById(R.id.button_upload)::isEnabled, 10000));
        // Leaving by back key and finishAfterTransition raises a dialog that is cancelled; the
        // screen must then still take the upload click, which finishes it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.finishAfterTransition();
        ShadowDialog.getLatestDialog().cancel();
        Device.waitFor(() -> false, 100);
        screen.findViewById(R.id.button_upload).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectedVideoShowsItsLengthInMinutesAndSeconds() throws Exception {
        // A kiosk that takes videos up to two minutes, and a phone in a time zone half an hour off the hour.
        appBase.saveSupportOption("1");
        // The 95-second video stays under the 120-second limit, so it is listed with its length.
        appBase.savePlaybackTimeOption("120");
        File video = new File(dir, "DCIM/Camera/VID_20240504_130000.mp4");
        // moov box holding an mvhd box: time scale 1000, duration 95000, so 95 s
        Files.write(video.toPath(), ByteBuffer.allocate(36).putInt(36).putInt(0x6d6f6f76).putInt(28).putInt(0x6d766864)
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(95000).array());
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(video.getPath())));
        // The default zone is changed only inside try and restored in finally, so later tests in
        // the same JVM keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity screen = Robolectric.buildActivity(SelectedImagesListActivity.class).setup().get();
            assertTrue(Device.waitFor(() -> screen.findViewById(R.id.durationTextView) != null, 10000));
            // 95 s is 1 minute 35 seconds, shown as "01:35"; the +5:30 zone offset must not appear
            // in the length.
            assertEquals("01:35", ((TextView) screen.findViewById(R.id.durationTextView)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void selectedPhotosLoadFailureShowsTheMessage() throws Exception {
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(photo("Pictures/Holiday/beach.jpg"))));
        // Shutting down the freshly registered provider makes the photo load fail, and the screen
        // must show the message in a dialog within 10 seconds.
        MediaStoreProvider.register(dir).shutdown();
        Robolectric.buildActivity(SelectedImagesListActivity.class).setup();
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "No photo information found.".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 10000));
    }
}
