package sh.android.wifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sh.android.wifi.AppBase;
import sh.android.wifi.AppIConstants;
import sh.android.wifi.nfc.NdefData;

/**
 * Start from a kiosk's NFC tag (NDEF_DISCOVERED, text/plain). It reads the kiosk's PIN from the
 * tag and opens the selected photos, which authenticate with that PIN and go on to the upload.
 * It shows nothing itself and stays below the app's screens until the exit path finishes it.
 */
public class DispatchActivity extends Activity {

    /** The running instance; the exit path finishes it so that no screen of the app stays open. */
    public static Activity activity;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBase appBase = (AppBase) getApplication();
        appBase.writeAndShowLog(0, TAG, "onCreate()");
        activity = this;
        // A recreated instance has dispatched its tag already.
        if (savedInstanceState != null) {
            return;
        }

        String pinCode = readPinCode(getIntent());
        appBase.writeAndShowLog(0, TAG, "onCreate();[NFC DEBUG] pin code=" + pinCode);
        // A tag without text opens the screen like a plain start.
        if (pinCode != null && pinCode.length() > 0) {
            appBase.setNdefData(new NdefData(pinCode));
            appBase.setStartViaNfc(true);
        }

        Intent intent = new Intent(this, SelectedImagesListActivity.class);
        intent.putExtra(AppIConstants.APPLICATION_START, true);
        startActivity(intent);
    }

    /**
     * The text of the first text record of the tag's NDEF messages: a well-known text record
     * (status byte with the text's encoding and the length of the language code, the language code,
     * then the text) or a text/plain MIME record. Null when there is none.
     */
    private static String readPinCode(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                byte[] payload = record.getPayload();
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                        && payload.length > 0 && payload.length > (payload[0] & 0x3F)) {
                    int languageLength = payload[0] & 0x3F;
                    Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset).trim();
                }
                if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA && "text/plain".equals(record.toMimeType())) {
                    return new String(payload, StandardCharsets.UTF_8).trim();
                }
            }
        }
        return null;
    }
}
