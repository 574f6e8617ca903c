package sh.android.wifi.connection;

import sh.android.wifi.AppBase;

public class WifiConnectionUtil {

    /**
     * The user-facing text for an error code, as AppBase.getErrorMsgFromCode maps it (texts from
     * the DB, unlisted codes give the unknown-error text).
     */
    public static String checkErrorCode(int errorCode) {
        return ((AppBase) AppBase.getContext()).getErrorMsgFromCode(errorCode);
    }
}
