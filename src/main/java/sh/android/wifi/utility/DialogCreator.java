package sh.android.wifi.utility;

import android.content.Context;

import sh.android.wifi.AppBase;
import sh.android.wifi.R;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.util.DialogCreatorBase;

/**
 * The app's dialogs: DialogCreatorBase with the messages of the picker and of the upload.
 */
public class DialogCreator extends DialogCreatorBase {

    /**
     * Adds the picker's codes (selection limit, photo not selectable, video too long) and 9999 to
     * the codes DialogCreatorBase maps. Each key goes through getDBText with the bundled string
     * resource alongside.
     */
    @Override
    public String getMessage(Context context, int messageType) {
        AppBase app = (AppBase) AppBase.getContext();

        switch (messageType) {
            case ErrorCodeIConstants.WARN_OVER_SELECT:
                // Also the hint toast when the picker opens at application start.
                return app.getDBText("msg_warn_over_select", context.getResources().getString(R.string.msg_warn_over_select));
            case ErrorCodeIConstants.INFO_OVER_SELECT:
                return app.getDBText("msg_info_over_select", context.getResources().getString(R.string.msg_info_over_select));
            case ErrorCodeIConstants.WARN_NOT_SUPPORT:
                return app.getDBText("msg_warn_not_support", context.getResources().getString(R.string.msg_warn_not_support));
            case ErrorCodeIConstants.WARN_NOT_MEET_PLAYBACK_TIME:
                return app.getDBText("msg_warn_not_meet_playback_time", context.getResources().getString(R.string.msg_warn_not_meet_playback_time));
            case ErrorCodeIConstants.ERROR_OTHER:
                return app.getErrorMsgFromCode(messageType);
            default:
                return super.getMessage(context, messageType);
        }
    }
}
