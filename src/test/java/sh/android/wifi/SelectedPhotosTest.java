package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.activity.SelectImageListZoomActivity;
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
    private AppBase appBase;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        dir = MediaStoreProvider.samplePhotos(Files.createTempDirectory("photos").toFile());
        MediaStoreProvider.register(dir);
        appBase = (AppBase) Device.app();
    }

    private static Activity drawer(Activity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.navRight)).getMenu().performIdentifierAction(item, 0);
        return Device.next(10000);
    }

    private String photo(String name) {
        return new File(dir, name).getPath();
    }

    @Test
    public void longPressOpensZoomPickerWhereSelectAndDeselectChangeTheSelection() throws Exception {
        Activity picker = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_date_images);
        View window = picker.getWindow().getDecorView();
        assertTrue(Device.waitFor(() -> Device.views(window, ThumbnailImageView.class).size() > 2, 10000));
        ThumbnailImageView thumb = Device.views(window, ThumbnailImageView.class).get(2);
        String shown = thumb.getUrl();
        // A finger held on the photo, then lifted: the long press opens the zoom picker and selects nothing.
        View cell = (View) thumb.getParent().getParent();
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        Device.waitFor(() -> false, 1000);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        Device.waitFor(() -> false, 300);
        assertTrue(appBase.getSelectImageList().isEmpty());

        Activity zoom = Device.next(10000);
        assertEquals(SelectImageListZoomActivity.class, zoom.getClass());
        View select = zoom.findViewById(R.id.button_album);
        assertTrue(Device.waitFor(select::isEnabled, 10000));
        select.performClick();
        assertEquals(Arrays.asList(shown), appBase.getSelectImageList());
        zoom.findViewById(R.id.button_calendar).performClick();
        assertTrue(appBase.getSelectImageList().isEmpty());
    }

    @Test
    public void selectedPhotosTapDeselectsAndDeselectAllEmpties() throws Exception {
        String kept = photo("Pictures/Holiday/beach.jpg"), tapped = photo("DCIM/Camera/IMG_20240504_123000.jpg");
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(kept, tapped)));
        Activity screen = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_selected_images);
        ExGridView grid = Device.views(screen.findViewById(R.id.nonscroll_drawarea), ExGridView.class).get(0);
        assertTrue(Device.waitFor(() -> grid.getItemList().stream().allMatch(Photo::getPreviewed), 10000));

        for (ThumbnailImageView thumb : Device.views(grid, ThumbnailImageView.class)) {
            if (thumb.getUrl().equals(tapped)) {
                ((View) thumb.getParent().getParent()).performClick();
            }
        }
        assertEquals(Arrays.asList(kept), appBase.getSelectImageList());

        screen.findViewById(R.id.button_clear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SelectImageListActivity.class, Device.next(10000).getClass());
        assertTrue(appBase.getSelectImageList().isEmpty());
    }

    @Test
    public void zoomSwitchShowsSelectedPhotosOneAtATime() throws Exception {
        String first = photo("Pictures/Holiday/sunset.jpg"), other = photo("DCIM/Camera/IMG_20240504_120000.jpg");
        appBase.setSelectImageList(new ArrayList<>(Arrays.asList(first, other)));
        Activity picker = drawer(Robolectric.buildActivity(SelectImageListActivity.class).setup().get(), R.id.nav_date_images);
        NavigationView nav = picker.findViewById(R.id.navRight);
        ((SwitchCompat) nav.getMenu().findItem(R.id.nav_zoom).getActionView()).setChecked(true);
        Activity zoom = Device.next(10000);
        assertEquals(SelectImageListZoomActivity.class, zoom.getClass());

        drawer(zoom, R.id.nav_selected_images);
        Activity selected = Device.next(10000);
        assertEquals(SelectedImagesListZoomActivity.class, selected.getClass());
        View deselect = selected.findViewById(R.id.button_deselect_single);
        assertTrue(Device.waitFor(deselect::isEnabled, 10000));
        deselect.performClick();
        assertEquals(Arrays.asList(other), appBase.getSelectImageList());
        selected.findViewById(R.id.button_upload).performClick();
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(other), appBase.getSelectImageList());
    }
}
