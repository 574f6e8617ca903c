/*
 * Builds TLS sockets for Apache HttpClient from an SSLContext set up with the platform's default
 * key and trust managers, then checks the host name with the verifier configured on this factory.
 * Layered sockets are verified before they are returned. Unconnected sockets from createSocket()
 * are returned without a check here.
 */
package sh.android.wifi.image_access_helper.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Description: 認証切り替え
 */
public class AndriodSSLSocketFactory extends SSLSocketFactory {
    //重要: TLSを使用する
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    /**
     * The sslContext field initializer can throw NoSuchAlgorithmException only because this
     * constructor declares it; init must run before any createSocket call.
     */
    public AndriodSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        //CertificateCheckはプラットフォーム標準を使用
        sslContext.init(null, null, null);
    }

    //SSL接続用
    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // The host check only runs when the factory returns an SSLSocket; the verifier is whatever
        // setHostnameVerifier installed on this factory.
        if (sslSocket instanceof SSLSocket) {
            try {
                getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            } catch (IOException e) {
                // A socket that fails the host check is closed before rethrowing, and a close
                // error is dropped so the caller sees the verification IOException.
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // No host is known yet, so no host name check happens on this path.
        return sslContext.getSocketFactory().createSocket();
    }

}
