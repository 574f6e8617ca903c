/*
 * Checks where StartAppActivity leads: on a fresh device it fills the database with texts and
 * opens InfoActivity, and once saveShowInfo(true) is stored it opens SelectImageListActivity
 * marked as an application start. Each test builds the start activity and takes the next started
 * one from Device.next, waiting up to ten seconds.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sh.android.wifi.activity.InfoActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.activity.StartAppActivity;
import sh.android.wifi.database.DatabaseHandler;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void firstStartFillsTextsAndShowsInfo() throws Exception {
        Robolectric.buildActivity(StartAppActivity.class).setup();
        Activity next = Device.next(10000);

        assertEquals(InfoActivity.class, next.getClass());
        DatabaseHandler db = new DatabaseHandler(Device.app());
        // A new DatabaseHandler must find "gb" texts written during the first start.
        assertFalse(db.getAllTextsByLng("gb").isEmpty());
    }

    @Test
    public void laterStartShowsPicker() throws Exception {
        ((AppBase) Device.app()).saveShowInfo(true);
        Robolectric.buildActivity(StartAppActivity.class).setup();
        Activity next = Device.next(10000);

        assertEquals(SelectImageListActivity.class, next.getClass());
        // The application_start extra defaults to false, so only an explicit true passes.
        assertTrue(next.getIntent().getBooleanExtra("application_start", false));
    }
}
