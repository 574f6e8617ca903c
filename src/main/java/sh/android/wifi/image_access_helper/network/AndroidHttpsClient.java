/*
 * Adds an "https" scheme backed by AndriodSSLSocketFactory, with a browser-compatible host name
 * verifier, to an existing AndroidHttpClient and returns that same client.
 */
package sh.android.wifi.image_access_helper.network;

import android.net.http.AndroidHttpClient;

import java.security.KeyStore;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Description: HTTPS対応化
 */
public class AndroidHttpsClient {
    public static AndroidHttpClient getAndroidHttpsClient(AndroidHttpClient mHttpClient) throws Exception {
        // HTTPS対応
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream yields an empty keystore; a KeyStore must be loaded before
        // use.
        trustStore.load(null, null);
        SSLSocketFactory sf = new AndriodSSLSocketFactory(trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // 443 is the port used for https URIs that name no port.
        Scheme sfhttps = new Scheme("https", sf, 443);
        // Registering under the name "https" replaces any scheme already registered under that
        // name.
        mHttpClient.getConnectionManager().getSchemeRegistry().register(sfhttps);

        return mHttpClient;
    }
}
