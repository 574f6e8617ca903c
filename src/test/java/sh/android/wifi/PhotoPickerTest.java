/*
 * Drives the photo picker: the album list, the date grid, selecting photos by tap and by the
 * options dialog, the confirmation dialogs, and the media permission request. start() builds the
 * picker as after application start, and waitShown() polls the main looper until the rows or the
 * grid and their thumbnails are ready, because taps made earlier are refused. grid() finds the
 * grid on top of the picker's draw area, and cell() maps a photo's path to the grid child that
 * shows it. The tests check the AppBase selection list and the label "Selected: n / 1000" after
 * each step. Dialogs are read through ShadowDialog, which returns the latest one shown.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.view.ExGridView;
import sh.android.wifi.view.FillerPhoto;
import standin.MediaStoreProvider;

/**
 * Native graphics give decoded thumbnails real pixel sizes, which the square-thumbnail checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {
    /**
     * The application object that holds the selection list the picker reads and writes.
     */
    private AppBase appBase;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // A temporary directory made with Files is not removed by a JUnit rule, so the sample
        // photos stay on disk after the run.
        dir = MediaStoreProvider.samplePhotos(Files.createTempDirectory("photos").toFile());
        // The sample photos are registered as media store content before any picker is built, so
        // its first query finds them.
        MediaStoreProvider.register(dir);
        appBase = (AppBase) Device.app();
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /** Starts the picker as after application start (album list), with date true goes on to the date grid (footer "Date"). */
    private SelectImageListActivity start(boolean date) {
        // The "application_start" extra makes the picker open at the album list.
        SelectImageListActivity picker = Robolectric.buildActivity(SelectImageListActivity.class,
                new Intent(Device.app(), SelectImageListActivity.class).putExtra("application_start", true)).setup().get();
        // Each screen change is waited for separately; a click made on the album list before it is
        // built would be refused.
        waitShown(picker);
        if (date) {
            picker.findViewById(R.id.button_calendar).performClick();
            // The date grid needs its own wait, because the click only starts the switch and the
            // grid fills in later.
            waitShown(picker);
        }
        return picker;
    }

    /** Waits until the screen is built and every shown photo's thumbnail is loaded (taps are refused before). */
    private static void waitShown(SelectImageListActivity picker) {
        // With no grid on top, the album list counts as shown once it has a row. A grid counts as
        // shown once it has children and every item is either a FillerPhoto or has a loaded
        // preview.
        assertTrue(Device.waitFor(() -> {
            ExGridView grid = grid(picker);
            ViewGroup rows = picker.findViewById(R.id.scroll_drawarea);
            return grid == null ? rows.getChildCount() > 0
                    : grid.getChildCount() > 0 && grid.getItemList().stream().allMatch(p -> p instanceof FillerPhoto || p.getPreviewed());
        }, 15000));
    }

    private static ExGridView grid(SelectImageListActivity picker) {
        // The last child of the draw area is the screen on top. The album list is a ScrollView
        // with the id base_scrollview; any other top view is a container whose first child is the
        // grid.
        ViewGroup area = picker.findViewById(R.id.nonscroll_drawarea);
        View top = area.getChildAt(area.getChildCount() - 1);
        return top.getId() == R.id.base_scrollview ? null : (ExGridView) ((ViewGroup) top).getChildAt(0);
    }

    /** The grid cell that shows the photo at path. */
    private View cell(SelectImageListActivity picker, String path) {
        ExGridView grid = grid(picker);
        List<Photo> items = grid.getItemList();
        for (int i = 0; i < items.size(); i++) {
            if (path.equals(items.get(i).getThumbnails()[0].getUrl())) {
                // Grid children exist only for visible positions, so the item index is shifted by
                // the first visible position: item 5 with position 3 first visible is child 2. A
                // photo scrolled out of view gives null.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        // A path the grid does not list fails the test here, with the path in the message.
        throw new AssertionError("no cell for " + path);
    }

    private static String label(SelectImageListActivity picker) {
        return ((TextView) picker.findViewById(R.id.label_imagecount)).getText().toString();
    }

    private static String message() {
        // Reads the standard message view of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tapSelectsAndDeselectsAndDeselectAllClears() throws Exception {
        // A GIF is listed but its suffix is not in mime_array: a tap is refused with the 9809 message.
        File gif = new File(dir, "Pictures/Holiday/anim.gif");
        // The copy takes beach.jpg's modification time, so the GIF lands in the same date group as
        // beach.jpg.
        Files.copy(new File(path("Pictures/Holiday/beach.jpg")).toPath(), gif.toPath());
        gif.setLastModified(new File(path("Pictures/Holiday/beach.jpg")).lastModified());
        SelectImageListActivity picker = start(true);
        // The first four texts are the title, the counter and the two date headers, newest first.
        assertEquals(Arrays.asList("Photos by date", "Selected: 0 / 1000", "05/11/2024", "05/04/2024"), Device.texts(picker).subList(0, 4));
        String beach = path("Pictures/Holiday/beach.jpg");

        cell(picker, beach).performClick();
        // One tap adds the path to the application's selection, and the label and the Send button
        // follow it.
        assertEquals(Collections.singletonList(beach), appBase.getSelectImageList());
        assertEquals("Selected: 1 / 1000", label(picker));
        assertTrue(picker.findViewById(R.id.button_upload).isEnabled());

        cell(picker, beach).performClick();
        assertEquals(Collections.emptyList(), appBase.getSelectImageList());
        assertEquals("Selected: 0 / 1000", label(picker));
        // With nothing selected, Send is disabled.
        assertFalse(picker.findViewById(R.id.button_upload).isEnabled());

        cell(picker, gif.getPath()).performClick();
        assertEquals(Collections.emptyList(), appBase.getSelectImageList());
        // The refused GIF leaves the selection empty and shows a message dialog instead.
        assertEquals("This file cannot be selected.", message());

        // "Deselect all" asks first (text_clear), then clears the selection.
        cell(picker, beach).performClick();
        cell(picker, path("DCIM/Camera/IMG_20240504_120000.jpg")).performClick();
        assertEquals(2, appBase.getSelectImageList().size());
        // In the date grid with photos selected, the button that opened the grid now asks to
        // deselect all.
        assertTrue(picker.findViewById(R.id.button_calendar).isEnabled());
        picker.findViewById(R.id.button_calendar).performClick();
        assertEquals("Deselect all photos shown?", message());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is never true makes waitFor a fixed wait of about 100 ms, with the main
        // looper run at least once, so the dialog's work completes.
        Device.waitFor(() -> false, 100);
        assertEquals(Collections.emptyList(), appBase.getSelectImageList());
        // Clearing the selection reloads the grid, so the label is read only after the thumbnails
        // are shown again.
        waitShown(picker);
        assertEquals("Selected: 0 / 1000", label(picker));
    }

    @Test
    public void optionsMaxSelectsNewestPhotosAndKeepsEarlierOnes() throws Exception {
        String old = path("DCIM/Camera/IMG_20240504_120000.jpg");
        // This photo is selected before the picker opens; the options dialog must keep it.
        appBase.setSelectImageList(new ArrayList<>(Collections.singletonList(old)));
        SelectImageListActivity picker = start(true);

        picker.findViewById(R.id.button_album).performClick();
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog counts all five sample photos: three under Camera and two under Holiday.
        assertEquals("of 5 photos", ((TextView) options.findViewById(R.id.textviewtMaxImages)).getText().toString());
        ((CheckBox) options.findViewById(R.id.checkboxMax_Images)).setChecked(true);
        ((EditText) options.findViewById(R.id.edittextCountImages)).setText("2");
        ((CheckBox) options.findViewById(R.id.checkboxSelectedImages)).setChecked(true);
        // With "max" at 2 and "keep selected" checked, confirming adds the two newest photos after
        // the photo already chosen.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> false, 100);

        // The kept photo comes first, then sunset.jpg and beach.jpg, newest first, which makes 3
        // in all.
        assertEquals(Arrays.asList(old, path("Pictures/Holiday/sunset.jpg"), path("Pictures/Holiday/beach.jpg")),
                appBase.getSelectImageList());
        waitShown(picker);
        assertEquals("Selected: 3 / 1000", label(picker));

        // "Send" keeps the selection and goes on to the authentication.
        picker.findViewById(R.id.button_upload).performClick();
        // The selection is not cleared when the picker goes on to authentication.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, appBase.getSelectImageList().size());
    }

    @Test
    public void albumListShowsFoldersWithCountsAndOpensOne() throws Exception {
        SelectImageListActivity picker = start(false);
        // The limit is announced in a toast with a custom view, so its text is read from that
        // view's toast_view.
        assertEquals("You can select up to 1000 photos.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_view)).getText().toString());
        List<String> texts = Device.texts(picker);
        // Each album row shows its name, its photo count and its folder path; Holiday is listed
        // before Camera.
        assertEquals(Arrays.asList("Albums", "Selected: 0 / 1000", "Holiday", "2 photos", path("Pictures/Holiday"),
                "Camera", "3 photos", path("DCIM/Camera")), texts.subList(0, 8));

        ViewGroup rows = picker.findViewById(R.id.scroll_drawarea);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        // Opening an album replaces the list with a grid, which is waited for like any other
        // screen.
        waitShown(picker);
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.title_root)).getText().toString());
        List<String> shown = new ArrayList<>();
        for (Photo photo : grid(picker).getItemList()) {
            shown.add(photo.getThumbnails()[0].getUrl());
        }
        // The album grid lists its photos newest first: sunset.jpg before beach.jpg.
        assertEquals(Arrays.asList(path("Pictures/Holiday/sunset.jpg"), path("Pictures/Holiday/beach.jpg")), shown);
        // Two photos make two cells, with no filler cells.
        assertEquals(2, grid(picker).getChildCount());

        // The drawer's square switch reloads the album with square thumbnails.
        NavigationView nav = picker.findViewById(R.id.navRight);
        ((SwitchCompat) nav.getMenu().findItem(R.id.nav_square).getActionView()).setChecked(true);
        // Switching to square reloads the album, so the thumbnails are read only after they are
        // shown again.
        waitShown(picker);
        for (int i = 0; i < 2; i++) {
            Drawable thumbnail = ((ImageView) grid(picker).getChildAt(i).findViewById(R.id.image)).getDrawable();
            // A square thumbnail has equal intrinsic width and height.
            assertEquals(thumbnail.getIntrinsicWidth(), thumbnail.getIntrinsicHeight());
        }

        // The title bar's back arrow returns to the album list.
        picker.findViewById(R.id.button_back).performClick();
        // Going back from the album rebuilds the album list, which has to be shown before its
        // title is read.
        waitShown(picker);
        assertEquals("Albums", ((TextView) picker.findViewById(R.id.title_root)).getText().toString());
    }

    @Test
    public void backAsksThenEndsTheApp() throws Exception {
        SelectImageListActivity picker = start(false);
        // Only the down event is sent; finishAfterTransition below stands in for the platform's
        // answer to Back.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The platform answers Back with finishAfterTransition(), hence finish(); Robolectric's
        // onBackPressed shadow would mark the activity finished without calling its finish().
        picker.finishAfterTransition();
        assertEquals("Do you want to exit the app?", message());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question is only asked: the activity is not finishing and the process is still
        // alive.
        assertFalse(picker.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button ends the app by killing its own process, which ShadowProcess
        // records; the test waits up to 5 seconds for that.
        assertTrue(Device.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
    }

    @Test
    public void failedLoadOnAndroid13AsksForMediaReadAccess() throws Exception {
        // From Android 13 the storage permissions are never granted; media read access is not granted yet.
        shadowOf(Device.app()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media provider is registered and shut down at once, which is what makes the picker's
        // load fail in this test.
        MediaStoreProvider.register(dir).shutdown();
        // Without the application_start extra the picker skips the album list start, and here it
        // meets the failed load.
        SelectImageListActivity picker = Robolectric.buildActivity(SelectImageListActivity.class).setup().get();
        assertTrue(Device.waitFor(() -> shadowOf(picker).getLastRequestedPermission() != null, 10000));
        // Exactly one permission is requested, and it is READ_MEDIA_IMAGES, not the storage
        // permissions.
        assertEquals(Collections.singletonList(Manifest.permission.READ_MEDIA_IMAGES),
                Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions));
    }
}
