/*
 * Robolectric tests of the PIN screen's path to a kiosk: each test sets up the Device, starts a
 * KioskHost serving a fresh temporary folder and closes it afterwards. Tests drive
 * AuthenticationActivity the way a user does, then check what followed: the next started activity,
 * the text and number of dialogs shown, what the kiosk recorded and the video option stored in
 * AppBase. The helpers enterPin and dialogMessage cover typing a PIN and reading the error dialog
 * that results.
 */
package sh.android.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.UploadStatusActivity;
import sh.android.wifi.connection.WifiIConstants;
import standin.KioskHost;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private KioskHost kiosk;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        kiosk = KioskHost.start(tmp.newFolder("kiosk"));
    }

    @After
    public void tearDown() {
        kiosk.close();
    }

    /** Opens the PIN screen, types the PIN and presses next, as a user does. */
    private static void enterPin(String pin) {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.auth_id)).setText(pin);
        auth.findViewById(R.id.auth_button).performClick();
    }

    /** The message of the dialog that shows within the time (then closed), or null. */
    private static String dialogMessage(long millis) {
        // Polls until an alert is showing or the time runs out; the result is ignored because the
        // check below decides whether there is a message to return.
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), millis);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Dismissed before its text is read, so a later dialog in the same test becomes the latest
        // one.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void validPinJoinsKioskAndOpensUpload() {
        kiosk.videoOption = "1,7";
        enterPin("1234");
        // The join goes on only once the requested network is offered within 5 s.
        assertTrue(Device.offerRequestedNetwork(5000));

        Intent next = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(UploadStatusActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(kiosk.devinfo().startsWith("Android"));
        assertEquals(7, ((AppBase) Device.app()).getActionSettingsBean().getMoviePlaybackTime());
    }

    @Test
    public void pinNotFourDigitsOrWifiOffIsRefused() {
        // "12a" is not four digits, so the screen refuses it with the four_disits text.
        enterPin("12a");
        assertEquals(Device.app().getString(R.string.four_disits), dialogMessage(1000));

        ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi turned off, even a valid PIN only brings the turn-on-Wi-Fi message, and no
        // network is offered within 500 ms.
        enterPin("1234");
        assertTrue(dialogMessage(5000).contains("turn on your Wifi"));
        assertFalse(Device.offerRequestedNetwork(500));
    }

    @Test
    public void hardwareEnterRunsThePinCheckOnce() {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.auth_id)).setText("12");
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        auth.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(Device.app().getString(R.string.four_disits), dialogMessage(1000));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pinOfNoKioskThenRightPinOnSameScreenJoins() {
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        EditText pin = auth.findViewById(R.id.auth_id);
        // "0000" reaches no kiosk, so the text mapped for code 9999 is expected.
        pin.setText("0000");
        auth.findViewById(R.id.auth_button).performClick();
        // The error dialog closed with Back leaves the user on the PIN screen.
        assertEquals(((AppBase) Device.app()).getErrorMsgFromCode(9999), dialogMessage(5000));

        // The same activity is reused after the error: a right PIN typed into the same field still
        // joins.
        pin.setText("1234");
        auth.findViewById(R.id.auth_button).performClick();
        assertTrue(Device.offerRequestedNetwork(5000));
        assertEquals(UploadStatusActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kioskNotAnsweringGivesErrorNotUpload() {
        // The kiosk is closed first, so the network joins but nothing answers; the result is the
        // unknown-error dialog and no started activity.
        kiosk.close();
        enterPin("1234");
        assertTrue(Device.offerRequestedNetwork(5000));

        assertEquals(WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR, dialogMessage(5000));
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void hotspotUploadOffKioskNetworkGivesOneError() {
        WifiManager wifi = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The device is made to look connected to a kiosk's Wi-Fi with an active Wi-Fi network,
        // which the manual connection button then works from.
        shadowOf(info).setSSID("order-it kiosk");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        auth.findViewById(R.id.button_manual_wifi_connection).performClick();
        View upload = auth.findViewById(R.id.btnUpload);
        // The upload button must turn disabled and then enabled again within 8 s before it is
        // pressed.
        assertTrue(Device.waitFor(() -> !upload.isEnabled(), 2000));
        assertTrue(Device.waitFor(upload::isEnabled, 8000));
        upload.performClick();

        assertEquals(WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR, dialogMessage(3000));
        // Only lets 500 ms pass, so a second dialog would have time to show before the count of
        // exactly one is checked.
        Device.waitFor(() -> false, 500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
