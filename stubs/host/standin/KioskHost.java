/*
 * A stand-in for the photo kiosk (the host the app uploads to), on loopback only. It runs:
 *  - the control socket server on 127.0.0.1:14140 (the port connectForQ picks for a Wi-Fi IP 127.0.0.x),
 *  - FTP on 127.0.0.1:21 (Apache FtpServer; user "user", password "pass", as UploadImageAsync logs in;
 *    the received files land in the given folder; passive data ports on 127.0.0.1),
 *  - the video option over HTTP on 127.0.0.1:80: GET /video_option answers videoOption,
 *    "<loadableMovieFlag>,<playbackMinutes>".
 * Control protocol (text, UTF-8, each reply one write ending in LF): devinfo (no LF) -> OK;
 * "<count>" -> OK; per file "<sum of its bytes mod 65536>" -> OK when it equals the sum of the bytes this
 * host received for the file last stored, else RETRY; "RETRY" / "BYE" from the app -> OK.
 * Standalone: java -cp <test class path> standin.KioskHost <folder>   (ports 21 and 80 need root).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KioskHost implements AutoCloseable {
    public static final int CONTROL_PORT = 14140, FTP_PORT = 21, HTTP_PORT = 80;
    public static final String FTP_USER = "user", FTP_PASSWORD = "pass";

    /** Body of GET /video_option: "<loadableMovieFlag>,<playbackMinutes>". */
    public volatile String videoOption = "1,5";

    private final File folder;
    private ServerSocket control;
    private FtpServer ftp;
    private HttpServer http;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> retries = new ConcurrentHashMap<>();
    private final List<String> checksumLines = new CopyOnWriteArrayList<>();
    private volatile String devinfo;
    // Set when a STOR starts. FtpServer closes the file before its 226 reply, and the app sends the
    // file's sum only after that reply, so the file is complete when the sum line arrives.
    private volatile File lastStored;

    private KioskHost(File folder) {
        this.folder = folder.getAbsoluteFile();
    }

    public static KioskHost start(File folder) throws IOException {
        KioskHost h = new KioskHost(folder);
        try {
            h.open();
        } catch (IOException | RuntimeException e) {
            h.close();
            throw e;
        }
        return h;
    }

    private void open() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        folder.mkdirs();
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(lo, CONTROL_PORT));
        daemon("kiosk-control", this::acceptLoop);

        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        l.setPort(FTP_PORT);
        DataConnectionConfigurationFactory d = new DataConnectionConfigurationFactory();
        d.setPassiveAddress("127.0.0.1");
        l.setDataConnectionConfiguration(d.createDataConnectionConfiguration());
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName(FTP_USER);
        u.setPassword(FTP_PASSWORD);
        u.setHomeDirectory(folder.getPath());
        u.setAuthorities(new ArrayList<>(List.of(new WritePermission())));
        UserManager um = new PropertiesUserManagerFactory().createUserManager();
        f.setUserManager(um);
        Map<String, Ftplet> ftplets = new HashMap<>(); // FtpServer clears it on stop: must be mutable
        ftplets.put("kiosk", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession s, FtpRequest r) throws FtpException, IOException {
                lastStored = (File) s.getFileSystemView().getFile(r.getArgument()).getPhysicalFile();
                return super.onUploadStart(s, r);
            }
        });
        f.setFtplets(ftplets);
        try {
            um.save(u);
            ftp = f.createServer();
            ftp.start();
        } catch (FtpException e) {
            throw new IOException("FTP on 127.0.0.1:" + FTP_PORT + ": " + e.getMessage(), e);
        }

        http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0);
        http.createContext("/video_option", x -> {
            if (!"GET".equals(x.getRequestMethod())) {
                x.sendResponseHeaders(405, -1);
                x.close();
                return;
            }
            byte[] b = videoOption.getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            x.sendResponseHeaders(200, b.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        });
        http.start();
    }

    /** The host answers RETRY to that file's sum line (file name as stored) {@code times} times, then normally. */
    public void answerRetry(String fileName, int times) {
        retries.put(fileName, times);
    }

    public File folder() {
        return folder;
    }

    /** The last devinfo received, or null. */
    public String devinfo() {
        return devinfo;
    }

    /** One entry per sum line received: "<stored file> <app's sum> <host's sum> <reply>". */
    public List<String> checksumLines() {
        return Collections.unmodifiableList(new ArrayList<>(checksumLines));
    }

    @Override
    public synchronized void close() {
        try {
            if (control != null) control.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (ftp != null) ftp.stop();
        if (http != null) http.stop(0);
        control = null;
        ftp = null;
        http = null;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        ServerSocket ss = control;
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                sockets.add(s);
                daemon("kiosk-connection", () -> serve(s));
            } catch (IOException ignored) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setTcpNoDelay(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            OutputStream out = s.getOutputStream();
            char[] b = new char[1024];
            int n = in.read(b); // devinfo has no LF: take what has arrived
            if (n < 0) return;
            devinfo = new String(b, 0, n);
            reply(out, devinfo, "OK");
            boolean counted = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.equals("RETRY") || line.equals("BYE")) {
                    reply(out, line, "OK");
                } else if (!counted) {
                    counted = line.matches("\\d+");
                    reply(out, "count " + line, counted ? "OK" : "BYE");
                } else {
                    reply(out, "sum " + line, checksum(line));
                }
            }
        } catch (IOException ignored) {
            // the app closed the socket, or close() did
        } finally {
            sockets.remove(s);
        }
    }

    private String checksum(String line) throws IOException {
        File f = lastStored;
        lastStored = null;
        String name = f == null ? "-" : f.getName();
        int sum = f != null && f.isFile() ? sum(f) : -1;
        int left = retries.getOrDefault(name, 0);
        if (left > 0) retries.put(name, left - 1);
        String r = left == 0 && sum >= 0 && line.equals(String.valueOf(sum)) ? "OK" : "RETRY";
        checksumLines.add(name + " " + line + " " + sum + " " + r);
        return r;
    }

    /** Sum of the file's bytes mod 65536 (int overflow keeps the low 16 bits right). */
    private static int sum(File f) throws IOException {
        int s = 0;
        byte[] b = new byte[65536];
        try (InputStream in = new FileInputStream(f)) {
            for (int n; (n = in.read(b)) > 0; ) {
                for (int i = 0; i < n; i++) s += b[i] & 0xff;
            }
        }
        return s & 0xffff;
    }

    /** One write of the whole reply line, sent at once (the app reads each reply with one read into a char[32]). */
    private static void reply(OutputStream out, String got, String answer) throws IOException {
        System.out.println("kiosk: " + got + " -> " + answer);
        out.write((answer + "\n").getBytes(UTF_8));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: KioskHost <folder for the received files>");
            System.exit(2);
        }
        KioskHost h = start(new File(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(h::close));
        System.out.println("kiosk stand-in: control 127.0.0.1:" + CONTROL_PORT + ", FTP 127.0.0.1:" + FTP_PORT
                + ", HTTP 127.0.0.1:" + HTTP_PORT + "/video_option, files in " + h.folder());
        Thread.currentThread().join();
    }
}
