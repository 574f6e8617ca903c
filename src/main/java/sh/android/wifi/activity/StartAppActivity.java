/*
 * Shows the start screen and, on one background thread, makes sure the language text database is
 * filled before the app moves on. On a first run, meaning there are no country-language rows yet,
 * it loads the packaged XML strings for the system language plus English. In every case it then
 * asks a web server for a language list, and downloads newer texts when the server version is
 * higher than the stored one. A failed server check is retried up to three times, with a toast for
 * each try. Afterwards the UI thread checks free memory, may show a warning, then starts the image
 * list or the info screen and finishes this activity.
 */
package sh.android.wifi.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.AppIConstants;
import sh.android.wifi.R;
import sh.android.wifi.database.CountryLng;
import sh.android.wifi.database.DatabaseHandler;
import sh.android.wifi.database.Texts;
import sh.android.wifi.image_access_helper.util.LogUtil;

/**
 * Der Aktivity Start
 */
public class StartAppActivity extends ActivityBase {
    /**
     * Log tag, taken from the runtime class's simple name rather than a fixed string.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    /**
     * Set on the executor thread when the server list was read, or on a first run. It decides
     * whether the start delay is skipped. Nothing here resets it, so a value of true stays for the
     * life of this instance.
     */
    boolean bUpdateCheck = false;
    // Um den Update Status zu speichern
    private String check = "";
    private Thread th;
    /**
     * Holds the ProgressDialog made by createProgressDialogOnTouchOutside, so that
     * dismissProgressDialogOnTouchOutside can close it later. It is null again after that method
     * dismisses it.
     */
    private AlertDialog pDialogOnTouchOutside = null;
    /**
     * The error dialog built in executeDialog. It is kept in a field so the OK listener, created
     * before the dialog exists, can dismiss it.
     */
    private AlertDialog alertDialog;

    private ProgressBar progressBarStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Vollbild
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature has to run before setContentView, or the platform throws. That is
        // why the no-title feature and the fullscreen flag are set above this line.
        setContentView(R.layout.activity_start);

        // Locks the start screen to portrait, whatever the sensor reports.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The instance is not kept. The background init in startInitDatabaseAsync builds its own
        // DatabaseHandler.
        new DatabaseHandler(this.getApplicationContext());

        TextView tvCorporation = (TextView) findViewById(R.id.textViewStartCorporation);
        TextView tvAppName = (TextView) findViewById(R.id.textViewAppName);
        TextView tvVersion = (TextView) findViewById(R.id.textViewAppVersion);

        // Each label is looked up with getDBText by key, and the packaged string resource of the
        // same name is passed as the second argument.
        tvCorporation.setText(appBase.getDBText("text_corporation", getResources().getString(R.string.text_corporation)));
        tvCorporation.setGravity(Gravity.CENTER);
        tvAppName.setText(appBase.getDBText("app_name", getResources().getString(R.string.app_name)));
        tvAppName.setGravity(Gravity.CENTER);
        // Version
        try {
            // The version label joins the looked-up label text and versionName with a space. For
            // example, "Version" and "1.2" give "Version 1.2".
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            String text_version = appBase.getDBText("text_version", getResources().getString(R.string.text_version));
            tvVersion.setText(text_version + " " + version);
            tvVersion.setGravity(Gravity.CENTER);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version label keeps whatever the layout gave it.
            e.printStackTrace();
        }
        progressBarStart = (ProgressBar) findViewById(R.id.progressBarStart);
        // Indeterminate mode makes the bar animate on its own. Nothing in this class sends it real
        // progress values.
        progressBarStart.setIndeterminate(true);
        progressBarStart.setProgress(0);
    }

    /**
     * Each resume opens the log file through the base class and queues a new background init.
     * Because onStop finishes the activity, this normally runs once per launch.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onCreate()");
        appBase.createToLogFile();
        startInitDatabaseAsync();
    }

    /**
     * Starts the next screen after a delay and finishes this one. A check value of "update" starts
     * it at once; any other value waits AppIConstants.START_APPLICATION_INTERVAL milliseconds, the
     * unit postDelayed uses.
     */
    private void moveNextActivityOnTime(String sCheck) {
        appBase.writeAndShowLog(0, TAG, "moveNextActivityOnTime()");
        int iTime = AppIConstants.START_APPLICATION_INTERVAL;
        // The "update" literal here is the same literal that startInitDatabaseAsync stores in
        // check, so a successful server check or a first run skips the wait.
        if (sCheck == "update") {
            iTime = 0;
        }
        // The Handler is bound to the main looper, so the Intent is started on the UI thread no
        // matter which thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // When getShowInfo is true, the start goes straight to the image list. Otherwise
                // the info screen comes first.
                if (appBase.getShowInfo()) {
                    intent = new Intent(StartAppActivity.this, SelectImageListActivity.class);
                } else {
                    intent = new Intent(StartAppActivity.this, InfoActivity.class);
                }
                // This extra marks the launch as coming from the start screen. The same flag is
                // set on every exit path in this class.
                intent.putExtra("application_start", true);
                startActivity(intent);
                // Finishing keeps the start screen off the back stack, so pressing back on the
                // next screen does not return here.
                finish();
            }
        }, iTime);
    }

    /**
     * @return Long - RAM Größe in Bytes. 0 Bei Fehler oder keine Info gefunden.
     */
    private long getRamTotalMemorySize() {
        // cat /proc/meminfo
        long totalMemory = 0;
        // Runs "cat /proc/meminfo" as a child process and reads its output line by line, stopping
        // at the first line that contains "MemTotal:". The number on that line is converted to
        // bytes using its unit suffix.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    Runtime.getRuntime().exec("cat /proc/meminfo").
                            getInputStream()), 1024);
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.contains("MemTotal:")) {
                    line = line.toLowerCase(Locale.ENGLISH);
                    // Removes every non-digit. For example, "memtotal:        3809036 kb" becomes
                    // "3809036".
                    String memSize = line.replaceAll("\\D+", "");
                    totalMemory = Long.parseLong(memSize);
                    // The greedy pattern removes everything up to and including the last run of
                    // spaces, which leaves only the unit, here "kb".
                    String lastLetters = line.replaceAll("^.+ +", "");
                    if (lastLetters != null) {
                        // - 'k' means kibibytes (HOPE not kilobytes!) not kibibits,
                        // - Convert to bytes
                        if (lastLetters.startsWith("k")) {
                            // In the example, the "k" unit gives 3809036 × 1024 = 3900452864
                            // bytes. A line with no unit keeps the bare number.
                            totalMemory *= 1024;
                        } else
                            // Convert to bytes
                            if (lastLetters.startsWith("m")) {
                                totalMemory *= 1024 * 1024;
                            } else
                                // Convert to bytes
                                if (lastLetters.startsWith("g")) {
                                    // 1024 * 1024 * 1024 is evaluated as an int and still fits.
                                    // The product with the long totalMemory is then computed in
                                    // long arithmetic.
                                    totalMemory *= 1024 * 1024 * 1024;
                                }
                    }
                    // Only the first MemTotal line is used. If no line matches, totalMemory stays
                    // 0.
                    break;
                }
            }
        } catch (IOException ex) {
            appBase.writeAndShowLog(1, TAG, "getRamTotalMemorySize();totalMemory get error!;IOException: "
                    + ex.toString());
            // A read failure also reports 0. isLowMemory then works with a threshold of 0.
            totalMemory = 0;
        } finally {
            // The reader is closed in finally on every path. A failed close is only logged and
            // does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    appBase.writeAndShowLog(1, TAG, "getRamTotalMemorySize();totalMemory close error!;IOException: "
                            + ex.toString());
                }
            }
        }
        return totalMemory;
    }

    /**
     * @return True - wenn verbleibender Speicher < 1/10 des gesamten RAM
     */
    private boolean isLowMemory() {
        // The threshold is one tenth of total RAM. Example: 4,000,000,000 total gives 400,000,000.
        // With availMem 1,000,000,000 and 50,000,000 in use, 950,000,000 is left, so memory is not
        // low.
        long lTotalMemory = getRamTotalMemorySize();
        long lTotalMemoryDIV10 = lTotalMemory / 10;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem;
        // Counts this process's Java heap in use plus its allocated native heap. That sum is
        // subtracted from the system-wide available memory.
        long usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() + Debug
                .getNativeHeapAllocatedSize());
        long leftMemory = availableMegs - usedMem;
        appBase.writeAndShowLog(0, TAG, "isLowMemory();upperMemSize:" + lTotalMemoryDIV10 + " / leftMemSize:" + leftMemory);

        // The comparison is strict, so a value exactly at the threshold does not count as low
        // memory.
        if (leftMemory < lTotalMemoryDIV10)
            return true;
        else
            return false;
    }

    /**
     * Leaving the start screen for any reason interrupts th when it is set, then finishes the
     * activity. The start screen is never resumed from the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");

        if (th != null)
            th.interrupt();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only when the back key is released, so the key-down event still goes through
        // normal dispatch. The task is moved behind others and the app's own process is killed,
        // which ends the start-up entirely.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * @param context Context der Abfrage
     * @param msg     DialogText der angezeigt wird
     */
    @Override
    public void createProgressDialogOnTouchOutside(Context context, String msg) {
        // The dialog can be cancelled with back but not by touching outside. Only a cancel runs
        // the connection shutdown below.
        pDialogOnTouchOutside = new ProgressDialog(context);
        pDialogOnTouchOutside.setMessage(msg);
        pDialogOnTouchOutside.setCancelable(true);
        pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
        pDialogOnTouchOutside.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // ConnectionBOX herunterfahren
                result = appBase.getWifiConnection().closeConnection();
                // With result code 0 the app goes to the image list. Any other code is only
                // logged, and the start screen stays with the dialog already gone.
                if (result.getResultCode() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SelectImageListActivity.class);
                    intent.putExtra("application_start", true);
                    startActivity(intent);
                    finish();
                } else {
                    appBase.writeAndShowLog(1, TAG, "createProgressDialogOnTouchOutside();CloseConnection error: "
                            + result.getErrorMessage());
                }
            }
        });
        pDialogOnTouchOutside.show();
    }

    @Override
    public void dismissProgressDialogOnTouchOutside() {
        // Calling this again without a new dialog does nothing, because the field is nulled after
        // the dismiss.
        if (pDialogOnTouchOutside != null) {
            pDialogOnTouchOutside.dismiss();
            pDialogOnTouchOutside = null;
        }
    }

    /**
     * Ausführen des übergebene Fehler Dialog.
     *
     * @param strFehler Fehlertext
     */
    @Override
    public void executeDialog(String strFehler) {
        // Starts from the caller's text. The text may be swapped for the general error message
        // below.
        String strFehlerCheck = strFehler;

        // Fehler anzeigen
        try {
            // The base-class isTimeout flag is set before the connection is closed.
            isTimeout = true;

            // ConnectionBOX herunterfahren
            result = appBase.getWifiConnection().closeConnection();
            // Any nonzero error code from closing the connection replaces the caller's text with
            // the general error message.
            if (result.getErrorCode() != 0)
                strFehlerCheck = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
        } catch (Exception e) {
            // After an exception, the general message is used only when the caller's text was the
            // empty literal. Otherwise the caller's text is kept.
            if (strFehlerCheck == "")
                strFehlerCheck = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            appBase.writeAndShowLog(1, TAG, "executeDialog();Exception: " + e.toString());
            e.printStackTrace();
        } finally {
            // The dialog is built in finally, so it appears after a normal close and after an
            // exception alike.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Fehlermeldung
            builder.setMessage(strFehlerCheck);
            // Wenn auf ok
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dialog schließen
                            alertDialog.dismiss();
                            // OK is the only button. It leads to the image list and finishes the
                            // start screen, the same way a successful cancel does above.
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), SelectImageListActivity.class);
                            intent.putExtra("application_start", true);
                            startActivity(intent);
                            finish();
                        }
                    });
            alertDialog = builder.create();
            // Touching outside does not close the error dialog. The user has to press OK to move
            // on.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Stores the built-in texts. For de, ja and pt the system language's country rows and texts
     * are added; English rows and texts are always added as well. Each text block reads a packaged
     * XML resource of string elements into Texts rows for one language key.
     */
    private void fillDefaultLanguageTexte(DatabaseHandler db) {
        // Only the language part is used. For example, a de_CH locale gives "de".
        String sSystemLng = Locale.getDefault().getLanguage().toLowerCase();
        List<CountryLng> countryLngList = new ArrayList<CountryLng>();

        if (sSystemLng.equals("de")) {
            // The first argument is the language key that matching Texts rows also use. For
            // example, Japanese locales map to "jp" and Portuguese to "br", the same keys the text
            // blocks below store.
            countryLngList.add(new CountryLng("de", "de_DE", 1));
            countryLngList.add(new CountryLng("de", "de", 1));
            countryLngList.add(new CountryLng("de", "de_AT", 1));
            countryLngList.add(new CountryLng("de", "de_CH", 1));
            countryLngList.add(new CountryLng("de", "de_LI", 1));
            countryLngList.add(new CountryLng("de", "de_LU", 1));
        } else if (sSystemLng.equals("ja")) {
            countryLngList.add(new CountryLng("jp", "ja_JP", 1));
            countryLngList.add(new CountryLng("jp", "ja", 1));
        } else if (sSystemLng.equals("pt")) {
            countryLngList.add(new CountryLng("br", "pt_BR", 1));
            countryLngList.add(new CountryLng("br", "pt", 1));
        }
        // The English rows are added for every system language, including de, ja and pt.
        countryLngList.add(new CountryLng("gb", "en_GB", 1));
        countryLngList.add(new CountryLng("gb", "en", 1));
        // countryLng anlegen
        db.addcountryLngItemList(countryLngList);

        List<Texts> txtList;

        // Deutsche sprache
        if (sSystemLng.equals("de")) {
            // Liste zurücksetzen
            txtList = new ArrayList<Texts>();

            // String Datei holen
            XmlResourceParser xrp = getApplicationContext().getResources().getXml(R.xml.de);
            // Texte abfüllen
            String name = "";
            String text = "";
            int iCounter = 0;
            // The first next() leaves the start of the document. The loop then runs until the
            // first end tag whose name is not "string", which is the root's closing tag. The end
            // tags of string elements are passed over.
            try {
                // Erster Tag
                xrp.next();
                // Gibt Start der Tags aus
                int eventType = xrp.getEventType();

                // Bis Dokumentenende
                while (eventType != XmlPullParser.END_TAG || xrp.getName().equals("string")) {
                    // Wenn "string"
                    if (eventType == XmlPullParser.START_TAG && xrp.getName().equals("string")) {
                        // Name-Attribut holen
                        String strName = xrp.getAttributeValue(null, "name");
                        // Nächster Tag
                        xrp.next();
                        name = strName;
                        // After next(), the parser sits on the element's TEXT event. For example,
                        // <string name="app_name">X</string> gives Texts("de", "app_name", "X").
                        text = xrp.getText();

                        txtList.add(new Texts("de", name, text));
                        iCounter++;
                    }
                    // Nächster Tag
                    eventType = xrp.next();
                }
                // Wenn Items in der Liste, dann abfüllen
                if (txtList.size() > 0) {
                    // The texts are written in one batch after the whole resource was read. A
                    // parse error stops the loop before this line, so nothing from that language
                    // is stored.
                    db.addTextItemList(txtList);
                }

                appBase.writeAndShowLog(0, TAG, "fillDefaultLanguages();create Texte (counter = " + iCounter + ")");
            } catch (XmlPullParserException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages();XmlPullParserException (de) = " + e.toString());
            } catch (IOException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages;IOException (de) = " + e.toString());
            } finally {
                // The parser is closed in finally, whether parsing succeeded or failed.
                xrp.close();
            }
        }

        // Japanische sprache
        if (sSystemLng.equals("ja")) {
            // Liste zurücksetzen
            txtList = new ArrayList<Texts>();

            // String Datei holen
            XmlResourceParser xrp = getApplicationContext().getResources().getXml(R.xml.jp);
            // Texte abfüllen
            String name = "";
            String text = "";
            int iCounter = 0;
            // Works like the German block but reads R.xml.jp and tags its rows "jp", the key used
            // for Japanese in the country rows above.
            try {
                // Erster Tag
                xrp.next();
                // Gibt Start der Tags aus
                int eventType = xrp.getEventType();

                // Bis Dokumentenende
                while (eventType != XmlPullParser.END_TAG || xrp.getName().equals("string")) {
                    // Wenn "string"
                    if (eventType == XmlPullParser.START_TAG && xrp.getName().equals("string")) {
                        // Name-Attribut holen
                        String strName = xrp.getAttributeValue(null, "name");
                        // Nächster Tag
                        xrp.next();
                        name = strName;
                        text = xrp.getText();

                        // "jp", not "ja", is stored, which matches the country-row key for
                        // Japanese locales.
                        txtList.add(new Texts("jp", name, text));
                        iCounter++;
                    }
                    // Nächster Tag
                    eventType = xrp.next();
                }
                // Wenn Items in der Liste, dann abfüllen
                if (txtList.size() > 0) {
                    db.addTextItemList(txtList);
                }

                appBase.writeAndShowLog(0, TAG, "fillDefaultLanguages();create Texte (counter = " + iCounter + ")");
            } catch (XmlPullParserException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages();XmlPullParserException (jp) = " + e.toString());
            } catch (IOException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages;IOException (jp) = " + e.toString());
            } finally {
                xrp.close();
            }
        }

        // Englische sprache
        {
            // English als Standard
            // Liste zurücksetzen
            txtList = new ArrayList<Texts>();

            // String Datei holen
            XmlResourceParser xrp = getApplicationContext().getResources().getXml(R.xml.gb);
            // Texte abfüllen

            String name = "";
            String text = "";
            int iCounter = 0;
            // The English block has no condition. English texts are stored for every system
            // language, tagged "gb" like the English country rows.
            try {
                // Erster Tag
                xrp.next();
                // Gibt Start der Tags aus
                int eventType = xrp.getEventType();

                // Bis Dokumentenende
                while (eventType != XmlPullParser.END_TAG || xrp.getName().equals("string")) {
                    // Wenn "string"
                    if (eventType == XmlPullParser.START_TAG && xrp.getName().equals("string")) {
                        // Name-Attribut holen
                        String strName = xrp.getAttributeValue(null, "name");
                        // Nächster Tag
                        xrp.next();

                        name = strName;
                        text = xrp.getText();

                        txtList.add(new Texts("gb", name, text));
                        iCounter++;
                    }

                    // Nächster Tag
                    eventType = xrp.next();
                }
                // Wenn Items in der Liste, dann abfüllen
                if (txtList.size() > 0) {
                    // Nothing is stored if the English resource holds no string elements.
                    db.addTextItemList(txtList);
                }

                appBase.writeAndShowLog(0, TAG, "fillDefaultLanguages();create Texte (counter = " + iCounter + ")");
            } catch (XmlPullParserException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages();XmlPullParserException (gb) = " + e.toString());
            } catch (IOException e) {
                appBase.writeAndShowLog(1, TAG, "fillDefaultLanguages;IOException (gb) = " + e.toString());
            } finally {
                xrp.close();
            }
        }
    }

    /**
     * Runs the language setup on a single worker thread, then goes back to the UI thread for the
     * memory check and navigation. The UI thread is never blocked by database or network work.
     */
    private void startInitDatabaseAsync() {
        // shutdown at the end accepts no further tasks but lets this single queued task run to
        // completion, after which the thread ends.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        // The handler is created on the UI thread and then used only from the worker thread.
        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        Log.i("ExecutorTest", "***** startInitDatabaseAsyncTask onPreExecute call *****");
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // Backgroundthread Code
                int iLngsCount = db.getAllCountryLng().size();
                Log.i("ExecutorTest", "***** doInBackground ******");
                Log.i("ExecutorTest", "***** LngsCount: " + iLngsCount);
                boolean bCheck = true;
                // Wenn noch kein Text abgefüllt, dann
                if (iLngsCount == 0) {
                    // Textliste abfüllen
                    fillDefaultLanguageTexte(db);
                    // Texte vom Server laden
                    bUpdateCheck = true;
                    // On a first run the result is ignored. bUpdateCheck is already true, so there
                    // are no retries and the next screen opens without delay.
                    checkAndDoLngUpdate(db);
                } else {
                    // For an existing database, a false result means there was no network or the
                    // server list could not be read.
                    bCheck = checkAndDoLngUpdate(db);
                    if (!bCheck) {
                        // Up to three retries. For example, after the first failure a toast shows
                        // "1", the thread waits 5 seconds, then checks again. If all three fail,
                        // about 15 seconds pass before moving on.
                        for (int i = 0; i < 3; i++) {
                            // The anonymous Runnable can capture only an effectively final copy of
                            // the loop counter.
                            int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String[] values = {String.valueOf(finalI + 1)};
                                    Toast.makeText(StartAppActivity.this, appBase.getDBTextWithParam("msg_language_server_connection",
                                            getResources().getString(R.string.msg_language_server_connection), values), Toast.LENGTH_SHORT).show();
                                }
                            });
                            try {
                                // The sleep runs on the worker thread, so the UI stays responsive.
                                // An interrupt only skips the rest of the wait.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            boolean bCheck2 = checkAndDoLngUpdate(db);
                            if (bCheck2) {
                                bUpdateCheck = true;
                            }
                            // Stops the retries at the first successful check.
                            if (bUpdateCheck) {
                                break;
                            }
                        }
                    } else {
                        // A successful first check marks the run as "update", which skips the
                        // start delay.
                        bUpdateCheck = true;
                    }
                }
                // "update" means the server was reached or this is a first run. "ok" means every
                // retry failed, and that case keeps the normal start delay.
                check = (bUpdateCheck) ? "update" : "ok";
                // Goes back to the UI thread, because showMemoryInfo may show a dialog and starts
                // activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ExecutorTest", "startInitDatabaseAsyncTask onPostExecute check: " + check);
                        appBase.writeAndShowLog(0, "ExecutorTest", "startInitDatabaseAsyncTask onPostExecute check: " + check);
                        showMemoryInfo(check);
                    }
                });
            }
        });
        executorService.shutdown();
    }

    /**
     * If memory is low, a warning must be confirmed first. Otherwise the next screen is scheduled
     * directly. Either way the check value is passed through to choose the delay.
     */
    private void showMemoryInfo(String sCheck) {
        Log.i("ExecutorTest", "showMemoryInfo called witch string: " + sCheck);
        if (isLowMemory()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(appBase.getDBText("msg_warn_memory", getResources().getString(R.string.msg_warn_memory)));
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Navigation waits until OK is pressed, and the dialog cannot be
                            // closed by touching outside.
                            moveNextActivityOnTime(sCheck);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Also closes the progress dialog that the base class's dialogCreator shows.
            dialogCreator.dismissProgressDialog();
        } else {
            moveNextActivityOnTime(sCheck);
        }
    }

    /**
     * Überprüft nach neue Sprachen mit einem Update vom Webserver
     *
     * @return true = Datei wurde vom Server gelesen, false = Datei wurde nicht vom Server gelsen
     */
    public boolean checkAndDoLngUpdate(DatabaseHandler db) {
        // Reads the server's language list and looks for the entry matching the device locale. It
        // tries the full locale first, then the bare language. If the server version is higher
        // than the stored one, the texts are downloaded. The return value only tells whether the
        // list could be read.
        appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate()");
        boolean bUpdate = false;
        boolean bFind = false;
        boolean bResult = true;

        String sXMLlngCC = "";
        String sXMLlng = "";
        Locale loc = Locale.getDefault();
        // For example, sSystemlngCC is "de_CH" and sSystemLng is "de".
        String sSystemlngCC = loc.toString();
        String sSystemLng = loc.getLanguage().toLowerCase();
        // iVersionIst stays 0 when no stored row exists, so any positive server version counts as
        // newer.
        int iVersionIst = 0;
        int iVersionSoll = 0;
        String sVersion = "0";
        CountryLng countryLng = new CountryLng();

        // Wenn Internet vorhanden
        if (appBase.isNetworkAvailable()) {
            NodeList nodeList = getLanguageUpdateNodeList();
            // Wenn die Liste abgefüllt ist
            if (nodeList != null) {
                // Alle Felder durchlaufen der Node Liste (Eine Node ist eine Sprache)
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // get ein Element der Liste (die Node, eine Sprache)
                    Node node = nodeList.item(i);
                    // getElementsByTagName returns only elements, so the cast always holds.
                    Element eElement = (Element) node;

                    NodeList version = eElement.getElementsByTagName("version");
                    if (version != null && version.getLength() > 0) {
                        // Takes the text of the first version element. A node without that tag
                        // keeps the value read from the previous node.
                        sVersion = version.item(0).getChildNodes().item(0).getNodeValue();
                    }

                    // Land Code
                    NodeList code = eElement.getElementsByTagName("code");
                    if (code != null && code.getLength() > 0) {
                        sXMLlngCC = code.item(0).getChildNodes().item(0).getNodeValue();
                    }
                    // Land
                    NodeList lng_name = eElement.getElementsByTagName("lng");
                    if (lng_name != null && lng_name.getLength() > 0) {
                        sXMLlng = lng_name.item(0).getChildNodes().item(0).getNodeValue();
                    }

                    appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();sSystemlngCC: " + sSystemlngCC
                            + " / sXMLlngCC: " + sXMLlngCC + " / sVersion: " + sVersion);
                    // Wenn Sprache gefunden & vollständig
                    if ((sSystemlngCC.equals(sXMLlngCC)) && !sVersion.isEmpty()) {
                        bFind = true;

                        // Hole bestehende Landinfo anhand des Sprachcode ein (kann keine sein, ID = 0)
                        countryLng = db.getCountryLngByCC(sXMLlngCC);
                        // The stored version is used only for a row that exists with an ID above
                        // 0.
                        if (countryLng != null && countryLng.getID() > 0) {
                            iVersionIst = countryLng.getVersion();
                        } else {
                            // A new row with ID 0 that is not saved yet. doLngUpdate later adds it
                            // with the server version.
                            countryLng = new CountryLng(0, sXMLlng.toLowerCase(), sXMLlngCC, Integer.parseInt(sVersion));
                        }
                        iVersionSoll = Integer.parseInt(sVersion);
                        appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();iVersionSoll: " + iVersionSoll
                                + " / iVersionIst: " + iVersionIst);

                        // Example: stored version 3 and server version "4" lead to an update.
                        // Equal versions do not.
                        if (iVersionSoll > iVersionIst) {
                            bUpdate = true;
                        }
                        // wurde die richtige Sprache gefunden
                        break;
                    }
                }
                // The second pass runs only when no exact match was found. It compares just the
                // language with the entry's code, so en_CA falls back to an entry coded "en".
                appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();bFind: " + bFind);
                // Wenn nicht gefunden, dann nur mit Sprache vergleichen (i.e. Canada en_CA nicht gefunden, also wird en gesucht)
                if (!bFind) {
                    // Alle Felder durchlaufen der Node Liste (Eine Node ist eine Sprache)
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        // get ein Element der Liste (die Node, eine Sprache)
                        Node node = nodeList.item(i);
                        Element eElement = (Element) node;

                        NodeList version = eElement.getElementsByTagName("version");
                        if (version != null && version.getLength() > 0) {
                            sVersion = version.item(0).getChildNodes().item(0).getNodeValue();
                        }

                        // Land Code
                        NodeList code = eElement.getElementsByTagName("code");
                        if (code != null && code.getLength() > 0) {
                            sXMLlngCC = code.item(0).getChildNodes().item(0).getNodeValue();
                        }
                        // Land
                        NodeList lng_name = eElement.getElementsByTagName("lng");
                        if (lng_name != null && lng_name.getLength() > 0) {
                            sXMLlng = lng_name.item(0).getChildNodes().item(0).getNodeValue();
                        }

                        appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();sSystemLng: " + sSystemLng
                                + " / sXMLlngCC: " + sXMLlngCC + " / sVersion: " + sVersion);
                        // Wenn Sprache gefunden & vollständig
                        if ((sSystemLng.equals(sXMLlngCC)) && !sVersion.isEmpty()) {
                            // Hole bestehende Landinfo anhand des Sprachcode ein (kann keine sein, ID = 0)
                            countryLng = db.getCountryLngByCC(sXMLlngCC);
                            // The lookup and the new-row fallback work exactly as in the first
                            // pass.
                            if (countryLng != null && countryLng.getID() > 0) {
                                iVersionIst = countryLng.getVersion();
                            } else {
                                countryLng = new CountryLng(0, sXMLlng.toLowerCase(), sXMLlngCC, Integer.parseInt(sVersion));
                            }

                            iVersionSoll = Integer.parseInt(sVersion);
                            appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();iVersionSoll: " + iVersionSoll
                                    + " / iVersionIst: " + iVersionIst);

                            // The update is decided by the same strict greater-than rule as in the
                            // first pass.
                            if (iVersionSoll > iVersionIst) {
                                bUpdate = true;
                            }
                            // wurde die richtige Sprache oder ein Teil davon (en von en-CA) gefunden
                            break;
                        }
                    }
                }
            } else {
                appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();nodeList is null");
                // A null list makes the result false, which sends startInitDatabaseAsync into its
                // retries.
                bResult = false;
            }
        } else {
            // Without a network, no request is made and false is returned.
            bResult = false;
        }
        // Wenn ein Update gefunden wurde
        if (bUpdate) {
            appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();bUpdate = true");
            // bUpdate is set only inside a matching branch, so countryLng and iVersionSoll belong
            // to the matched entry. The language name is passed in lowercase.
            doLngUpdate(countryLng, iVersionSoll, sXMLlng.toLowerCase(), db);
        } else {
            appBase.writeAndShowLog(0, TAG, "checkAndDoLngUpdate();bUpdate = false");
        }

        // The result is true even when no entry matched or no update was needed.
        return bResult;
    }

    /**
     * Führt ein Update der Sprache durch
     *
     * @param countryLng  Countryinfo der Sprache
     * @param iVersionSoll Version die gesucht wird
     * @param sXMLlng     Die Sprache
     * @param db          Die Datenbank
     */
    private void doLngUpdate(CountryLng countryLng, int iVersionSoll, String sXMLlng, DatabaseHandler db) {
        // Downloads the language's texts. It updates database rows whose name matches a server
        // field and batch-inserts the fields that are new. After that it records the new version
        // on the existing country row, or adds the row.
        appBase.writeAndShowLog(0, TAG, "doLngUpdate();CountryLngID: " + countryLng.getID() + " / VersionSoll: "
                + iVersionSoll + " / XMLlng: " + sXMLlng);
        // With an empty language name, nothing is fetched or changed.
        if (!sXMLlng.isEmpty()) {
            int iCountTextUpdate = 0;
            int iCountTextNew = 0;
            Texts txt;

            // Einträge der allen Datenbanknamen der Sprache aus der Datenbank
            List<Texts> txtListDB = db.getAllTextsByLng(sXMLlng);
            // The database rows are read once, before any update. Rows inserted during this call
            // are not in the list.
            int iDBText = txtListDB.size();
            // Alle SprachTexte einer kompletten Sprache (Node Liste aller Tags "string")
            ArrayList<HashMap<String, String>> alHashmap = new ArrayList<HashMap<String, String>>();
            // Abgefüllte Liste der neuen Datenbanktexte
            List<Texts> txtInsertListDB = new ArrayList<Texts>();

            // This call returns null on any network or parse failure.
            NodeList nNodeList = getLanguageTextsNodeList(sXMLlng);

            // Wenn die Node Liste abgefüllt ist
            if (nNodeList != null) {
                HashMap<String, String> hmLanguageTexts;

                // Alle Sprachnodes einer Sprache durchlaufen
                for (int iNodeTags = 0; iNodeTags < nNodeList.getLength(); iNodeTags++) {
                    // Neue Hashmap
                    hmLanguageTexts = new HashMap<String, String>();
                    Node nNode = nNodeList.item(iNodeTags);
                    Element eElement = (Element) nNode;
                    // Tag "string" finden
                    NodeList eText = eElement.getElementsByTagName("string");
                    if (eText != null && eText.getLength() > 0) {
                        // Only the first string child of each Text element is used. Text elements
                        // without one are skipped.
                        Element currentElement = (Element) eText.item(0);
                        NodeList textNodeList = currentElement.getChildNodes();

                        // NodeName(Field) und NodeValue(Text) in Hashmap speichern
                        hmLanguageTexts.put("field", currentElement.getAttribute("name"));
                        // normalize() merged adjacent text nodes, so the first child holds the
                        // whole text. For example, <string name="app_name">X</string> gives field
                        // "app_name" and text "X".
                        hmLanguageTexts.put("text", textNodeList.item(0).getNodeValue());
                        // alHashmap abfüllen
                        alHashmap.add(hmLanguageTexts);
                    }
                }
                appBase.writeAndShowLog(0, TAG, "doLngUpdate();hmLanguageTexts.size():" + alHashmap.size());

                // Wenn Texte ausgelesen
                if (alHashmap.size() > 0) {
                    // Alle Texteinträge der Sprache durchlaufen
                    for (int iAlHashmap = 0; iAlHashmap < alHashmap.size(); iAlHashmap++) {
                        // Wenn bereits Texte in der Datenbank
                        if (iDBText > 0) {
                            // Every database row with the same name is updated and counted, so
                            // duplicate rows each get the new text.
                            boolean result = false;
                            // Bestehende meherer Datensätze durchlaufen
                            for (int iSVersion = 0; iSVersion < txtListDB.size(); iSVersion++) {
                                // Aktueller Datensatz
                                txt = txtListDB.get(iSVersion);
                                // Wenn der Feldname aus NodeField der Datenbankzeile entspricht
                                if (txt.getName().equals(alHashmap.get(iAlHashmap).get("field"))) {
                                    // Zuweisen
                                    db.updateText(new Texts(txt.getID(), sXMLlng.toLowerCase(), alHashmap.get(iAlHashmap).get("field"), alHashmap.get(iAlHashmap)
                                            .get("text")));
                                    iCountTextUpdate++;
                                    result = true;
                                }
                            }
                            // Wenn der Feldname noch nicht in der Datenbank, dann neu anlegen
                            if (result) {
                                // A field that was already stored is not inserted a second time.
                                continue;
                            }
                            // Example: the database holds "app_name" and "text_ok", and the server
                            // sends "app_name" and "msg_new". That gives 1 update and 1 insert.
                            txtInsertListDB.add(new Texts(sXMLlng.toLowerCase(), alHashmap.get(iAlHashmap).get("field"), alHashmap.get(iAlHashmap).get("text")));
                            iCountTextNew++;
                        } else {
                            // With no stored texts for this language, every server field is queued
                            // for insert.
                            txtInsertListDB.add(new Texts(sXMLlng.toLowerCase(), alHashmap.get(iAlHashmap).get("field"), alHashmap.get(iAlHashmap).get("text")));
                            iCountTextNew++;
                        }
                    }
                }
                // All new texts go to the database in one call.
                if (txtInsertListDB.size() > 0) {
                    db.addTextItemList(txtInsertListDB);
                    appBase.writeAndShowLog(0, TAG, "doLngUpdate();db.addTextItemList(" + txtInsertListDB.size() + ")");
                }

                Log.i(TAG, "countryLng" + "(id:" + countryLng.getID() + ", lng:" + countryLng.getLng() + ", cc:" + countryLng.getCC() + ", version:"
                        + countryLng.getVersion() + ")");

                // Wenn Sprache bereits existiert und nur die Version angehoben werden muss
                if (countryLng.getID() > 0) {
                    // An existing row only has its version raised, and it is found by language. A
                    // new row is added with the server version it was built with.
                    db.updateCountryLngByLng(countryLng.getLng(), iVersionSoll);
                    appBase.writeAndShowLog(0, TAG, "doLngUpdate();db.updateCountryLngByLng(" + countryLng.getLng() + ", " + iVersionSoll + ")");
                } else {
                    db.addCountryLng(countryLng);
                    appBase.writeAndShowLog(0, TAG, "doLngUpdate();db.addCountryLng(" + countryLng.getCC()
                            + ", " + countryLng.getLng() + ")");
                }
            } else {
                // When nothing could be fetched, no texts change and the version is not raised.
                // The stored version stays lower, so the next check tries again.
                appBase.writeAndShowLog(0, TAG, "doLngUpdate();nodeList is null");
                iCountTextUpdate = 0;
                iCountTextNew = 0;
            }
            appBase.writeAndShowLog(0, TAG, "doLngUpdate();iCountTextUpdate: " + iCountTextUpdate
                    + " / iCountTextNew: " + iCountTextNew);
        }
    }

    /**
     * Gibt alle Sprachen der der LanguageUpdates zurück
     *
     * @return NodeList von allen Sprachversionen
     */
    public NodeList getLanguageUpdateNodeList() {
        // Returns all lng_CC elements of the server's language list. It returns null when there is
        // no network, on any failure, or on a status other than 200.
        NodeList nNodeList = null;

        // The list's address is the download base constant followed by the list file name
        // constant.
        String sURL = AppIConstants.CONST_URLLANGUAGEDOWNLOAD + AppIConstants.CONST_FILENAMELANGUAGEUPDATELIST;

        if (appBase.isNetworkAvailable()) {
            try {
                // XML Daten vom Internet lesen
                URL url = new URL(sURL);
                try {
                    // HTTP Connection aufbauen

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // The connect and read timeouts are 5 seconds each, which bounds how long each
                    // retry in startInitDatabaseAsync can take.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    // Antwort einlesen
                    int responseCode = conn.getResponseCode();
                    appBase.writeAndShowLog(0, TAG, "getLanguageUpdateNodeList();responseCode = " + responseCode);
                    // Any status other than 200 leaves the result null, and the caller treats that
                    // as a failed check.
                    if (responseCode == 200) {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        // Keine DOCTYPE-Deklarationen (externe Entitäten) zulassen
                        try {
                            // DOCTYPE declarations are refused where the parser supports this
                            // feature. Where it does not, the exception is ignored and parsing
                            // continues.
                            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // Wird vom Parser nicht unterstützt
                        }
                        builderFactory.setExpandEntityReferences(false);
                        try {
                            DocumentBuilder builder = builderFactory.newDocumentBuilder();
                            try {
                                InputStream is = conn.getInputStream();
                                if (is != null) {
                                    Document doc = builder.parse(new InputSource(is));
                                    // normalize() merges adjacent text nodes, so callers can read
                                    // a tag's whole value from its first child node.
                                    doc.getDocumentElement().normalize();

                                    // Alle <lng_CC> Tags heraussuchen
                                    nNodeList = doc.getElementsByTagName("lng_CC");
                                }
                            } catch (SAXException e) {
                                appBase.writeAndShowLog(1, TAG, "getLanguageUpdateNodeList();SAXException: " + e.toString());
                            } catch (IOException e) {
                                appBase.writeAndShowLog(1, TAG, "getLanguageUpdateNodeList();IOException: " + e.toString());
                            }
                        } catch (ParserConfigurationException e) {
                            appBase.writeAndShowLog(1, TAG, "getLanguageUpdateNodeList();ParserConfigurationException: " + e.toString());
                        }
                    }
                    // The DOM was fully built in memory, so the returned NodeList still works
                    // after disconnecting.
                    conn.disconnect();
                } catch (IOException e) {
                    appBase.writeAndShowLog(1, TAG, "getLanguageUpdateNodeList();IOException(URLConnection): " + e.toString());
                }
            } catch (MalformedURLException e) {
                appBase.writeAndShowLog(1, TAG, "getLanguageUpdateNodeList();MalformedURLException: " + e.toString());
            }
        }
        return nNodeList;
    }

    /**
     * Liest alle Sprachtexte einer Sprache ein
     *
     * @param sLngCC Sprachcodes
     * @return Nodelist von allen Tags mit "string" darin
     */
    public NodeList getLanguageTextsNodeList(String sLngCC) {
        // Fetches the text file for one language and returns all of its Text elements. It returns
        // null when there is no network, the code is empty, parsing fails, or the status is not
        // 200.
        NodeList nNodeList = null;

        String sURL = "";

        // An empty code returns null without making any request.
        if (appBase.isNetworkAvailable() && !sLngCC.isEmpty()) {
            // The code is upper-cased. For example, "de" gives the download base, then "DE", then
            // the special file-name constant, then ".xml".
            sURL = AppIConstants.CONST_URLLANGUAGEDOWNLOAD + sLngCC.toUpperCase() + AppIConstants.CONST_LANGUAGEDOWNLOADFILENAMESPEZAIAL + ".xml";
            try {
                URL url = new URL(sURL);
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    int responseCode = conn.getResponseCode();
                    appBase.writeAndShowLog(0, TAG, "getLanguageTextsNodeList();responseCode: " + responseCode);
                    // Parsing follows the same rules as getLanguageUpdateNodeList, with DOCTYPE
                    // refused where supported and entity expansion off.
                    if (responseCode == 200) {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        // Keine DOCTYPE-Deklarationen (externe Entitäten) zulassen
                        try {
                            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // Wird vom Parser nicht unterstützt
                        }
                        builderFactory.setExpandEntityReferences(false);
                        try {
                            DocumentBuilder builder = builderFactory.newDocumentBuilder();
                            try {
                                InputStream is = conn.getInputStream();
                                if (is != null) {
                                    Document doc = builder.parse(new InputSource(is));
                                    doc.getDocumentElement().normalize();
                                    // Alle <Text> Tags heraussuchen
                                    nNodeList = doc.getElementsByTagName("Text");
                                }
                            } catch (SAXException e) {
                                appBase.writeAndShowLog(1, TAG, "getLanguageTextsNodeList();SAXException: " + e.toString());
                            } catch (IOException e) {
                                appBase.writeAndShowLog(1, TAG, "getLanguageTextsNodeList();IOException: " + e.toString());
                            }
                        } catch (ParserConfigurationException e) {
                            appBase.writeAndShowLog(1, TAG, "getLanguageTextsNodeList();ParserConfigurationException: " + e.toString());
                        }
                    }
                    // The parsed DOM does not depend on the connection, so disconnecting here
                    // keeps the NodeList usable.
                    conn.disconnect();
                } catch (IOException e) {
                    appBase.writeAndShowLog(1, TAG, "getLanguageTextsNodeList();IOException(URLConnection): " + e.toString());
                }
            } catch (MalformedURLException e) {
                appBase.writeAndShowLog(1, TAG, "getLanguageTextsNodeList();MalformedURLException: " + e.toString());
            }
        }
        return nNodeList;
    }

}
