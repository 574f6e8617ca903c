package sh.android.wifi.nfc;

/**
 * What an NFC tag carries: the kiosk's PIN code.
 */
public class NdefData {
    private final String pinCode;

    public NdefData(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }
}
