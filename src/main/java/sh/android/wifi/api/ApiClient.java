package sh.android.wifi.api;

import java.nio.charset.StandardCharsets;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.network.HTTPClient;
import sh.android.wifi.movie.ActionSettingsBean;

/**
 * Asks the kiosk for its settings over HTTP.
 */
public class ApiClient {
    private final String TAG = this.getClass().getSimpleName();
    private final AppBase appBase;

    public ApiClient(AppBase appBase) {
        this.appBase = appBase;
    }

    /**
     * GET http://&lt;kiosk host&gt;:80/video_option, answered "&lt;loadableMovieFlag&gt;,&lt;playbackMinutes&gt;"
     * (e.g. "1,5"). The kiosk host is the peer of the connected control socket, as for the FTP
     * upload. Blocks, so it must run off the main thread. Always stores a bean in appBase: on any
     * failure "0" and 0 (no videos).
     */
    public void requestVideoOption() {
        ActionSettingsBean bean = new ActionSettingsBean("0", 0);
        try {
            String host = appBase.getWifiConnection().getCtlsock().getInetAddress().getHostAddress();
            byte[] body = new HTTPClient().getByteArrayFromURL("http://" + host + ":80/video_option");
            String[] option = new String(body, StandardCharsets.UTF_8).trim().split(",");
            String flag = option[0].trim();
            int minutes = Integer.parseInt(option[1].trim());
            if (("0".equals(flag) || "1".equals(flag)) && minutes >= 0) {
                bean = new ActionSettingsBean(flag, minutes);
            }
        } catch (Exception e) {
            // No control socket, no answer (body null) or a malformed answer.
            appBase.writeAndShowLog(1, TAG, "requestVideoOption();Exception: " + e.toString());
        }
        appBase.writeAndShowLog(0, TAG, "requestVideoOption();loadableMovieFlag: " + bean.getLoadableMovieFlag() + " moviePlaybackTime: " + bean.getMoviePlaybackTime());
        appBase.setActionSettingsBean(bean);
    }
}
