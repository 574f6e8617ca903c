package sh.android.wifi.connection;

import sh.android.wifi.AppBase;

/**
 * Messages of the connection and upload results, and the application for logging. Only used
 * statically, so it is a class: appBaseCtx is set in AppBase.onCreate.
 */
public final class WifiIConstants {
    public static final String ERROR_MESSAGE_UNKNOWN_ERROR = "An unknown error has occurred.";
    public static final String ERROR_MESSAGE_INVALID_RESP = "The kiosk sent an invalid response.";
    public static final String ERROR_MESSAGE_NETWORK_ERROR = "A network error has occurred.";
    public static final String ERROR_MESSAGE_CONNECTION_REFUSED = "The connection to the kiosk was refused.";
    public static final String ERROR_MESSAGE_FTP_CONNECTION = "Could not connect to the kiosk's file transfer server.";
    public static final String ERROR_MESSAGE_IMAGE_NOT_FOUND = "An image could not be found or read.";
    public static final String ERROR_MESSAGE_FTP_TRANSFAR = "The file transfer failed.";
    public static final String ERROR_MESSAGE_OPERATION_CANCELLED = "The kiosk cancelled the operation.";
    public static final String MESSAGE_UPLOAD_CANCELED = "The upload was cancelled.";

    public static AppBase appBaseCtx;

    private WifiIConstants() {
    }
}
