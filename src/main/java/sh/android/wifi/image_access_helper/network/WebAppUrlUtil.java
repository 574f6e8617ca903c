package sh.android.wifi.image_access_helper.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WebAppUrlUtil {

    /**
     * The parameters as a query string, a=b&c=d in the map's order, each name and value
     * URL-encoded as UTF-8 ("a b" gives "a+b"). A null value is sent empty.
     */
    public static String createQueryString(Map<String, String> parameter) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : parameter.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }
}
