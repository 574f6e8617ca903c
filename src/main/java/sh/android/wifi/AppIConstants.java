/*
 * Gathers the app's shared constants in one interface: tracking and extra keys, timing and status
 * values, a rating-to-level table, build-time flags, upload and language-download locations,
 * SharedPreferences keys and two preset Wi-Fi connection setups. Interface fields are implicitly
 * public, static and final, so a class reads them as AppIConstants.NAME, or by bare name if it
 * implements the interface. Every primitive and String field here is a compile-time constant, and
 * Java copies such a value into each class that reads it, so a changed value only takes effect in
 * classes recompiled afterwards.
 */
package sh.android.wifi;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * アプリケーション内で利用する定数一覧
 * 
 */
public interface AppIConstants {

    /**
     * アプリケーションの追跡情報
     */
    public static final String APPLICATION_START = "application_start";
    /**
     * The screen names from here down equal the activities' simple class names; for example,
     * HELP_ACTIVITY is the same text that HelpActivity.onPause passes to setTopActivityHistory via
     * getClass().getSimpleName().
     */
    public static final String APPLICATION_START_VIA_NFC = "application_start_via_nfc";
    public static final String ANALYSIS_ACTIVITY = "AnalysisActivity";
    public static final String AUTHENTICATION_ACTIVITY = "AuthenticationActivity";
    public static final String HELP_ACTIVITY = "HelpActivity";
    public static final String INFO_ACTIVITY = "InfoActivity";
    public static final String SELECTED_IMAGES_LIST_ACTIVITY = "SelectedImagesListActivity";
    public static final String SELECT_IMAGE_LIST_ACTIVITY = "SelectImageListActivity";
    public static final String UPLOAD_STATUS_ACTIVITY = "UploadStatusActivity";

    public static final String NFC_DATA = "nfc_data";

    public static final String CONST_APPLICATION_WAIT = "application_wait";

    public static final int START_APPLICATION_INTERVAL = 1500;
    public static final int TIMEOUT = 120000;

    /**
     * ERROR_CODE and CONNECTION_SUCCESS share the value 0, so an int status of 0 cannot tell these
     * two apart; only CONNECTION_ERROR (1) is distinct.
     */
    public static final int ERROR_CODE = 0;
    public static final int CONNECTION_ERROR = 1;
    public static final int CONNECTION_SUCCESS = 0;

    /**
     * The pattern accepts one or more ASCII digits and nothing else: "0042" matches, while "",
     * "-1" and "12a" do not. It sets no length limit; FOUR_DIGITS_NUMBER is a separate value.
     */
    public static final String MATCH_NUMBER = "^[0-9]+$";
    public static final int FOUR_DIGITS_NUMBER = 4;

    public static final String FLAG_TRUE = "TRUE";
    /**
     * 写真表示用静的変数
     */
    // 写真取得期間
    public static final String CONST_SHOWIMAGESDATE = "date";
    public static final String CONST_SHOWIMAGESALBUM = "album";

    // 写真表示モード(通常、ですー)
    public static final String CONST_IMAGEVIEWMODUS_DEFAULT = "normal";
    public static final String CONST_IMAGEVIEWMODUS_ZOOM = "zoom";

    // 写真表示モード(通常、ですー)
    public static final String CONST_SQUAREVIEWMODUS_DEFAULT = "normal";
    /**
     * This square-mode default and the image-mode default above are both the text normal, so a
     * stored value alone does not show which setting it came from; it must be read under its own
     * preference key.
     */
    public static final String CONST_SQUAREVIEWMODUS_SQUARE = "square";

    // Preview start index
    public static final String PREVIEW_START_INDEX = "startIndex";
    public static final String IMAGE_LIST = "imageList";

    /**
     * Maps a rating value (1..10) to its displayed level (0..3)
     */
    public static final Map<Integer, Integer> CONST_MAP_RATING = new HashMap<Integer, Integer>() {{
        // The double-brace form builds an anonymous HashMap subclass whose initializer runs these
        // puts once, when the interface is initialized. For example, a rating of 6 gives level 2,
        // 5 gives 1, and 1 to 4 give 0. Keys outside 1..10 have no entry, so get returns null, and
        // unboxing that null into an int throws a NullPointerException.
        put(1, 0);
        put(2, 0);
        put(3, 0);
        put(4, 0);
        put(5, 1);
        put(6, 2);
        put(7, 2);
        put(8, 3);
        put(9, 3);
        put(10, 3);
    }};

    public static final int MAX_WIFI_NUMBER = 30;
    public static final int UPLOAD_MAX_NUMBER = 1000;

    /**
     * アプリケーション設定
     */
    //自身のテスト端末だけISDEVMODEをtrueにしてください
    public static final boolean CONST_ISDEVMODE = false;
    public static final String CONST_APPNAME = "order-it mobile";

    /**
     * These booleans are compile-time constants, so the branches they guard are fixed at build
     * time. With CONST_SHOWLOG true and the other three false, log display is the only one of the
     * four that is on.
     */
    public static final boolean CONST_SHOWLOG = true;
    public static final boolean CONST_WRITELOG = false;
    public static final boolean CONST_CREATERATINGFILE = false;
    public static final boolean CONST_SHOWRATINGVALUE = false;

    public static final String CONST_CRASHLOGUPLOADURL = "http://203.0.113.10/CrashReport.ashx";
    public static final String CONST_LOGUPLOADURL = "http://203.0.113.10/SendReport.aspx";
    public static final int CONST_CONNECTION_TIMEOUT = 5000;
    public static final int CONST_NOTIFICATION_ID = 87;

    public static final int PROCEED_INTERVAL = 5;

    public static final String CONST_FILENAMELANGUAGEUPDATELIST = "languages_V003_android.xml";
    public static final String CONST_LANGUAGEDOWNLOADFILENAMESPEZAIAL = "_android_V003";
    public static final String CONST_URLLANGUAGEDOWNLOAD = "http://downloads.photoservice.example/Download/";

    //Log-Folder
    public static final String CONST_LOGFOLDER = "FujiFilm";
    //Folder for internal storage files
    public static final String CONST_IOFOLDER = "FujiFilm";
    /**
     * CONST_LOGFOLDER and CONST_IOFOLDER hold the same text, so paths built from either start with
     * the same folder name.
     */
    public static final String CONST_IODATAFOLDER = "data";

    public static final String CONST_DEFAULTLANGUAGE = "GB";

    public static final int UPLOAD_TIMEOUT = 300000;
    /**
     *  Rating manipulation
     */
    public static final String PREFERENCES_KEY_RATING_DATE_FROM = "de.software_house.order_it_mobile.app.rating_date_from";
    /**
     * Every preference key shares one fixed prefix and differs only in its last segment. A new key
     * needs a suffix not already used, or it reads and overwrites another setting's stored value.
     */
    public static final String PREFERENCES_KEY_RATING_DATE_TO = "de.software_house.order_it_mobile.app.rating_date_to";
    /**
     *  Video support
     */
    public static final String PREFERENCES_KEY_VIDEO_SUPPORT_OPTION = "de.software_house.order_it_mobile.app.video_support_option";
    public static final String PREFERENCES_KEY_VIDEO_PLAYBACK_TIME_OPTION = "de.software_house.order_it_mobile.app.video_playback_time_option";
    /**
     * WIFI
     */
    public static final String CONST_PREFERENCES_WIFICONNECT_MYADDRESS = "de.software_house.order_it_mobile.app.myaddress";
    public static final String CONST_PREFERENCES_WIFICONNECT_HOSTADDRESS = "de.software_house.order_it_mobile.app.hostaddress";
    public static final String CONST_PREFERENCES_WIFICONNECT_SOCKEDPORT = "de.software_house.order_it_mobile.app.socketport";
    public static final String CONST_PREFERENCES_WIFICONNECT_MYMASKLEN = "de.software_house.order_it_mobile.app.mymasklen";

    /**
     * Two preset connection setups follow, each with the device's own address, the host address, a
     * socket port and a mask length. In both sets the own and host addresses differ only in the
     * last octet, which keeps them in one subnet under the 24-bit mask given for each.
     */
    public static final String CONST_DEFAULT_WIFICONNECT_MYADDRESS = "172.19.0.2";
    public static final String CONST_DEFAULT_WIFICONNECT_HOSTADDRESS = "172.19.0.1";
    public static final int CONST_DEFAULT_WIFICONNECT_SOCKEDPORT = 1234;
    public static final int CONST_DEFAULT_WIFICONNECT_MYMASKLEN = 24;

    public static final String CONST_SECOND_WIFICONNECT_MYADDRESS = "192.168.0.2";
    public static final String CONST_SECOND_WIFICONNECT_HOSTADDRESS = "192.168.0.1";
    public static final int CONST_SECOND_WIFICONNECT_SOCKEDPORT = 14140;
    public static final int CONST_SECOND_WIFICONNECT_MYMASKLEN = 24;

    public static final String PREFERENCES_KEY_RATING_DATE = "de.software_house.order_it_mobile.app.rating_date";
    public static final String PREFERENCES_KEY_DONT_SHOW_AGAIN = "de.software_house.order_it_mobile.app.dont_show_again";
    /**
     * Selected image manipulation
     */
    public static final String PREFERENCES_KEY_SELECT_IMAGE = "de.software_house.order_it_mobile.app.select_image";
    public static final String PREFERENCES_KEY_SELECT_ALBUM_URI = "de.software_house.order_it_mobile.app.select_album_uri";
    public static final String PREFERENCES_KEY_SELECTED_COUNT = "de.software_house.order_it_mobile.app.selected_count";
    public static final String PREFERENCES_KEY_SELECTED_COUNTER = "de.software_house.order_it_mobile.app.selected_counter";
    public static final String PREFERENCES_KEY_SELECTED_OVERWRITE = "de.software_house.order_it_mobile.app.selected_overwrite";
    public static final String PREFERENCES_KEY_SELECTED_ALL = "de.software_house.order_it_mobile.app.selected_all";

    public static final String PREFERENCES_KEY_SHOW_INFO = "de.software_house.order_it_mobile.app.show_info";
    public static final String PREFERENCES_KEY_SHOW_IMAGES = "de.software_house.order_it_mobile.app.show_images";

    public static final String CONST_PREFERENCES_SQUAREVIEWMODUS = "de.software_house.order_it_mobile.app.squareview";
    public static final String CONST_PREFERENCES_IMAGEVIEWMODUS = "de.software_house.order_it_mobile.app.imageview";
    public static final String CONST_PREFERENCES_IMAGEVIEW_TYPE = "de.software_house.order_it_mobile.app.imageview_type";
    public static final String CONST_PREFERENCES_IMAGEVIEW_ALBUM = "de.software_house.order_it_mobile.app.imageview_album";
    public static final String CONST_PREFERENCES_IMAGEID = "de.software_house.order_it_mobile.app.imageid";
    public static final String CONST_PREFERENCES_IMAGEPOSITION = "de.software_house.order_it_mobile.app.imageposition";
    public static final String CONST_PREFERENCES_AIRPLANE_MODE = "de.software_house.order_it_mobile.app.airplanemode";
}
