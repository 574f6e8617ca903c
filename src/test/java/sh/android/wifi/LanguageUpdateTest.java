/*
 * Runs the start screen against a local HTTP server that serves language files from a folder, then
 * reads the app's database to see which texts and version numbers the language update stored. The
 * JVM's http.proxyHost and http.proxyPort properties send the app's plain-HTTP requests to that
 * server, whichever host the app names. serve() may be called again within a test to swap in a
 * different folder, and tearDown clears the proxy properties and closes the server. The last two
 * tests skip the network and call DatabaseHandler directly: one checks a lookup by language, the
 * other checks that a failed insert does not block a later one.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sh.android.wifi.activity.StartAppActivity;
import sh.android.wifi.database.CountryLng;
import sh.android.wifi.database.DatabaseHandler;
import sh.android.wifi.database.Texts;
import standin.LanguageServer;

/** The start's language update against the language-server stand-in (stubs/languages: GB newer, DE not). */
@RunWith(RobolectricTestRunner.class)
public class LanguageUpdateTest {
    /**
     * Replaced by serve() and closed in tearDown, so at most one server is open at a time.
     */
    private LanguageServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        serve(new File("stubs/languages"));
    }

    private void serve(File folder) throws Exception {
        // The server started by setUp is closed before a test serves its own folder, so its port
        // is not left open.
        if (server != null) {
            server.close();
        }
        server = LanguageServer.start(folder);
        // These system properties apply to the whole JVM, so they point at whichever server
        // started last.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        // Without clearing them, later test classes in the same JVM would send HTTP through a port
        // that is closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    private DatabaseHandler start() throws Exception {
        // The next started activity serves as the sign that the start screen has finished its
        // update; Device.next waits up to 10 seconds for it and builds it.
        Robolectric.buildActivity(StartAppActivity.class).setup();
        Device.next(10000);
        // A new handler reads the database that the start screen has just written.
        return new DatabaseHandler(Device.app());
    }

    @Test
    public void newerVersionUpdatesTextsAndVersion() throws Exception {
        DatabaseHandler db = start();

        assertEquals("Photo Wi-Fi (texts V2)", db.getTextByLngName("gb", "app_name").getText());
        assertEquals("Welcome to %1 (texts V2)", db.getTextByLngName("gb", "info_header").getText());
        // The texts are keyed by the language "gb", while the version is looked up by the country
        // code "en", so both keys of the same language are checked.
        assertEquals(2, db.getCountryLngByCC("en").getVersion());
    }

    @Test
    @Config(qualifiers = "de")
    public void versionNotNewerKeepsTexts() throws Exception {
        DatabaseHandler db = start();

        assertEquals("Photo Wi-Fi", db.getTextByLngName("de", "app_name").getText());
        assertEquals("Informationen", db.getTextByLngName("de", "nav_info").getText());
        assertEquals(1, db.getCountryLngByCC("de").getVersion());
    }

    @Test
    @Config(qualifiers = "de")
    public void updateSetsTheVersionOfItsLanguageOnly() throws Exception {
        File folder = tmp.newFolder();
        // The folder offers version 3 for "de" only, and the text file's name carries the same
        // language and version.
        Files.write(new File(folder, "languages_V003_android.xml").toPath(),
                "<languages><lng_CC><version>3</version><code>de</code><lng>DE</lng></lng_CC></languages>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "DE_android_V003.xml").toPath(),
                "<resources><Text><string name=\"app_name\">Foto WLAN</string></Text></resources>".getBytes(StandardCharsets.UTF_8));
        serve(folder);
        DatabaseHandler db = start();

        assertEquals("Foto WLAN", db.getTextByLngName("de", "app_name").getText());
        assertEquals(3, db.getCountryLngByCC("de").getVersion());
        // English stays at 1, so an update must write the version of its own language only.
        assertEquals(1, db.getCountryLngByCC("en").getVersion());
    }

    @Test
    public void rowsOfOneLanguageAreThoseOfThatLanguageOnly() {
        DatabaseHandler db = new DatabaseHandler(Device.app());
        // The rows are built as (language, code, version); asking for "gb" must return only the
        // second row, whose code is "en".
        db.addcountryLngItemList(Arrays.asList(new CountryLng("de", "de", 1), new CountryLng("gb", "en", 1)));

        assertEquals(1, db.getAllCountryLngByLng("gb").size());
        assertEquals("en", db.getAllCountryLngByLng("gb").get(0).getCC());
    }

    @Test
    public void failedTextInsertLeavesTheDatabaseUsable() throws Exception {
        DatabaseHandler db = new DatabaseHandler(Device.app());
        // The insert with a null text runs on its own worker thread. get() passes a failed
        // assertion back as an ExecutionException, so the test fails if no
        // IllegalArgumentException is thrown.
        Executors.newSingleThreadExecutor().submit(() ->
                assertThrows(IllegalArgumentException.class, () -> db.addTextItemList(Arrays.asList(new Texts("gb", "app_name", null))))).get();

        // The second insert comes from a different thread. If the failed insert had left the
        // database held by its thread, this call would wait, and the 10-second timeout turns that
        // wait into a failure.
        assertEquals("Photo Wi-Fi", Executors.newSingleThreadExecutor().submit(() -> {
            db.addTextItemList(Arrays.asList(new Texts("gb", "app_name", "Photo Wi-Fi")));
            return db.getTextByLngName("gb", "app_name").getText();
        }).get(10, TimeUnit.SECONDS));
    }
}
