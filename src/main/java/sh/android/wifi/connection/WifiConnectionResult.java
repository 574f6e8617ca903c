package sh.android.wifi.connection;

import java.util.ArrayList;

/**
 * Outcome of an authentication, close or upload step: result code (0 = success), error code
 * (0 = none) and message, and for an upload the images still to send, those handled and those the
 * kiosk does not take. The current image is the first of the unsent list.
 */
public class WifiConnectionResult {
    private int resultCode;
    private int errorCode = 0;
    private String errorMessage;
    private Throwable throwable_CR;
    private final ArrayList<String> unsentImageList = new ArrayList<String>();
    private final ArrayList<String> sentImageList = new ArrayList<String>();
    private final ArrayList<String> unsupportList = new ArrayList<String>();

    public WifiConnectionResult() {
    }

    public WifiConnectionResult(ArrayList<String> images) {
        if (images != null) unsentImageList.addAll(images);
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setThrowable_CR(Throwable throwable) {
        this.throwable_CR = throwable;
    }

    /**
     * Adds the current image to the unsupported list. It stays current until UpdateImageList.
     */
    public void updateUnSupportList() {
        if (!unsentImageList.isEmpty()) unsupportList.add(unsentImageList.get(0));
    }

    /**
     * Moves the current image from the unsent to the sent list, so the next one becomes current.
     */
    public void UpdateImageList() {
        if (!unsentImageList.isEmpty()) sentImageList.add(unsentImageList.remove(0));
    }

    public ArrayList<String> getSentImageList() {
        return sentImageList;
    }

    public ArrayList<String> getUnsentImageList() {
        return unsentImageList;
    }

    public ArrayList<String> getUnsupportList() {
        return unsupportList;
    }

    @Override
    public String toString() {
        return "WifiConnectionResult[resultCode=" + resultCode + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + ", sent=" + sentImageList.size()
                + ", unsent=" + unsentImageList.size() + ", unsupported=" + unsupportList.size()
                + (throwable_CR != null ? ", throwable=" + throwable_CR : "") + "]";
    }
}
