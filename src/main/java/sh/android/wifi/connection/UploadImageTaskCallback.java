package sh.android.wifi.connection;

/**
 * Receives the outcome and progress of an image upload.
 */
public interface UploadImageTaskCallback {
    void onSuccessUploadImage(WifiConnectionResult result);

    void onFailedUploadImage(WifiConnectionResult result);

    void onCancel(WifiConnectionResult result);

    /**
     * @param count images handled so far, skipped ones included
     */
    void onProcessUploadImage(int count);
}
