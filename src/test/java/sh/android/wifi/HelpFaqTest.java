/*
 * Checks two screens reached from the info screen's right-hand drawer: the FAQ page, which is a
 * WebView, and the help page, which shows the newest gallery photo in a 4:3 panel and in a square
 * panel. Each test first gets the device state from Device.setUp. fromDrawer then fires a drawer
 * item and uses Device.next to build the screen the app started. The Back test skips the drawer
 * and drives a FaqActivity directly, counting WebView goBack calls through the Robolectric shadow.
 * The photo test first registers the sample photos as media content, so the help screen has
 * something to load.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sh.android.wifi.activity.FaqActivity;
import sh.android.wifi.activity.HelpActivity;
import sh.android.wifi.activity.InfoActivity;
import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpFaqTest {
    /**
     * Gives each test an empty folder for the sample photos, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** Selects the drawer item on the info screen, as a tap on it does, and starts the screen it asks for. */
    private static Activity fromDrawer(int item) throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer's menu exists
        // before it is looked up.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        NavigationView nav = info.findViewById(R.id.navRight);
        // Without this check, firing an item that the drawer hides would still test its action, so
        // the test could pass even though a user cannot reach the screen.
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        // Returns null when nothing was started within 5 seconds, so a later getClass() fails with
        // a NullPointerException rather than an assertion message.
        return Device.next(5000);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_root)).getText().toString();
    }

    @Test
    public void faqItemOpensFaqPage() throws Exception {
        Activity faq = fromDrawer(R.id.nav_faq);

        assertEquals(FaqActivity.class, faq.getClass());
        assertEquals("FAQ", title(faq));
        // The shadow records the last URL passed to loadUrl, so this checks what the screen asked
        // for, not what a network returned.
        assertEquals("https://developer.android.com/", shadowOf((WebView) faq.findViewById(R.id.webViewFAQ)).getLastLoadedUrl());
    }

    @Test
    public void faqBackStepsThroughHistoryThenLeaves() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.webViewFAQ);
        // Two history entries make canGoBack true for the first Back only: goBack leaves one
        // entry, and the second Back then finds no history and finishes the activity, so the
        // goBack count stays at 1.
        shadowOf(web).pushEntryToHistory("http://developer.android.com/");
        shadowOf(web).pushEntryToHistory("http://developer.android.com/faq2");

        back(faq);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(faq.isFinishing());

        back(faq);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(faq.isFinishing());
    }

    private static void back(Activity activity) {
        // Both the down and the up event are sent, as a real key press does, so the activity
        // handles Back whichever of the two events it reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void helpItemOpensHelpWithFirstPhotoInBothPanels() throws Exception {
        // the newest photo comes first: sunset.jpg, 320x240, orange with a white oval in the middle
        MediaStoreProvider.register(MediaStoreProvider.samplePhotos(photos.getRoot()));
        // The photos are registered before the drawer starts the help screen, so the screen's
        // media query finds them.
        Activity help = fromDrawer(R.id.nav_help);

        assertEquals(HelpActivity.class, help.getClass());
        assertEquals("Help", title(help));
        assertTrue(Device.texts(help).contains(help.getString(R.string.info_help_block_01_header)));
        ImageView normal = help.findViewById(R.id.imageNormal), square = help.findViewById(R.id.imageSquare);
        // The panels load their photos in the background; the condition is polled, with the main
        // looper run between polls, for up to 10 seconds.
        assertTrue(Device.waitFor(() -> photo(normal) != null && photo(square) != null, 10000));
        // A 4:3 picture gives 4·h = 3·w, as in 320x240: 4·240 = 960 = 3·320. This holds for any
        // size the panel scales it to, as long as the ratio is kept.
        assertEquals(4 * photo(normal).getHeight(), 3 * photo(normal).getWidth());
        // The square panel has to show a crop of equal width and height.
        assertEquals(photo(square).getHeight(), photo(square).getWidth());
    }

    /** The bitmap the view shows when it is sunset.jpg's (orange corner), else null (placeholder, other photo). */
    private static Bitmap photo(ImageView view) {
        // When the drawable is not a BitmapDrawable, b is null and c is 0 (black). Its distance is
        // then 230+120+30 = 380, which is not below 40, so null is returned. A pixel of (225, 125,
        // 35) scores 5+5+5 = 15 and is accepted.
        Drawable d = view.getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        int c = b == null ? 0 : b.getPixel(2, 2);
        return Math.abs(Color.red(c) - 230) + Math.abs(Color.green(c) - 120) + Math.abs(Color.blue(c) - 30) < 40 ? b : null;
    }
}
