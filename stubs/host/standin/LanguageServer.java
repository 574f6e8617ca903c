package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A stand-in for the app's language server (AppIConstants.CONST_URLLANGUAGEDOWNLOAD), which StartAppActivity
 * asks at each start for the language list (languages_V003_android.xml) and a language's texts
 * (<LNG>_android_V003.xml). It is a small HTTP server on 127.0.0.1 that answers a GET with the file of its
 * folder named by the last path segment of the request, 404 when there is none. The app keeps its URL and
 * reaches it as an HTTP proxy: System properties http.proxyHost=127.0.0.1 and http.proxyPort=port(), so the
 * request line carries the absolute URI of the real host.
 * Standalone: java standin.LanguageServer [folder (default stubs/languages)] [port (default any free one)].
 */
public class LanguageServer {
    private final HttpServer server;

    private LanguageServer(HttpServer server) {
        this.server = server;
    }

    public static LanguageServer start(File folder) throws IOException {
        return start(folder, 0);
    }

    private static LanguageServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            File file = new File(folder, name);
            boolean found = "GET".equals(exchange.getRequestMethod()) && !name.isEmpty() && !name.equals("..") && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            System.out.println("LanguageServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
            if (found) {
                exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            }
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new LanguageServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/languages");
        LanguageServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("LanguageServer serving " + folder.getAbsolutePath() + " on 127.0.0.1:" + server.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }
}
