/*
 * Uploads a list of files to a peer over FTP while a separate text control socket paces the
 * transfer. The caller supplies the control socket and its reader and writer, the file count and
 * the total byte size, and then executes the task. doInBackground sends the count, opens an FTP
 * session to the control socket's host, and stores each file. After each stored file it sends a
 * checksum line and waits for an OK, RETRY or BYE line before going on. Failed files are retried
 * up to three times with a fresh FTP session. Progress goes to a ProgressBar and to the callback,
 * and the final result goes to the callback on success, failure or cancellation.
 */
package sh.android.wifi.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.utility.HeicUtil;

/**
 * Runs on a background thread, holding objLock for the whole upload. The ArrayList parameter is
 * the list of file paths, progress values are counts of processed files, and the result wraps a
 * WifiConnectionResult marked as normal or error.
 */
public class UploadImageAsyncTask extends AsyncTask<ArrayList<String>, Integer, AsyncTaskResult<WifiConnectionResult>> {

    /**
     * Log tag, taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Receives progress, success, failure and cancel notifications. Every one of these calls
     * happens on the UI thread through the AsyncTask hooks.
     */
    private UploadImageTaskCallback callback;
    /**
     * Shared monitor: doInBackground holds it for the whole upload and waits on it to pause, so
     * other code locking the same object is blocked except during those waits.
     */
    private final Object objLock;

    // Receive buffer for replies on the control socket
    char[] buf = new char[32];

    /**
     * Control connection set by SetCtlSocket; its remote address is also the host used for every
     * FTP connect and for the ping check.
     */
    private Socket ctlSock;
    private InputStreamReader reader;
    private OutputStreamWriter writer;

    /**
     * Number of files to send; the loop reads fileNames.get(i) for i below cnt, so it must not
     * exceed the list size.
     */
    private int cnt;
    /**
     * Total bytes of all files; together with cnt it decides whether the bar counts bytes or
     * files.
     */
    private long totalFileSize;
    /**
     * Bytes already credited for finished files, in original-file bytes, which is the base for the
     * live progress during the next file.
     */
    private long uploadedSize;
    /**
     * Original length divided by uploaded length for the current file: 1 unless the file was
     * converted from HEIC to JPEG.
     */
    private double curConvertedRatio;
    private ProgressBar progressBar;

    /**
     * Result recorded when the loop stops on cancellation, so onCancelled can report the files
     * handled so far.
     */
    private WifiConnectionResult cancelresult;

    /**
     * Only stores the collaborators; the control socket, count and size must still be set before
     * execute, because onPreExecute and doInBackground read them.
     */
    public UploadImageAsyncTask(ProgressBar progressBar, UploadImageTaskCallback callback, Object objLock) {
        Log.d("authtest", "UploadImageAsyncTask Constructor start");
        this.callback = callback;
        this.objLock = objLock;
        this.progressBar = progressBar;
    }

    /**
     * Must be called before execute: the reader and writer carry the count, checksum, RETRY and
     * BYE lines, and the socket's address is the FTP host.
     */
    void SetCtlSocket(Socket sockCtl, InputStreamReader reader, OutputStreamWriter writer) {
        ctlSock = sockCtl;
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Sets the number of files to upload, read by onPreExecute and by the upload loop.
     */
    void SetFileCnt(int cnt) { this.cnt = cnt; }

    /**
     * Sets the total byte size that onPreExecute uses as the bar's maximum when byte-based
     * progress is chosen.
     */
    void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    /**
     * Runs on the UI thread before the upload and picks the bar's unit. For example, 3 files
     * totalling 5,000,000 bytes give a maximum of 5,000,000 counted in bytes, while 150 files give
     * a maximum of 150 counted in files.
     */
    @Override
    public void onPreExecute() {
        // A byte total above Integer.MAX_VALUE cannot be stored as an int maximum, and more than
        // 100 files also switches the bar to counting files.
        if (totalFileSize > Integer.MAX_VALUE|| cnt > 100) {
            progressBar.setMax(cnt);
        } else {
            progressBar.setMax((int)totalFileSize);
        }
        progressBar.setProgress(0);
        // Resets the running byte credit so that a reused instance does not carry over bytes from
        // an earlier run.
        uploadedSize = 0;
    }

    /**
     * Forwards the number of processed files to the callback.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {
        // The value is i + 1 from publishProgress, that is, the number of files handled so far,
        // including skipped unsupported files.
        callback.onProcessUploadImage(progress[0]);
    }

    /**
     * Returns a normal result only when result code 0 was set after every file was handled; any
     * early break, caught failure or cancellation yields an error result.
     */
    @Override
    public AsyncTaskResult<WifiConnectionResult> doInBackground(ArrayList<String>... params) {

        ArrayList<String> fileNames = params[0];
        WifiConnectionResult result = new WifiConnectionResult(fileNames);
        // Starts pessimistic: result code 1 with a generic error, which later steps replace with a
        // specific code or clear to 0 on full success.
        result.setResultCode(1);
        result.setErrorCode(ErrorCodeIConstants.ERROR_OTHER);
        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR);

        // FTP with Apache Commons NET
        boolean ftpConnected = false, loggedIn = false;
        // A single FTPClient serves the whole run; ftpReconnect disconnects and reuses this same
        // instance.
        FTPClient client = new FTPClient();
        AppBase app = (AppBase)AppBase.getContext();


        app.writeAndShowLog(0, TAG, "1");

        // Holding the lock is also what makes the later objLock.wait calls legal, and each wait
        // releases the lock for up to 500 ms.
        synchronized (objLock) {
            try {
                app.writeAndShowLog(0, TAG, "2");
                buf = new char[32];

                int len;
                String recv;
                boolean countAccepted = false;
                try {
                    app.writeAndShowLog(0, TAG, "3");
                    if (null == ctlSock) {
                        app.writeAndShowLog(0, TAG, "3: ctlSock is null");
                    }
                    if (null == writer) {
                        app.writeAndShowLog(0, TAG, "3: writer is null");
                    }
                    // Handshake step one: the file count is sent as a decimal line, for example
                    // "12\n", and the peer must answer exactly "OK\n" before any FTP work starts.
                    writer.write(String.format(Locale.ENGLISH, "%d\n", this.cnt));
                    writer.flush();
                    app.writeAndShowLog(0, TAG, "4");
                    // One read of up to 32 chars is taken as the whole reply; a zero or negative
                    // length is recorded as a network error.
                    len = reader.read(buf);
                    app.writeAndShowLog(0, TAG, "5");
                    if (len > 0) {
                        app.writeAndShowLog(0, TAG, "7");
                        recv = new String(buf, 0, len);
                        app.writeAndShowLog(0, TAG, "8");
                        // The comparison includes the newline, so "OK" without "\n" counts as a
                        // bad reply and records error 5002.
                        if (recv.equals("OK\n")) {
                            countAccepted = true;
                        } else {
                            app.writeAndShowLog(0, TAG,"9");
                            Log.d(TAG, "ftp recv cnt bad reply!");
                            result.setErrorCode(5002);
                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_INVALID_RESP);
                        }
                    } else {
                        app.writeAndShowLog(0, TAG,"6");
                        Log.d(TAG, "ftp recv cnt error!");
                        result.setErrorCode(5000);
                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);
                    }
                } catch (IOException e) {
                    app.writeAndShowLog(0, TAG,"10 " + e.getMessage());
                    result.setErrorCode(1000);
                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED);
                }

                // Reached only after the count was accepted; otherwise the error set above stands
                // and control goes straight to the finally block.
                if (countAccepted) {
                    app.writeAndShowLog(0, TAG, "11");
                    Log.d(TAG, "upload start !!!!");

                    // UTF-8 control encoding lets file names with non-ASCII characters pass intact
                    // in the STOR command.
                    client.setControlEncoding("UTF-8");
                    client.setConnectTimeout(30 * 1000);
                    InetAddress inaddr = ctlSock.getInetAddress();

                    app.writeAndShowLog(0, TAG, "12");
                    // Connects to the control socket's host on the FTP default port, with the 30
                    // second connect timeout set above.
                    client.connect(inaddr);
                    app.writeAndShowLog(0, TAG, "12: FTP Available?: " + client.isAvailable());
                    app.writeAndShowLog(0, TAG, "12: FTP Connected?: " + client.isConnected());
                    app.writeAndShowLog(0, TAG, "13");
                    ftpConnected = true;
                    // After connection attempt, you should check the reply code to verify
                    // success.
                    int reply = client.getReplyCode();
                    app.writeAndShowLog(0, TAG, "14");
                    // On a negative greeting or a failed login, BYE is sent on the control socket
                    // so the peer stops waiting, and loggedIn stays false, which skips the upload
                    // loop.
                    if(!FTPReply.isPositiveCompletion(reply)) {
                        app.writeAndShowLog(0, TAG, "15");
                        Log.d(TAG, "ftp connection fail!");
                        result.setErrorCode(5003);
                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_CONNECTION);
                        writer.write("BYE\n");
                        writer.flush();
                    } else {
                        app.writeAndShowLog(0, TAG, "16");
                        // Logs in with fixed credentials; the same pair is used again in
                        // ftpReconnect.
                        if (!client.login("user", "pass")) {
                            Log.d(TAG, "ftp login fail!");
                            app.writeAndShowLog(0, TAG, "17");
                            result.setErrorCode(5003);
                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_CONNECTION);
                            writer.write("BYE\n");
                            writer.flush();
                        } else {
                            loggedIn = true;
                            app.writeAndShowLog(0, TAG, "18");
                        }
                    }

                    if (loggedIn) {
                        // Passive mode and binary type are needed so file bytes arrive unchanged
                        // through a data connection that the client opens; ftpReconnect repeats
                        // the same setup.
                        client.enterLocalPassiveMode();
                        client.pasv();
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                        client.setBufferSize(65536);
                        client.setDataTimeout(30 * 1000);


                        int i = 0;
                        // Counts failures for the current file only; it is reset after each file
                        // that gets through the loop body.
                        int retry = 0;

                        app.writeAndShowLog(0, TAG, "19");
                        // Retries step i back by one and continue, so the loop's i++ brings it
                        // back to the same file. A normal exit leaves i equal to cnt, which is how
                        // success is detected after the loop.
                        for (i = 0; i < cnt; i++) {

                            app.writeAndShowLog(0, TAG, "20");
                            // Cancellation is checked only between files. The peer is told BYE,
                            // its reply is read, and the partial result is kept for onCancelled.
                            if (isCancelled()) {
                                app.writeAndShowLog(0, TAG, "21");
                                result.setErrorCode(1000);
                                result.setErrorMessage("Upload Cancel");
                                writer.write("BYE\n");
                                writer.flush();
                                app.writeAndShowLog(0, TAG, "22");
                                len = reader.read(buf);
                                recv = new String(buf, 0, len);
                                app.writeAndShowLog(0, TAG, "23");
                                if (!recv.equals("OK\n")) {
                                    app.writeAndShowLog(0, TAG, "24");
                                    Log.d(TAG, "recv bad reply!");
                                }
                                app.writeAndShowLog(0, TAG, "25");
                                cancelresult = result;
                                break;
                            }
                            app.writeAndShowLog(0, TAG, "26");
                            // Each entry of fileNames is treated as a local file path.
                            File file = new File(fileNames.get(i));
                            app.writeAndShowLog(0, TAG, "27");
                            // Removes characters that are not valid in remote file names, for
                            // example "a:b?.jpg" becomes "ab.jpg".
                            String fileName = file.getName().replaceAll("[<>:*?\"/|]", "");
                            app.writeAndShowLog(0, TAG, "28");
                            StorageAccess storageAccess = new StorageAccess();
                            app.writeAndShowLog(0, TAG, "29");
                            // The condition reduces to "not a video, or a video the app allows
                            // sending"; any other file is skipped and only noted in the
                            // unsupported list.
                            if(!storageAccess.isVideoMIMEType(fileName) || (storageAccess.isVideoMIMEType(fileName) && app.canSendVideoMIMEType(fileNames.get(i)))) {
                                app.writeAndShowLog(0, TAG, "30");
                                // An unreadable file stops the whole upload with error 2000 rather
                                // than skipping that file.
                                if (!file.canRead()) {
                                    app.writeAndShowLog(0, TAG, "31");
                                    result.setErrorCode(2000);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND);
                                    break;
                                }

                                app.writeAndShowLog(0, TAG, "32");
                                // Reset for every file so that a ratio left from an earlier HEIC
                                // conversion is not applied to a plain file.
                                curConvertedRatio = 1;
                                // HEIC conversion is attempted only on API level P and above; on
                                // older devices HEIC files are sent as they are.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    app.writeAndShowLog(0, TAG, "33");
                                    if (HeicUtil.isHeic(file)) {
                                        app.writeAndShowLog(0, TAG, "34");
                                        // The original length is kept before the file is replaced,
                                        // so the ratio can map converted bytes back to original
                                        // bytes.
                                        long originalFileLen = file.length();
                                        fileName = HeicUtil.changeFileExtToJpeg(fileName);
                                        app.writeAndShowLog(0, TAG, "35");
                                        File cacheDir = app.getCacheDir();
                                        // The converted JPEG goes to a temp file in the app cache,
                                        // and the remote name gets a JPEG extension.
                                        File outFile = File.createTempFile(file.getName(), ".jpg", cacheDir);
                                        outFile.deleteOnExit();
                                        app.writeAndShowLog(0, TAG, "36");
                                        HeicUtil.convertToJpegFile(file, outFile);
                                        file = outFile;
                                        // For example, a 4,000,000 byte HEIC converted to a
                                        // 2,000,000 byte JPEG gives a ratio of 2.0, so each
                                        // uploaded byte advances the bar by two original bytes.
                                        curConvertedRatio = ((double)originalFileLen) / file.length();
                                    }
                                    app.writeAndShowLog(0, TAG, "37");
                                }

                                app.writeAndShowLog(0, TAG, "38");
                                FileInputStream fis;
                                try {
                                    app.writeAndShowLog(0, TAG, "39");
                                    fis = new FileInputStream(file);
                                } catch (FileNotFoundException e2) {
                                    app.writeAndShowLog(0, TAG, "40 " + e2.getMessage());
                                    result.setErrorCode(2000);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND);
                                    e2.printStackTrace();
                                    break;
                                }

                                boolean success = false;
                                app.writeAndShowLog(0, TAG, "41");
                                Log.d(TAG, String.format("ftp storeFile (%s) begin", fileName));
                                try {
                                    app.writeAndShowLog(0, TAG, "42");
                                    // The counter is copied to a final local because the anonymous
                                    // stream subclass below can only capture effectively final
                                    // variables.
                                    final int iCounter = i;
                                    // Wraps the file stream so that every read made by storeFile
                                    // updates the progress bar as the bytes go out.
                                    final CountingInputStream cis = new CountingInputStream(fis) {
                                        @Override
                                        protected void afterRead(int n) {
                                            super.afterRead(n);
                                            // This test must stay identical to the one in
                                            // onPreExecute, which chose whether the bar's maximum
                                            // is a file count or a byte count.
                                            // If the two tests differ, progress
                                            // is set in units the maximum does not use.
                                            if(totalFileSize> Integer.MAX_VALUE|| cnt>100) {
                                                progressBar.setProgress(iCounter);
                                            } else {
                                                // Bar value is the earlier credit plus bytes read so
                                                // far, scaled by the ratio. For example, 2,000,000
                                                // already credited plus 500,000 read at ratio 2.0
                                                // gives 3,000,000.
                                                int currenUploadedSize = (int)(getUploadedSize() + (getByteCount() * curConvertedRatio));
                                                progressBar.setProgress(currenUploadedSize);
                                            }
                                        }
                                    };
                                    app.writeAndShowLog(0, TAG, "43");
                                    // Reads the Wi-Fi address, SSID and network id for the log
                                    // only; none of these values affects the upload.
                                    final WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                                    String ipAddress = Formatter.formatIpAddress(manager.getConnectionInfo().getIpAddress());
                                    app.writeAndShowLog(0, TAG, "44");
                                    app.writeAndShowLog(0, TAG, "44: IP: " + ipAddress);
                                    app.writeAndShowLog(0, TAG, "44: SSID: " + manager.getConnectionInfo().getSSID());
                                    app.writeAndShowLog(0, TAG, "44: NETWORKID: " + manager.getConnectionInfo().getNetworkId());
                                    Log.d(TAG, "IP: " + ipAddress + " SSID: " + manager.getConnectionInfo().getSSID() + " NETWORKID: " + manager.getConnectionInfo().getNetworkId());
                                    app.writeAndShowLog(0, TAG, "44: Ping check...");
                                    // A single ping to the peer is run as a diagnostic. Its exit
                                    // status only chooses a log line: 0, 1 and 2 each log a
                                    // message, and any other status logs nothing.
                                    Runtime runtime = Runtime.getRuntime();
                                    try {
                                        // Pauses up to 500 ms while releasing objLock; an
                                        // interrupt during this wait is caught and only logged.
                                        objLock.wait(500);
                                        Process process  = runtime.exec("/system/bin/ping -c 1 " + ctlSock.getInetAddress().getHostAddress());
                                        int pingResult = process.waitFor();
                                        process.destroy();
                                        if (pingResult == 0) {
                                            app.writeAndShowLog(0, TAG, "44: Ping ok.");
                                        }
                                        if (pingResult == 1) {
                                            app.writeAndShowLog(0, TAG, "44: Ping failed.");
                                        }
                                        if (pingResult == 2) {
                                            app.writeAndShowLog(0, TAG, "44: Ping error.");
                                        }
                                    } catch (IOException e) {
                                        app.writeAndShowLog(0, TAG, "44: Ping IOEx: " + e.getMessage());
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        app.writeAndShowLog(0, TAG, "44: Ping InterruptEx: "  + e.getMessage());
                                        e.printStackTrace();
                                    }
                                    // This second pause is outside the ping try, so an
                                    // InterruptedException here is not an IOException and ends the
                                    // task through the generic Exception handler.
                                    objLock.wait(500);
                                    app.writeAndShowLog(0, TAG, "44: Ping EXIT");
                                    app.writeAndShowLog(0, TAG, "44: FTP Available?: " + client.isAvailable());
                                    app.writeAndShowLog(0, TAG, "44: FTP Connected?: " + client.isConnected());
                                    // storeFile returns false on a failed transfer, while an
                                    // IOException is logged and also leaves success false, so both
                                    // paths share the retry logic below.
                                    success = client.storeFile(fileName, cis);
                                    app.writeAndShowLog(0, TAG, "45");
                                }catch (IOException x) {
                                    app.writeAndShowLog(0, TAG, "46 " + x.getMessage());
                                    x.printStackTrace();
                                }

                                app.writeAndShowLog(0, TAG, "47");
                                // A failed store closes the stream and counts a failure. The third
                                // failure sends BYE and ends with error 5004; earlier ones
                                // reconnect, send RETRY, and redo the same file.
                                if (!success) {
                                    app.writeAndShowLog(0, TAG, "48");
                                    fis.close();
                                    ++retry;
                                    app.writeAndShowLog(0, TAG, "49");
                                    if (retry >= 3) {
                                        app.writeAndShowLog(0, TAG, "53");
                                        writer.write("BYE\n");
                                        writer.flush();

                                        len = reader.read(buf);
                                        recv = new String(buf, 0, len);

                                        app.writeAndShowLog(0, TAG, "54");
                                        if (!recv.equals("OK\n")) {
                                            app.writeAndShowLog(0, TAG, "55");
                                            Log.d(TAG, "recv bad reply!");
                                        }
                                        app.writeAndShowLog(0, TAG, "56");
                                        result.setErrorCode(5004);
                                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);
                                        break;
                                    } else {
                                        // The reconnect's boolean result is not checked; the next
                                        // storeFile attempt shows whether the new session works.
                                        ftpReconnect(client, result, app);
                                        app.writeAndShowLog(0, TAG, "50");
                                        // Tells the peer the same file is coming again. Its reply
                                        // is read but the loop retries whatever the reply is.
                                        writer.write("RETRY\n");
                                        app.writeAndShowLog(0, TAG, "50: Retry send");
                                        writer.flush();
                                        app.writeAndShowLog(0, TAG, "50: Flush send");
                                        len = reader.read(buf);
                                        app.writeAndShowLog(0, TAG, "50: Read");
                                        app.writeAndShowLog(0, TAG, "50: Length: " + String.valueOf(len));
                                        recv = new String(buf, 0, len);


                                        app.writeAndShowLog(0, TAG, "51");
                                        if (recv.equals("OK\n")) {
                                            app.writeAndShowLog(0, TAG, "52");
                                        }
                                        // Retry the same file
                                        i--;
                                        // Skips publishProgress and the retry reset, so a retried
                                        // file is counted once it finally succeeds.
                                        continue;
                                    }
                                } else {
                                    app.writeAndShowLog(0, TAG, "57");
                                    Log.d(TAG, String.format("ftp storeFile (%s) end", fileName));
                                    // storeFile can return true while the last reply code is
                                    // negative, so the code is checked again before the file
                                    // counts as sent.
                                    int reply2 = client.getReplyCode();
                                    app.writeAndShowLog(0, TAG, "58");
                                    // On a negative reply the file is retried while retry stays
                                    // below 3, but only if the peer answers OK to RETRY; any other
                                    // reply, or the third failure, ends with error 5004.
                                    if (!FTPReply.isPositiveCompletion(reply2)) {
                                        app.writeAndShowLog(0, TAG, "59");
                                        fis.close();
                                        ++retry;
                                        app.writeAndShowLog(0, TAG, "60");

                                        if (retry < 3) {
                                            ftpReconnect(client, result, app);
                                            app.writeAndShowLog(0, TAG, "61");
                                            writer.write("RETRY\n");
                                            writer.flush();

                                            len = reader.read(buf);
                                            recv = new String(buf, 0, len);

                                            app.writeAndShowLog(0, TAG, "62");
                                            if (recv.equals("OK\n")) {
                                                app.writeAndShowLog(0, TAG, "63");
                                                i--;
                                                continue;
                                            }
                                        }

                                        app.writeAndShowLog(0, TAG, "64");
                                        Log.d(TAG, String.format("ftp send fail!:%d", reply2));
                                        result.setErrorCode(5004);
                                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);
                                        break;
                                    } else {
                                        app.writeAndShowLog(0, TAG, "65");
                                        // The checksum is taken from the file actually sent, that
                                        // is the converted JPEG for HEIC input, so it matches the
                                        // bytes the peer received.
                                        fis.close();
                                        Log.d(TAG, String.format("getCheckSum (%s) begin", file.getName()));
                                        // A result of -1 means the file could not be read, and it
                                        // is sent as the line "-1\n".
                                        int check_sum = getCheckSum(file);
                                        app.writeAndShowLog(0, TAG, "66");
                                        Log.d(TAG, String.format("getCheckSum (%s) end", file.getName()));

                                        app.writeAndShowLog(0, TAG, "66: FTP Available?: " + client.isAvailable());
                                        app.writeAndShowLog(0, TAG, "66: FTP Connected?: " + client.isConnected());
                                        // Sent as a decimal line, for example "256\n"; the peer
                                        // answers OK to accept, RETRY to ask for the file again,
                                        // or BYE to stop.
                                        writer.write(String.format(Locale.ENGLISH, "%d\n", check_sum));
                                        writer.flush();

                                        app.writeAndShowLog(0, TAG, "67");
                                        app.writeAndShowLog(0, TAG, "68");
                                        app.writeAndShowLog(0, TAG, "68: FTP Available?: " + client.isAvailable());
                                        app.writeAndShowLog(0, TAG, "68: FTP Connected?: " + client.isConnected());
                                        // This read blocks until the peer has checked the file, so
                                        // files go one at a time and the peer sets the pace.
                                        len = reader.read(buf);
                                        recv = new String(buf, 0, len);

                                        app.writeAndShowLog(0, TAG, "69");
                                        int replyCode = client.getReplyCode();
                                        app.writeAndShowLog(0, TAG, "69: Reply: "  + replyCode);

                                        // A checksum RETRY counts toward the same three-failure
                                        // limit as FTP failures. For example, after two earlier
                                        // failures this one reaches 3, and the task sends BYE and
                                        // stops.
                                        if (recv.equals("RETRY\n")) {
                                            app.writeAndShowLog(0, TAG, "70");
                                            if (++retry >= 3) {
                                                app.writeAndShowLog(0, TAG, "72");
                                                writer.write("BYE\n");
                                                writer.flush();
                                                result.setErrorCode(5004);
                                                result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);
                                                break;
                                            } else {
                                                ftpReconnect(client, result, app);
                                                app.writeAndShowLog(0, TAG, "71");
                                                i--;
                                                continue;
                                            }
                                        } else if (recv.equals("BYE\n")) {
                                            app.writeAndShowLog(0, TAG, "73");
                                            result.setErrorCode(1002);
                                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_OPERATION_CANCELLED);
                                            break;
                                        } else if (!recv.equals("OK\n")) {
                                            app.writeAndShowLog(0, TAG, "74");
                                            Log.d(TAG, "ftp recv bad reply! " + recv);
                                            result.setErrorCode(5002);
                                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_INVALID_RESP);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                app.writeAndShowLog(0, TAG, "75");
                                // Skipped files keep a ratio of 1 so their full length is still
                                // credited below, and the bar reaches its end even when files are
                                // skipped.
                                curConvertedRatio = 1;
                                result.updateUnSupportList();
                            }
                            app.writeAndShowLog(0, TAG, "76");
                            // Reached only once a file is done, either confirmed with OK or
                            // skipped, so each file gets its own three attempts.
                            retry = 0;
                            // Records the file as handled in the result; a later failure keeps
                            // earlier files listed.
                            result.UpdateImageList();
                            app.writeAndShowLog(0, TAG, "77");
                            // Credits the file's original size: the converted length times the
                            // ratio equals the original length, for example 2,000,000 × 2.0 =
                            // 4,000,000.
                            setUploadedSize((int)(getUploadedSize()+(file.length()* curConvertedRatio)));
                            app.writeAndShowLog(0, TAG, "78");
                            // Publishes the count of handled files, which onProgressUpdate passes
                            // to the callback on the UI thread.
                            publishProgress(i + 1);
                            app.writeAndShowLog(0, TAG, "79");
                        }

                        app.writeAndShowLog(0, TAG, "80");
                        // Any break leaves i below cnt, so result code 0 is set only when every
                        // file was handled; the error code set earlier stays but the final switch
                        // reads only the result code.
                        if(i>=cnt) {
                            app.writeAndShowLog(0, TAG, "81");
                            result.setResultCode(0);
                        }

                        app.writeAndShowLog(0, TAG,"82");
                    }
                }
            } catch(SocketException ef){
                app.writeAndShowLog(0, TAG,"83 " + ef.getMessage());
                Log.d(TAG, "SocketExeption");
                ef.printStackTrace();
                result.setErrorCode(5000);
                result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);
            } catch (IOException e) {
                app.writeAndShowLog(0, TAG,"84 " + e.getMessage());
                app.writeAndShowLog(0, TAG, "84: FTP Available?: " + client.isAvailable());
                app.writeAndShowLog(0, TAG, "84: FTP Connected?: " + client.isConnected());
                app.writeAndShowLog(0, TAG, "84: Socket Connection: " + ctlSock.isConnected());
                final WifiManager manager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int ipaddr = manager.getConnectionInfo().getIpAddress();
                app.writeAndShowLog(0, TAG,"85");
                Log.d(TAG, "IOExeption");
                app.writeAndShowLog(0, TAG,"86 IOExceptionIP: " + manager.getConnectionInfo().getIpAddress() + " SSID: " + manager.getConnectionInfo().getSSID() + " networkid: " + manager.getConnectionInfo().getNetworkId());
                e.printStackTrace();
                result.setErrorCode(5000);
                result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);
            } catch (IllegalStateException e) {
                app.writeAndShowLog(0, TAG,"87 " + e.getMessage());
                Log.e(TAG, "doInBackground IllegalStateException : " + e);
                return AsyncTaskResult.createErrorResult(result);
            } catch (Exception e) {
                app.writeAndShowLog(0, TAG,"88 " + e.getMessage());
                Log.e(TAG, "doInBackground Exception : " + e);
                return AsyncTaskResult.createErrorResult(result);
            } finally {
                app.writeAndShowLog(0, TAG,"89");
                // Logout and disconnect run in separate try blocks, so a failed logout, as on a
                // session that never logged in, still lets disconnect run.
                try {
                    app.writeAndShowLog(0, TAG,"90");
                    if (loggedIn) {
                        app.writeAndShowLog(0, TAG,"91");
                    }
                    // This runs even when connect or login never succeeded. An IOException here
                    // does not skip disconnect.
                    client.logout();
                } catch (IOException e) {
                    app.writeAndShowLog(0, TAG,"93 " + e.getMessage());
                    e.printStackTrace();
                }
                try {
                    if (ftpConnected) {
                        app.writeAndShowLog(0, TAG,"92");
                    }
                    client.disconnect();
                } catch (IOException e) {
                    app.writeAndShowLog(0, TAG,"93 " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        app.writeAndShowLog(0, TAG,"94");
        // Result code 0 gives a normal result; code 1 and any other value give an error result.
        switch (result.getResultCode()) {
            case 0:
                app.writeAndShowLog(0, TAG,"95");
                return AsyncTaskResult.createNormalResult(result);
            case 1:
                app.writeAndShowLog(0, TAG,"96");
                return AsyncTaskResult.createErrorResult(result);
            default:
                app.writeAndShowLog(0, TAG,"97");
                return AsyncTaskResult.createErrorResult(result);
        }
    }

    /**
     * Runs on the UI thread only when the task was not cancelled, and sends the content to either
     * the failure or the success callback.
     */
    @Override
    public void onPostExecute(AsyncTaskResult<WifiConnectionResult> result) {
        if(result.isError()) {
            callback.onFailedUploadImage(result.getContent());
        } else {
            callback.onSuccessUploadImage(result.getContent());
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel. It uses the result saved by the
     * loop when there is one, and otherwise a fresh empty result.
     */
    @Override
    protected void onCancelled() {
        WifiConnectionResult cancelresult = this.cancelresult;
        if(cancelresult == null)
            cancelresult = new WifiConnectionResult();
        // A cancel is reported with result code 0 and a cancel message, not as an error.
        cancelresult.setResultCode(0);
        cancelresult.setErrorMessage(WifiIConstants.MESSAGE_UPLOAD_CANCELED);
        callback.onCancel(cancelresult);
    }

    /**
     * Returns the sum of all unsigned bytes modulo 65536, a value from 0 to 65535, or -1 for a
     * null or missing file or a read error. For example, bytes 0xFF and 0x01 give 255 + 1 = 256.
     */
    private final static int getCheckSum(File file)  {
        if (file == null) return -1;
        if (!file.exists()) return -1;

        int check_sum = 0;
        byte[] data = new byte[1024];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int len;
            // Reads in 1024-byte blocks until end of stream; read returns -1 at the end, which
            // ends the loop.
            while ((len = bis.read(data)) >= 0) {
                for (int i = 0 ; i < len ; ++i) {
                    // Masking with 0xff treats bytes as 0 to 255, and taking the modulo after each
                    // add keeps the sum from overflowing whatever the file size.
                    check_sum = (check_sum + (data[i] & 0xff)) % 65536;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally { 
            // The stream is closed on every path, and an error while closing is ignored so it
            // cannot replace the computed sum.
            if (bis != null) { try { bis.close(); bis = null; } catch (IOException e2) { /* IGNORED */ } }
        }

        return check_sum;
    }


    /**
     * Drops the current FTP session and builds a new one on the same client, with the same setup
     * as the first connect but 10 second timeouts. It returns true when ready, or false after
     * writing a 57xx code into result.
     */
    public boolean ftpReconnect(FTPClient client, WifiConnectionResult result, AppBase app)
    {
        app.writeAndShowLog(0, TAG, "ftpReconnect: 1");
        try {
            // A failed disconnect is only logged, so the new connect is still attempted.
            client.disconnect();
            app.writeAndShowLog(0, TAG, "ftpReconnect: 2");
        } catch (IOException e) {
            Log.d(TAG, "ftp disconnect fail!");
            app.writeAndShowLog(0, TAG, "ftpReconnect: ftp disconnect fail!");
        }

        try {
            client.setControlEncoding("UTF-8");
            client.setConnectTimeout(10 * 1000);
            app.writeAndShowLog(0, TAG, "ftpReconnect: 3");
            InetAddress inaddr = ctlSock.getInetAddress();
            app.writeAndShowLog(0, TAG, "ftpReconnect: 4");
            client.connect(inaddr);
            app.writeAndShowLog(0, TAG, "ftpReconnect: 5");
            int reply = client.getReplyCode();
            app.writeAndShowLog(0, TAG, "ftpReconnect: 6");
            // A negative greeting gives code 5711 and a failed login gives code 5712; in both
            // cases the client is left connected for the caller's next step.
            if (!FTPReply.isPositiveCompletion(reply)) {
                Log.d(TAG, "ftp connection fail!");
                app.writeAndShowLog(0, TAG, "ftpReconnect: ftp connection fail!");
                result.setErrorCode(5711);
                return false;
            }
            if (!client.login("user", "pass")) {
                Log.d(TAG, "ftp login fail!");
                app.writeAndShowLog(0, TAG, "ftpReconnect: ftp login fail!");
                result.setErrorCode(5712);
                return false;
            }
            app.writeAndShowLog(0, TAG, "ftpReconnect: 7");
            client.enterLocalPassiveMode();
            client.pasv();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setBufferSize(65536);
            // The data timeout is 10 seconds here against 30 seconds for the first session, so
            // retried transfers give up sooner.
            client.setDataTimeout(10 * 1000);
            app.writeAndShowLog(0, TAG, "ftpReconnect: 8");
            return true;
        } catch (IOException e) {
            Log.d(TAG, "ftpReconnect IOExeption");
            app.writeAndShowLog(0, TAG, "ftpReconnect: IOExeption " + e.getMessage());
            // Derive the error code from the step that failed, found in the stack trace
            for (StackTraceElement element : e.getStackTrace()) {
                String methodName = element.getMethodName();
                String className = element.getClassName();
                if (methodName != null && className != null) {
                    // The class compared is the one that declares the method, so a connect on
                    // FTPClient shows up under SocketClient here.
                    if (methodName.equals("connect") && className.equals("org.apache.commons.net.SocketClient")) {
                        result.setErrorCode(5700);
                        break;
                    }
                    if (methodName.equals("getReplyCode") && className.equals("org.apache.commons.net.ftp.FTP")) {
                        result.setErrorCode(5701);
                        break;
                    }
                    if (methodName.equals("login") && className.equals("org.apache.commons.net.ftp.FTPClient")) {
                        result.setErrorCode(5702);
                        break;
                    }
                    if (methodName.equals("pasv") && className.equals("org.apache.commons.net.ftp.FTP")) {
                        result.setErrorCode(5703);
                        break;
                    }
                    if (methodName.equals("setFileType") && className.equals("org.apache.commons.net.ftp.FTPClient")) {
                        result.setErrorCode(5704);
                        break;
                    }
                    result.setErrorCode(5705);
                }
            }
            app.writeAndShowLog(0, TAG, "ftpReconnect: 9");
            return false;
        }
    }
}
