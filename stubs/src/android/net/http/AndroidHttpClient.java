/*
 * A stand-in for the platform's android.net.http.AndroidHttpClient, part of Android's legacy Apache
 * HTTP library, which Android dropped and no package registry serves. It holds only what the app
 * calls (image_access_helper/network/AndroidHttpsClient: getConnectionManager), backed by Apache
 * HttpClient 4.5's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient delegate = new DefaultHttpClient();

    public AndroidHttpClient() {
    }

    /** The connection manager of the client, whose scheme registry decides how https connects. */
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }
}
