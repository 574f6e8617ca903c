/*
 * Keeps the app's local SQLite data in one SQLiteOpenHelper subclass: localized texts, per-country
 * language versions, stores with coordinates, comments, stars, ratings, smilies, baskets and
 * basket items. getInstance hands out one shared helper bound to the application context, and each
 * data method fetches a database from it, runs its add, read, update, delete, count or truncate
 * statement, and most of them close the database again before returning. Only the texts,
 * countrylngs and rating tables are built in onCreate; the other tables are created when a reader
 * finds them absent through checkTableExists followed by createTableNotExists. Readers map cursor
 * columns by position, so they depend on the column order fixed in the CREATE statements.
 */
package sh.android.wifi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when it first opens a database file that does not exist yet, and
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION; both receive the open
 * database and run before the first getReadableDatabase or getWritableDatabase returns.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version.
    private static final int DATABASE_VERSION = 6;

    /**
     * Builds the helper on the first call and returns that same object on every later call; it
     * passes the application context so the helper does not keep a shorter-lived context such as
     * an activity reachable. The constructor is public as well, so code that calls it directly
     * gets a separate helper on the same file.
     */
    public static DatabaseHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Holds the shared helper created by getInstance; it stays null until the first call.
     */
    private static DatabaseHandler mInstance = null;
    private static String TAG = "DatabaseHandler";
    // Database Name.
    private static final String DATABASE_NAME = "dbOrderITAppData";
    // table names
    private static final String TABLE_TEXTS = "texts";
    /**
     * Of these tables only texts, countrylngs and rating are made by onCreate; stores, comments,
     * stars, smilies, basket and basket_item appear the first time one of their readers, such as
     * getAllStores or getAllBasket, checks for them and creates them.
     */
    private static final String TABLE_COUNTRYLNGVERSIONS = "countrylngs";
    private static final String TABLE_STORES = "stores";
    private static final String TABLE_COMMENTS = "comments";
    private static final String TABLE_STARS = "stars";
    private static final String TABLE_RATING = "rating";
    private static final String TABLE_SMILIES = "smilies";
    private static final String TABLE_BASKET = "basket";
    private static final String TABLE_BASKET_ITEM = "basket_item";
    // SQL Statments to create a new database.
    private static final String SQL_CreateTableTexts = "CREATE TABLE " + TABLE_TEXTS + "(id INTEGER PRIMARY KEY,lng TEXT,name TEXT,text TEXT)";
    /**
     * Each CREATE statement puts an INTEGER PRIMARY KEY id first, which SQLite fills in when an
     * insert leaves it out, followed by the data columns; readers index columns by position, so
     * here 0 is id, 1 countrylng_cc, 2 countrylng_lng and 3 countrylng_version, and reordering
     * columns in any of these statements would shift every getInt and getString that reads them.
     */
    private static final String SQL_CreateTableLng = "CREATE TABLE " + TABLE_COUNTRYLNGVERSIONS + "(id INTEGER PRIMARY KEY,countrylng_cc TEXT,countrylng_lng TEXT,countrylng_version INTEGER)";
    /**
     * Stores rows come back as 0 id, 1 store_id, 2 store_city, 3 store_lat, 4 store_lng, 5
     * store_name, 6 store_street, 7 store_zip, 8 store_cc; the coordinates are REAL columns, so
     * the bounding-box filter in getPositonStores compares them as numbers rather than as text.
     */
    private static final String SQL_CreateTableStores = "CREATE TABLE " + TABLE_STORES + "(id INTEGER PRIMARY KEY,store_id INTEGER,store_city TEXT,store_lat REAL,store_lng REAL,store_name TEXT,store_street TEXT,store_zip TEXT,store_cc TEXT)";
    /**
     * comment_id is an id supplied by the caller and kept beside the row id; readers skip index 0,
     * take comment_id from index 1 and the text from index 2, and updates and deletes match on
     * comment_id rather than on id.
     */
    private static final String SQL_CreateTableComments = "CREATE TABLE " + TABLE_COMMENTS + "(id INTEGER PRIMARY KEY,comment_id INTEGER,comment_text TEXT)";
    /**
     * As with comments, star_id is the caller's id at index 1 and star_rating sits at index 2; the
     * row id at index 0 is never copied into a Stars.
     */
    private static final String SQL_CreateTableStars = "CREATE TABLE " + TABLE_STARS + "(id INTEGER PRIMARY KEY,star_id INTEGER,star_rating INTEGER)";
    /**
     * Indexes 1 to 6 (image id, image url, value, group id, order, art) are handed to the Rating
     * constructor in exactly this order by getAllRatings and getAllBestRatings.
     */
    private static final String SQL_CreateTableRating = "CREATE TABLE " + TABLE_RATING + "(id INTEGER PRIMARY KEY,rating_image_id INTEGER,rating_image_url TEXT,rating_value INTEGER,rating_group_id INTEGER,rating_order INTEGER,rating_art INTEGER)";
    /**
     * A single data column at index 1; the smilie rows carry nothing but their id.
     */
    private static final String SQL_CreateTableSmilies = "CREATE TABLE " + TABLE_SMILIES + "(id INTEGER PRIMARY KEY,smilie_id INTEGER)";
    /**
     * basket_default and basket_selected hold integer flags; updateBasketSelectedByBasketID writes
     * 1 into basket_selected and setAllBasketDeselected resets rows holding 1 back to 0.
     */
    private static final String SQL_CreateTableBasket = "CREATE TABLE " + TABLE_BASKET + "(id INTEGER PRIMARY KEY,basket_id INTEGER,basket_name TEXT,basket_default INTEGER,basket_selected INTEGER)";
    /**
     * basket_id links an item to the basket rows with the same basket_id, and basket_item_id is
     * the value the ByBasketID readers join against comment_id and smilie_id.
     */
    private static final String SQL_CreateTableBasketItem = "CREATE TABLE " + TABLE_BASKET_ITEM + "(id INTEGER PRIMARY KEY,basket_id INTEGER,basket_item_id INTEGER,basket_item_url TEXT,basket_item_thumb TEXT)";

    // table column name
    private static final String KEY_ID = "id";
    private static final String KEY_TEXT_LNG = "lng";
    private static final String KEY_TEXT_NAME = "name";
    private static final String KEY_TEXT_STRING = "text";
    private static final String KEY_COUNTRYLNG_CC = "countrylng_cc";
    private static final String KEY_COUNTRYLNG_LNG = "countrylng_lng";
    private static final String KEY_COUNTRYLNG_VERSION = "countrylng_version";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_STORE_CITY = "store_city";
    private static final String KEY_STORE_LAT = "store_lat";
    private static final String KEY_STORE_LNG = "store_lng";
    private static final String KEY_STORE_NAME = "store_name";
    private static final String KEY_STORE_STREET = "store_street";
    private static final String KEY_STORE_ZIP = "store_zip";
    private static final String KEY_STORE_CC = "store_cc";
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_COMMENT_TEXT = "comment_text";
    private static final String KEY_STAR_ID = "star_id";
    private static final String KEY_STAR_RATING = "star_rating";
    private static final String KEY_RATING_IMAGEID = "rating_image_id";
    private static final String KEY_RATING_IMAGEURL = "rating_image_url";
    private static final String KEY_RATING_VALUE = "rating_value";
    private static final String KEY_RATING_GROUPID = "rating_group_id";
    private static final String KEY_RATING_ORDER = "rating_order";
    private static final String KEY_RATING_ART = "rating_art";
    private static final String KEY_SMILIE_ID = "smilie_id";
    private static final String KEY_VERSION = "version";
    /**
     * Used as the column name in both basket and basket_item, which lets deleteBasketByID remove a
     * basket and all its items with the same where clause and argument.
     */
    private static final String KEY_BASKET_ID = "basket_id";
    private static final String KEY_BASKET_NAME = "basket_name";
    private static final String KEY_BASKET_DEFAULT = "basket_default";
    private static final String KEY_BASKET_SELECTED = "basket_selected";
    private static final String KEY_BASKET_ITEM_ID = "basket_item_id";
    private static final String KEY_BASKET_ITEM_URL = "basket_item_url";
    private static final String KEY_BASKET_ITEM_Thumb = "basket_item_thumb";

    /**
     * Passes a null CursorFactory so the default cursors are used; SQLiteOpenHelper does not open
     * or create the file here but on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only tests whether a file with this name exists in the app's database directory, so it
     * neither opens the database nor triggers onCreate; dbName need not be this helper's own
     * DATABASE_NAME.
     */
    public boolean checkDatabaseExist(Context context, String dbName) {
        File file = context.getDatabasePath(dbName);
        return file.exists();
    }

    /**
     * Runs when the file is first created; only the three tables read at startup are built, and
     * every other table waits until one of its readers creates it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL(SQL_CreateTableTexts);
        db.execSQL(SQL_CreateTableLng);
        db.execSQL(SQL_CreateTableRating);
    }

    /**
     * Ignores oldVersion and newVersion, so any upgrade rebuilds the same three tables and loses
     * their rows; DROP TABLE IF EXISTS keeps the drop from failing when a table is already absent,
     * for example after clearRating or clearLngTexte.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRYLNGVERSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEXTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATING);
        // Create tables again
        onCreate(db);
    }

    /**
     * The same drop-and-recreate as onUpgrade, run on demand: afterwards texts, countrylngs and
     * rating exist and are empty, while the other tables and their rows are left as they were.
     */
    public void clearDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRYLNGVERSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEXTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATING);
        onCreate(db);
    }

    /**
     * Drops both tables without recreating them; they stay absent until getAllCountryLng or
     * getAllCountryLngByLng recreate them, and meanwhile getTextByLngName returns an empty Texts
     * because it checks for the table first, whereas methods such as addText or getAllTexts expect
     * the table to be present.
     */
    public void clearLngTexte() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRYLNGVERSIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEXTS);
    }

    /**
     * Leaves both basket tables absent; getAllBasket rebuilds them, since it tests for basket and
     * then creates basket and basket_item together.
     */
    public void clearBasket() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASKET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASKET_ITEM);
    }

    /**
     * Leaves the rating table absent until getAllRatings, getAllBestRatings or getRatingCount
     * recreate it on their next call.
     */
    public void clearRating() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATING);
    }

    /**
     * Unlike clearDatabase this removes only rows and keeps the three tables with their schema;
     * each table must exist, because DELETE FROM on an absent table makes SQLite raise a no such
     * table error.
     */
    public void onTruncate() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_COUNTRYLNGVERSIONS);
        db.execSQL("DELETE FROM " + TABLE_TEXTS);
        db.execSQL("DELETE FROM " + TABLE_RATING);
    }

    /**
     * The stores table exists only after a store reader such as getAllStores has created it, so
     * this DELETE expects one of them to have run at least once.
     */
    public void onTruncateStores() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_STORES);
    }

    /**
     * Requires the comments table to exist, which getAllComments or getAllCommentsByBasketID
     * creates on first use.
     */
    public void onTruncateComments() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_COMMENTS);
    }

    /**
     * Requires the smilies table to exist, which getAllSmilies or getAllSmiliesByBasketID creates
     * on first use.
     */
    public void onTruncateSmilies() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SMILIES);
    }

    /**
     * Requires the stars table to exist, which getAllStars creates on first use.
     */
    public void onTruncateStars() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_STARS);
    }

    /**
     * Empties baskets and then all items in two separate statements without a transaction, so both
     * tables must already exist, as getAllBasket leaves them.
     */
    public void onTruncateBasket() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_BASKET);
        db.execSQL("DELETE FROM " + TABLE_BASKET_ITEM);
    }

    /**
     * Keeps the rating table and its schema, unlike clearRating, which drops it.
     */
    public void onTruncateRating() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_RATING);
    }

    /**
     * Counts sqlite_master entries of type table with exactly this name, so views or indexes with
     * the name do not count and any result above zero means the table is present; the text
     * comparison is case-sensitive, so "Stores" would not match stores. The readable database is
     * fetched before the null check, so a null name still opens it and returns false.
     */
    public boolean checkTableExists(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        int tableCount = 0;
        try {
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
            cursor = db.rawQuery(sql, new String[]{"table", tableName});
            if (cursor != null && cursor.moveToFirst()) {
                tableCount = cursor.getInt(0);
            }
        } finally {
            // Only the cursor is closed; the database stays open for the caller's next step, such
            // as the query in getAllStores.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tableCount > 0;
    }

    /**
     * Executes the statement as given and then closes the database; a plain CREATE TABLE raises an
     * error when the table already exists, which is why each caller here runs checkTableExists
     * first.
     */
    public void createTableNotExists(String sql) {
        if (sql != "") {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        }
    }

    // Adding new texte
    public void addText(Texts text) {
        // Inserts one row and lets SQLite assign the id; nothing checks for an existing lng and
        // name pair, so checkTextExist is the way to detect duplicates before adding.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT_LNG, text.getLng());
        values.put(KEY_TEXT_NAME, text.getName());
        values.put(KEY_TEXT_STRING, text.getText());
        // Inserting Row
        db.insert(TABLE_TEXTS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * One compiled INSERT is reused for every entry, clearBindings dropping the previous row's
     * values, and the whole list runs in one transaction: if any row throws, endTransaction runs
     * in finally without setTransactionSuccessful and rolls back every row of the batch.
     * bindString throws IllegalArgumentException for a null value, so each Texts needs non-null
     * lng, name and text; an empty list commits nothing.
     */
    public void addTextItemList(List<Texts> textList) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO texts (lng, name, text) VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < textList.size(); i++) {
                Texts Text = textList.get(i);
                statement.clearBindings();
                statement.bindString(1, Text.getLng());
                statement.bindString(2, Text.getName());
                statement.bindString(3, Text.getText());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        db.close(); // Closing database connection
    }

    // Getting one text by id
    public Texts getTextByID(int id) {
        // Returns a Texts from the no-arg constructor when no row has this id, so callers cannot
        // tell an absent row from a found one except by the object's contents.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        Texts text = new Texts();
        try {
            cursor = db.query(TABLE_TEXTS, new String[]{KEY_ID, KEY_TEXT_LNG, KEY_TEXT_NAME, KEY_TEXT_STRING}, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    // getString on the INTEGER id column yields its decimal text, which
                    // Integer.parseInt turns back into the number, e.g. 17 becomes "17" and then
                    // 17 again.
                    text = new Texts(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return text;
    }

    // Getting text by lng and name
    public Texts getTextByLngName(String Lng, String Name) {
        // Queries only when the texts table exists, so after clearLngTexte it returns the empty
        // Texts instead of failing; when several rows share the same lng and name, only the first
        // row the query returns is used.
        Texts text = new Texts();
        if (checkTableExists(TABLE_TEXTS)) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                // String.valueOf turns a null Lng or Name into the four-letter text "null", so a
                // null argument searches for rows holding that text instead of failing at the
                // bind.
                cursor = db.query(TABLE_TEXTS, new String[]{"id", "lng", "name", "text"}, "lng=? AND name=?", new String[]{String.valueOf(Lng), String.valueOf(Name)}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        text = new Texts(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    db.close();
                }
            }
        }
        return text;
    }

    // Getting All texte
    public List<Texts> getAllTexts() {
        // SELECT * yields columns in CREATE order, so index 0 to 3 are id, lng, name and text; an
        // empty table makes moveToFirst return false and the list comes back empty.
        List<Texts> textList = new ArrayList<Texts>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TEXTS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Texts Text = new Texts();
                    Text.setID(cursor.getInt(0));
                    Text.setLng(cursor.getString(1));
                    Text.setName(cursor.getString(2));
                    Text.setText(cursor.getString(3));
                    // Adding text to list
                    textList.add(Text);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return text list
        return textList;
    }

    // Getting All texte by lng
    public List<Texts> getAllTextsByLng(String Lng) {
        List<Texts> textList = new ArrayList<Texts>();
        // The language is bound as a parameter rather than concatenated, so any characters in it
        // are matched literally; the columns are read in the same positions as in getAllTexts.
        String selectQuery = "SELECT * FROM " + TABLE_TEXTS + " WHERE (" + KEY_TEXT_LNG + " = ?)";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Lng)});
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Texts text = new Texts();
                    text.setID(cursor.getInt(0));
                    text.setLng(cursor.getString(1));
                    text.setName(cursor.getString(2));
                    text.setText(cursor.getString(3));
                    // Adding text to list
                    textList.add(text);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return text list
        return textList;
    }

    // Updating single text
    public int updateText(Texts text) {
        // Updates by row id, so text.getID() must hold the id read back from the table; the return
        // value is the number of rows changed, 0 when the id matches none. This method does not
        // close the database.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT_LNG, text.getLng());
        values.put(KEY_TEXT_NAME, text.getName());
        values.put(KEY_TEXT_STRING, text.getText());
        // updating row
        return db.update(TABLE_TEXTS, values, KEY_ID + " = ?", new String[]{String.valueOf(text.getID())});
    }

    // Deleting single text
    public void deleteText(Texts text) {
        // Only the id of the passed Texts is used; its lng, name and text play no part in choosing
        // the row.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEXTS, KEY_ID + " = ?", new String[]{String.valueOf(text.getID())});
        db.close();
    }

    // Deleting all texts of a language
    public void deleteTextByLng(String lng) {
        // Removes every row of that language in one statement; fresh rows for it can then be
        // written with addTextItemList.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEXTS, KEY_TEXT_LNG + " = ?", new String[]{lng});
        db.close();
    }

    // Getting texts Count
    public int getTextsCount() {
        // count(*) without GROUP BY always returns exactly one row, so moveToFirst succeeds and
        // Count is 0 for an empty table.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_TEXTS;
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return count
        return Count;
    }

    // Getting count of texts with this lng and name
    public int checkTextExist(String Lng, String Name) {
        // Returns how many rows match rather than a flag, so callers test for a value above zero;
        // it is 2 when the same lng and name were inserted twice.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_TEXTS + " WHERE " + KEY_TEXT_LNG + "=? and " + KEY_TEXT_NAME + "=?";
            cursor = db.rawQuery(countQuery, new String[]{String.valueOf(Lng), String.valueOf(Name)});
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return count
        return Count;
    }

    // Adding new CountryLng
    public void addCountryLng(CountryLng countrylng) {
        // Inserts nothing, and gives the caller no signal, when the country code or language is
        // null or empty or the version is zero or below; e.g. a version of 0 is dropped silently.
        if ((countrylng.getCC() != null) && !countrylng.getCC().isEmpty() && (countrylng.getLng() != null) && !countrylng.getLng().isEmpty() && (countrylng.getVersion() > 0)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_COUNTRYLNG_CC, countrylng.getCC());
            values.put(KEY_COUNTRYLNG_LNG, countrylng.getLng());
            values.put(KEY_COUNTRYLNG_VERSION, countrylng.getVersion());
            // Inserting Row
            db.insert(TABLE_COUNTRYLNGVERSIONS, null, values);
            db.close(); // Closing database connection
        }
    }

    // Adding a list of CountryLng
    public void addcountryLngItemList(List<CountryLng> CountryLngList) {
        // Unlike addCountryLng this does not validate entries: a null cc or lng makes bindString
        // throw, and the finally block then ends the transaction unmarked so the whole batch is
        // rolled back.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_COUNTRYLNGVERSIONS + " (" + KEY_COUNTRYLNG_CC + ", " + KEY_COUNTRYLNG_LNG + ", " + KEY_COUNTRYLNG_VERSION + ") VALUES (?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < CountryLngList.size(); i++) {
                CountryLng countryLng = CountryLngList.get(i);
                statement.clearBindings();
                statement.bindString(1, countryLng.getCC());
                statement.bindString(2, countryLng.getLng());
                statement.bindLong(3, countryLng.getVersion());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        db.close(); // Closing database connection
    }

    // Getting one CountryLng by id
    public CountryLng getCountryLngByID(int id) {
        CountryLng countrylng = new CountryLng();
        // The int id is concatenated into the SQL text as a number literal; when no row matches,
        // the CountryLng from the no-arg constructor is returned unchanged.
        String selectQuery = "SELECT  * FROM " + TABLE_COUNTRYLNGVERSIONS + " WHERE (" + KEY_ID + " = " + id + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                countrylng.setID(cursor.getInt(0));
                countrylng.setCC(cursor.getString(1));
                countrylng.setLng(cursor.getString(2));
                countrylng.setVersion(cursor.getInt(3));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return countrylng;
    }

    // Getting one CountryLng by country code
    public CountryLng getCountryLngByCC(String CountryCode) {
        CountryLng countrylng = new CountryLng();
        // Reads only the first row for this code even when several exist, for example after
        // repeated addCountryLng calls; index 1 is cc, 2 lng and 3 version.
        String selectQuery = "SELECT * FROM " + TABLE_COUNTRYLNGVERSIONS + " WHERE (" + KEY_COUNTRYLNG_CC + " = ?)";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CountryCode)});
            if ((cursor != null) && cursor.moveToFirst()) {
                countrylng.setID(cursor.getInt(0));
                countrylng.setCC(cursor.getString(1));
                countrylng.setLng(cursor.getString(2));
                countrylng.setVersion(cursor.getInt(3));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return countrylng;
    }

    // Getting the lower-case language of a country code, "gb" if none is stored
    public String getCountryLng(String CountryCode) {
        // Only the first matching row's language is used, and the result is lower-cased whether it
        // came from the table or the default, e.g. a stored "DE" returns "de".
        String CountryLng = "GB";
        String selectQuery = "SELECT " + KEY_COUNTRYLNG_LNG + " FROM " + TABLE_COUNTRYLNGVERSIONS + " WHERE (" + KEY_COUNTRYLNG_CC + " = ?)";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(CountryCode)});
            if ((cursor != null) && cursor.moveToFirst()) {
                CountryLng = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        CountryLng = CountryLng.toLowerCase();
        return CountryLng;
    }

    // Getting All CountryLngs
    public List<CountryLng> getAllCountryLng() {

        // Makes sure both countrylngs and texts exist before reading, so this call also restores
        // the tables dropped by clearLngTexte; createTableNotExists closes the database, and the
        // getReadableDatabase below opens it again.
        if (!checkTableExists(TABLE_COUNTRYLNGVERSIONS)) {
            createTableNotExists(SQL_CreateTableLng);
        }
        if (!checkTableExists(TABLE_TEXTS)) {
            createTableNotExists(SQL_CreateTableTexts);
        }

        List<CountryLng> CountryLngList = new ArrayList<CountryLng>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_COUNTRYLNGVERSIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    CountryLng countrylng = new CountryLng();
                    countrylng.setID(cursor.getInt(0));
                    countrylng.setCC(cursor.getString(1));
                    countrylng.setLng(cursor.getString(2));
                    countrylng.setVersion(cursor.getInt(3));
                    // Adding countrylng to list
                    CountryLngList.add(countrylng);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return countrylng list
        return CountryLngList;
    }

    // Getting All CountryLngs
    public List<CountryLng> getAllCountryLngByLng(String Lng) {

        // Same table check as getAllCountryLng, then filters on the language column with a bound
        // parameter; updateCountryLngByLng uses the result to decide how many times its UPDATE
        // runs.
        if (!checkTableExists(TABLE_COUNTRYLNGVERSIONS)) {
            createTableNotExists(SQL_CreateTableLng);
        }
        if (!checkTableExists(TABLE_TEXTS)) {
            createTableNotExists(SQL_CreateTableTexts);
        }

        List<CountryLng> CountryLngList = new ArrayList<CountryLng>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_COUNTRYLNGVERSIONS + " WHERE (" + KEY_COUNTRYLNG_LNG + " = ?)";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{Lng});
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    CountryLng countrylng = new CountryLng();
                    countrylng.setID(cursor.getInt(0));
                    countrylng.setCC(cursor.getString(1));
                    countrylng.setLng(cursor.getString(2));
                    countrylng.setVersion(cursor.getInt(3));
                    // Adding countrylng to list
                    CountryLngList.add(countrylng);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return countrylng list
        return CountryLngList;
    }


    // Updating single CountryLng
    public int updateCountryLng(CountryLng countrylng) {
        // Matches on the row id from countrylng.getID() and returns the number of rows changed, 0
        // when the id is not stored; the database is left open.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COUNTRYLNG_CC, countrylng.getCC());
        values.put(KEY_COUNTRYLNG_LNG, countrylng.getLng());
        values.put(KEY_COUNTRYLNG_VERSION, countrylng.getVersion());
        // updating row
        return db.update(TABLE_COUNTRYLNGVERSIONS, values, KEY_ID + " = ?", new String[]{String.valueOf(countrylng.getID())});
    }

    // Setting the version of the CountryLngs of one lng
    public void updateCountryLngByLng(String Lng, int Version) {
        // getAllCountryLngByLng loads the stored rows of Lng, so the same UPDATE runs once per such
        // row; each run sets the version of the rows of Lng only.
        List<CountryLng> CountryLngList = getAllCountryLngByLng(Lng);
        // The database is fetched again here because getAllCountryLngByLng may have closed it
        // before returning.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "UPDATE " + TABLE_COUNTRYLNGVERSIONS + " SET " + KEY_COUNTRYLNG_VERSION + " = ? WHERE (" + KEY_COUNTRYLNG_LNG + " = ?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();

        // When no row has this language the loop body never runs and nothing changes, so this
        // method cannot add a language that is not stored yet; addCountryLng does that.
        for (int i = 0; i < CountryLngList.size(); i++) {
            CountryLng countryLng = CountryLngList.get(i);
            statement.clearBindings();
            statement.bindLong(1, Version);
            statement.bindString(2, Lng);
            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        statement.close();
        db.close(); // Closing database connection
    }

    // Deleting single CountryLng
    public void deleteCountryLng(CountryLng countrylng) {
        // Only the row id of the passed CountryLng decides which row goes.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COUNTRYLNGVERSIONS, KEY_ID + " = ?", new String[]{String.valueOf(countrylng.getID())});
        db.close();
    }

    // Deleting CountryLng by country code
    public void deleteCountryLngByLng(String cc) {
        // Every row with this country code is removed, including duplicates from repeated inserts,
        // whatever language or version they hold.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COUNTRYLNGVERSIONS, KEY_COUNTRYLNG_CC + " = ?", new String[]{cc});
        db.close();
    }

    // Deleting single CountryLng by id
    public void deleteCountryLngByID(int id) {
        // Same removal as deleteCountryLng but takes the row id directly instead of reading it
        // from an object.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COUNTRYLNGVERSIONS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    // Adding new Stores
    public void addStores(Stores store) {
        // store_id is the caller's id, not the row id; repeated calls with the same store_id add
        // duplicate rows because the table has no unique constraint on that column.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_ID, store.getStoreID());
        values.put(KEY_STORE_CITY, store.getStoreCity());
        values.put(KEY_STORE_LAT, store.getStoreLat());
        values.put(KEY_STORE_LNG, store.getStoreLng());
        values.put(KEY_STORE_NAME, store.getStoreName());
        values.put(KEY_STORE_STREET, store.getStoreStreet());
        values.put(KEY_STORE_ZIP, store.getStoreZip());
        values.put(KEY_STORE_CC, store.getStoreCC());
        // Inserting Row
        db.insert(TABLE_STORES, null, values);
        db.close(); // Closing database connection
    }

    // Adding a list of Stores
    public void addStoresItemList(List<Stores> StoreList) {
        // Bind positions must follow the column list in the INSERT: 1 store_id, 2 city, 3 lat, 4
        // lng, 5 name, 6 street, 7 zip, 8 cc. A null string field makes bindString throw and rolls
        // back the whole list in one go.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_STORES + " (" + KEY_STORE_ID + ", " + KEY_STORE_CITY + ", " + KEY_STORE_LAT + ", " + KEY_STORE_LNG + ", " + KEY_STORE_NAME + ", " + KEY_STORE_STREET + ", " + KEY_STORE_ZIP + ", " + KEY_STORE_CC + ") VALUES (?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < StoreList.size(); i++) {
                Stores store = StoreList.get(i);
                statement.clearBindings();
                statement.bindLong(1, store.getStoreID());
                statement.bindString(2, store.getStoreCity());
                statement.bindDouble(3, store.getStoreLat());
                statement.bindDouble(4, store.getStoreLng());
                statement.bindString(5, store.getStoreName());
                statement.bindString(6, store.getStoreStreet());
                statement.bindString(7, store.getStoreZip());
                statement.bindString(8, store.getStoreCC());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        db.close(); // Closing database connection
    }

    // Getting All Stores
    public List<Stores> getAllStores() {

        // Creates the stores table on first use, then maps index 0 to 8 into each Stores; getFloat
        // narrows the stored REAL coordinates to float.
        if (!checkTableExists(TABLE_STORES)) {
            createTableNotExists(SQL_CreateTableStores);
        }

        List<Stores> StoreList = new ArrayList<Stores>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STORES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Stores store = new Stores();
                    store.setID(cursor.getInt(0));
                    store.setStoreID(cursor.getInt(1));
                    store.setStoreCity(cursor.getString(2));
                    store.setStoreLat(cursor.getFloat(3));
                    store.setStoreLng(cursor.getFloat(4));
                    store.setStoreName(cursor.getString(5));
                    store.setStoreStreet(cursor.getString(6));
                    store.setStoreZip(cursor.getString(7));
                    store.setStoreCC(cursor.getString(8));
                    // Adding Store to list
                    StoreList.add(store);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Store list
        return StoreList;
    }

    // Getting the Stores within the given bounds
    public List<Stores> getPositonStores(float maxLat, float minLng, float minLat, float maxLng) {

        // Parameters come as maxLat, minLng, minLat, maxLng, so a caller passing min-then-max
        // pairs gets an empty box. For example maxLat 52.6, minLng 13.1, minLat 52.3, maxLng 13.7
        // keeps a store at 52.5, 13.4 and drops one at 52.7, 13.4.
        if (!checkTableExists(TABLE_STORES)) {
            createTableNotExists(SQL_CreateTableStores);
        }

        List<Stores> StoreList = new ArrayList<Stores>();
        // The floats are concatenated into the SQL text and all four bounds are inclusive; rows
        // come back by latitude from high to low, then by longitude from low to high. A box with
        // minLng greater than maxLng selects nothing, because both longitude conditions must hold.
        String selectQuery = "SELECT  * FROM " + TABLE_STORES + " WHERE (" + KEY_STORE_LAT + " <= " + maxLat + " AND " + KEY_STORE_LAT + " >= " + minLat + ") AND (" + KEY_STORE_LNG + " >= " + minLng + " AND " + KEY_STORE_LNG + " <= " + maxLng + ") ORDER BY " + KEY_STORE_LAT + " DESC, " + KEY_STORE_LNG + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    Stores store = new Stores();
                    store.setID(cursor.getInt(0));
                    store.setStoreID(cursor.getInt(1));
                    store.setStoreCity(cursor.getString(2));
                    store.setStoreLat(cursor.getFloat(3));
                    store.setStoreLng(cursor.getFloat(4));
                    store.setStoreName(cursor.getString(5));
                    store.setStoreStreet(cursor.getString(6));
                    store.setStoreZip(cursor.getString(7));
                    store.setStoreCC(cursor.getString(8));
                    // Adding Store to list
                    StoreList.add(store);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }

        // return Store list
        return StoreList;
    }

    // Getting One Stores by store id
    public Stores getStoreByID(int ID) {

        // Matches store_id, the caller's id, not the row id; the first matching row wins and an
        // empty Stores from the no-arg constructor comes back when none match.
        if (!checkTableExists(TABLE_STORES)) {
            createTableNotExists(SQL_CreateTableStores);
        }

        Stores store = new Stores();
        String selectQuery = "SELECT  * FROM " + TABLE_STORES + " WHERE (" + KEY_STORE_ID + " = " + ID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                store.setID(cursor.getInt(0));
                store.setStoreID(cursor.getInt(1));
                store.setStoreCity(cursor.getString(2));
                store.setStoreLat(cursor.getFloat(3));
                store.setStoreLng(cursor.getFloat(4));
                store.setStoreName(cursor.getString(5));
                store.setStoreStreet(cursor.getString(6));
                store.setStoreZip(cursor.getString(7));
                store.setStoreCC(cursor.getString(8));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Store
        return store;
    }

    // Getting One Stores by position
    public Stores getPositionStore(float lat, float lng) {

        // Looks for a row whose stored latitude and longitude equal the decimal text of the two
        // floats, with no tolerance, so a store is found only when its coordinates compare exactly
        // equal to those literals in SQLite.
        if (!checkTableExists(TABLE_STORES)) {
            createTableNotExists(SQL_CreateTableStores);
        }

        Stores store = new Stores();
        String selectQuery = "SELECT  * FROM " + TABLE_STORES + " WHERE (" + KEY_STORE_LAT + " = " + lat + " AND " + KEY_STORE_LNG + " = " + lng + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                store.setID(cursor.getInt(0));
                store.setStoreID(cursor.getInt(1));
                store.setStoreCity(cursor.getString(2));
                store.setStoreLat(cursor.getFloat(3));
                store.setStoreLng(cursor.getFloat(4));
                store.setStoreName(cursor.getString(5));
                store.setStoreStreet(cursor.getString(6));
                store.setStoreZip(cursor.getString(7));
                store.setStoreCC(cursor.getString(8));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Store
        return store;
    }

    // Deleting Stores by country code
    public void deleteStores_By_CC(String cc) {
        // Removes every store with this country code; stores of other codes stay.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_STORES, KEY_STORE_CC + " = ?", new String[]{cc});
        db.close();
    }


    // Getting Stores Count
    public int getStoresCount() {
        // Does not create the stores table, so it expects a store reader to have run before;
        // count(*) returns one row, giving 0 for an empty table.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_STORES;
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return count
        return Count;
    }

    // Getting count of Comments with this id
    public int checkCommentExist(long commentID) {
        // The id is written into the SQL as a quoted text literal; because comment_id has INTEGER
        // affinity, SQLite turns '42' into the number 42 before comparing, so the count still
        // matches numeric ids. Only the cursor is closed here, the database stays open.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_COMMENTS + " WHERE " + KEY_COMMENT_ID + "='" + commentID + "'";
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // return count
        return Count;
    }

    // Adding new Comments
    public void addComments(Comments Comment) {
        // Adds a row without looking for an existing comment_id; checkCommentExist followed by
        // updateComments lets a caller update instead of storing a second row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COMMENT_ID, Comment.getCommentID());
        values.put(KEY_COMMENT_TEXT, Comment.getCommentText());
        // Inserting Row
        db.insert(TABLE_COMMENTS, null, values);
        db.close(); // Closing database connection
    }

    // Updating single Comments
    public int updateComments(Comments comment) {
        // Rewrites every row with this comment_id and returns how many changed, so 0 tells the
        // caller the comment is not stored yet and addComments is needed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COMMENT_ID, comment.getCommentID());
        values.put(KEY_COMMENT_TEXT, comment.getCommentText());
        // updating row
        return db.update(TABLE_COMMENTS, values, KEY_COMMENT_ID + " = ?", new String[]{String.valueOf(comment.getCommentID())});
    }

    // Getting All Comments
    public List<Comments> getAllComments() {

        // Index 0, the row id, is skipped; only comment_id and the text are copied into each
        // Comments.
        if (!checkTableExists(TABLE_COMMENTS)) {
            createTableNotExists(SQL_CreateTableComments);
        }

        List<Comments> CommentList = new ArrayList<Comments>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_COMMENTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Comments comment = new Comments();
                    comment.setCommentID(cursor.getLong(1));
                    comment.setCommentText(cursor.getString(2));
                    // Adding Comment to list
                    CommentList.add(comment);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Comment list
        return CommentList;
    }

    // Getting All Comments by BasketID
    public List<Comments> getAllCommentsByBasketID(int basketID) {

        // Both tables are created when absent so the join below cannot fail with a no such table
        // error.
        if (!checkTableExists(TABLE_COMMENTS)) {
            createTableNotExists(SQL_CreateTableComments);
        }
        if (!checkTableExists(TABLE_BASKET_ITEM)) {
            createTableNotExists(SQL_CreateTableBasketItem);
        }

        List<Comments> CommentList = new ArrayList<Comments>();
        // Inner join giving one result per item of this basket whose basket_item_id equals a
        // comment_id, so a comment linked twice in the same basket appears twice and items without
        // a comment are left out; the basket id is concatenated as an int literal.
        String selectQuery = "SELECT * FROM " + TABLE_COMMENTS + " comments, " + TABLE_BASKET_ITEM + " basket_item WHERE (comments." + KEY_COMMENT_ID + " = basket_item." + KEY_BASKET_ITEM_ID + ") AND (basket_item." + KEY_BASKET_ID + " = " + basketID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Comments comment = new Comments();
                    // SELECT * over two tables returns two columns named id, so positions depend
                    // on both schemas; looking the values up by name avoids that, and comment_id
                    // and comment_text exist only in the comments table.
                    comment.setCommentID(cursor.getLong(cursor.getColumnIndex(KEY_COMMENT_ID)));
                    comment.setCommentText(cursor.getString(cursor.getColumnIndex(KEY_COMMENT_TEXT)));
                    // Adding Comment to list
                    CommentList.add(comment);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // on failure the comments read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Comment list
        return CommentList;
    }

    // Getting One Comments by id
    public Comments getCommentByID(long commentid) {
        // The long id is concatenated as a number literal; the first matching row fills the
        // object, and an empty Comments comes back when none matches.
        Comments comment = new Comments();
        // Select by id Query
        String selectQuery = "SELECT  * FROM " + TABLE_COMMENTS + " WHERE (" + KEY_COMMENT_ID + " = " + commentid + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                comment.setCommentID(cursor.getLong(1));
                comment.setCommentText(cursor.getString(2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        return comment;
    }

    // Deleting Comments by id
    public void deleteCommentsByID(long commentID) {
        // Removes every row with this comment_id; basket_item rows pointing at it remain and
        // simply stop matching in getAllCommentsByBasketID.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMMENTS, KEY_COMMENT_ID + " = ?", new String[]{String.valueOf(commentID)});
        db.close();
    }

    // Getting Comments Count
    public int getCommentsCount() {
        // Expects the comments table to exist, as getAllComments leaves it; for an empty table the
        // result is 0.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_COMMENTS;
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return count
        return Count;
    }

    // Getting count of Stars with this id
    public int checkStarExist(long starID) {
        // Same quoted-literal comparison as checkCommentExist: star_id's INTEGER affinity turns
        // '7' into 7 before comparing. The database is left open.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_STARS + " WHERE " + KEY_STAR_ID + "='" + starID + "'";
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // return count
        return Count;
    }

    // Adding new Star
    public void addStars(Stars star) {
        // Adds a row without checking for an existing star_id; checkStarExist tells whether
        // updateStars should be used instead.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STAR_ID, star.getStarID());
        values.put(KEY_STAR_RATING, star.getStarRating());
        // Inserting Row
        db.insert(TABLE_STARS, null, values);
        db.close(); // Closing database connection
    }

    // Updating single Star
    public int updateStars(Stars star) {
        // Rewrites every row with this star_id and returns how many changed, 0 when the star is
        // not stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STAR_ID, star.getStarID());
        values.put(KEY_STAR_RATING, star.getStarRating());
        // updating row
        return db.update(TABLE_STARS, values, KEY_STAR_ID + " = ?", new String[]{String.valueOf(star.getStarID())});
    }

    // Getting All Stars
    public List<Stars> getAllStars() {

        // Creates the stars table on first use; star_rating is read with getFloat, so a stored 4
        // comes back as 4.0f.
        if (!checkTableExists(TABLE_STARS)) {
            createTableNotExists(SQL_CreateTableStars);
        }

        List<Stars> StarList = new ArrayList<Stars>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STARS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Stars star = new Stars();
                    star.setStarID(cursor.getLong(1));
                    star.setStarRating(cursor.getFloat(2));
                    // Adding Star to list
                    StarList.add(star);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Star list
        return StarList;
    }


    // Getting One Star by id
    public Stars getStarByID(long StarID) {
        // Number literal built from the long id; the first row wins and an empty Stars is returned
        // when nothing matches.
        Stars star = new Stars();
        String selectQuery = "SELECT  * FROM " + TABLE_STARS + " WHERE (" + KEY_STAR_ID + " = " + StarID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                star.setStarID(cursor.getLong(1));
                star.setStarRating(cursor.getFloat(2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Star
        return star;
    }

    // Deleting Stars by id
    public void deleteStarsByID(long StarID) {
        // Removes every row with this star_id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_STARS, KEY_STAR_ID + " = ?", new String[]{String.valueOf(StarID)});
        db.close();
    }

    // Getting Stars Count
    public int getStarsCount() {
        // Expects the stars table to exist; the single count row gives 0 for an empty table.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_STARS;
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return count
        return Count;
    }

    // Getting count of Ratings with this image id
    public int checkRatingExist(long RatingID) {
        // Counts by rating_image_id, the same key deleteRatingList deletes on; the quoted literal
        // is converted by the column's INTEGER affinity, and the database is left open.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_RATING + " WHERE " + KEY_RATING_IMAGEID + "='" + RatingID + "'";
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // return count
        return Count;
    }

    // Adding new Rating
    public void addRating(Rating rating) {
        // Stores the six Rating fields in the column order of the rating table; nothing prevents a
        // second row with the same image id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_RATING_IMAGEID, rating.getRatingImageID());
        values.put(KEY_RATING_IMAGEURL, rating.getRatingImageURL());
        values.put(KEY_RATING_VALUE, rating.getRatingValue());
        values.put(KEY_RATING_GROUPID, rating.getRatingIOGroupID());
        values.put(KEY_RATING_ORDER, rating.getRatingIOOrder());
        values.put(KEY_RATING_ART, rating.getRatingArt());
        // Inserting Row
        db.insert(TABLE_RATING, null, values);
        db.close(); // Closing database connection
    }

    // Adding a list of Ratings
    public void addRatingList(List<Rating> RatingList) {
        // Bind positions 1 to 6 follow the INSERT column list; a null image URL makes bindString
        // throw and the whole list is rolled back in the finally block.
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "INSERT INTO " + TABLE_RATING + " (" + KEY_RATING_IMAGEID + ", " + KEY_RATING_IMAGEURL + ", " + KEY_RATING_VALUE + ", " + KEY_RATING_GROUPID + ", " + KEY_RATING_ORDER + ", " + KEY_RATING_ART + ") VALUES (?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < RatingList.size(); i++) {
                Rating rating = RatingList.get(i);
                statement.clearBindings();
                statement.bindLong(1, rating.getRatingImageID());
                statement.bindString(2, rating.getRatingImageURL());
                statement.bindLong(3, rating.getRatingValue());
                statement.bindLong(4, rating.getRatingIOGroupID());
                statement.bindLong(5, rating.getRatingIOOrder());
                statement.bindLong(6, rating.getRatingArt());
                statement.execute();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        db.close(); // Closing database connection
    }

    // Getting All Ratings
    public List<Rating> getAllRatings() {

        // Creates the table when absent; columns 1 to 6 go to the Rating constructor in table
        // order and the row id at index 0 is not kept.
        if (!checkTableExists(TABLE_RATING)) {
            createTableNotExists(SQL_CreateTableRating);
        }

        List<Rating> RatingList = new ArrayList<Rating>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_RATING;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Adding Rating to list
                    RatingList.add(new Rating(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Rating list
        return RatingList;
    }

    // Getting All Ratings, highest value first
    public List<Rating> getAllBestRatings() {

        // Sorted by rating_value, highest first; rows with equal values come back in no guaranteed
        // order because no second sort key is given.
        if (!checkTableExists(TABLE_RATING)) {
            createTableNotExists(SQL_CreateTableRating);
        }

        List<Rating> RatingList = new ArrayList<Rating>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_RATING + " ORDER BY " + KEY_RATING_VALUE + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Adding Rating to list
                    RatingList.add(new Rating(cursor.getLong(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6)));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Rating list
        return RatingList;
    }

    // Getting Ratings Count
    public int getRatingCount() {
        // Counts by loading every row into Rating objects, so it costs a full read and also
        // creates the table when absent; the result is 0 for an empty or newly created table.
        return getAllRatings().size();
    }

    // Deleting the listed ratings
    public void deleteRatingList(List<Rating> ratinglist) {

        // Deletes by image id, so one entry removes every row sharing its rating_image_id; all
        // deletions are committed together by the single transaction.
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_RATING + " WHERE (" + KEY_RATING_IMAGEID + " = ?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        for (int i = 0; i < ratinglist.size(); i++) {
            Rating rating = ratinglist.get(i);
            statement.clearBindings();
            statement.bindLong(1, rating.getRatingImageID());
            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        statement.close();
        db.close(); // Closing database connection
    }

    // Getting count of Smilies with this id
    public int checkSmilieExist(long smilieID) {
        // Quoted-literal count as in checkCommentExist, converted by smilie_id's INTEGER affinity;
        // the database stays open.
        int Count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String countQuery = "SELECT count(*) FROM " + TABLE_SMILIES + " WHERE " + KEY_SMILIE_ID + "='" + smilieID + "'";
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                Count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // return count
        return Count;
    }

    // Adding new Smilies
    public void addSmilies(Smilies smilies) {
        // Adds a row without checking for an existing smilie_id; checkSmilieExist detects one
        // beforehand.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SMILIE_ID, smilies.getSmilieID());
        // Inserting Row
        db.insert(TABLE_SMILIES, null, values);
        db.close(); // Closing database connection
    }

    //Getting All Smilies
    public List<Smilies> getAllSmilies() {

        // Creates the smilies table on first use and copies only smilie_id from index 1.
        if (!checkTableExists(TABLE_SMILIES)) {
            createTableNotExists(SQL_CreateTableSmilies);
        }

        List<Smilies> SmiliesList = new ArrayList<Smilies>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SMILIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Smilies smilies = new Smilies();
                    smilies.setSmilieID(cursor.getLong(1));
                    // Adding smilies to list
                    SmiliesList.add(smilies);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return smilies list
        return SmiliesList;
    }

    // Getting All Smilies by BasketID
    public List<Smilies> getAllSmiliesByBasketID(int basketID) {

        // Both tables are created when absent so the join below cannot fail on an absent table.
        if (!checkTableExists(TABLE_SMILIES)) {
            createTableNotExists(SQL_CreateTableSmilies);
        }
        if (!checkTableExists(TABLE_BASKET_ITEM)) {
            createTableNotExists(SQL_CreateTableBasketItem);
        }

        List<Smilies> SmiliesList = new ArrayList<Smilies>();
        // Inner join giving one result per item of this basket whose basket_item_id equals a
        // smilie_id, so the same smilie linked twice appears twice; the basket id is an int
        // literal.
        String selectQuery = "SELECT * FROM " + TABLE_SMILIES + " smilie, " + TABLE_BASKET_ITEM + " basket_item WHERE (smilie." + KEY_SMILIE_ID + " = basket_item." + KEY_BASKET_ITEM_ID + ") AND (basket_item." + KEY_BASKET_ID + " = " + basketID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Smilies Smilie = new Smilies();
                    // Looked up by name because SELECT * over both tables yields two id columns;
                    // smilie_id exists only in the smilies table.
                    Smilie.setSmilieID(cursor.getLong(cursor.getColumnIndex(KEY_SMILIE_ID)));
                    // Adding Smilie to list
                    SmiliesList.add(Smilie);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // on failure the smilies read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return SmiliesItem list
        return SmiliesList;
    }

    // Getting One Smilies
    public Smilies getSmilieByID(long smilieID) {
        // The first matching row fills the object; an empty Smilies comes back when none matches.
        Smilies Smilie = new Smilies();
        String selectQuery = "SELECT  * FROM " + TABLE_SMILIES + " WHERE (" + KEY_SMILIE_ID + " = " + smilieID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                Smilie.setSmilieID(cursor.getLong(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Smilie
        return Smilie;
    }

    // Deleting single Smilies Item
    public void deleteSmiliesByID(long smilieID) {
        // Removes every row with this smilie_id; basket items pointing at it stay.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SMILIES, KEY_SMILIE_ID + " = ?", new String[]{String.valueOf(smilieID)});
        db.close();
    }

    //Getting All Basket
    public List<Basket> getAllBasket() {

        // Only basket is checked, but both basket and basket_item are created when it is absent,
        // which is the state clearBasket leaves behind.
        if (!checkTableExists(TABLE_BASKET)) {
            createTableNotExists(SQL_CreateTableBasket);
            createTableNotExists(SQL_CreateTableBasketItem);
        }

        List<Basket> BasketList = new ArrayList<Basket>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_BASKET;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Basket basket = new Basket();
                    // Index 1 is basket_id, 2 basket_name, 3 basket_default and 4 basket_selected;
                    // the row id at 0 is not copied.
                    basket.setBasketID(cursor.getInt(1));
                    basket.setBasketName(cursor.getString(2));
                    basket.setBasketIsDefault(cursor.getInt(3));
                    basket.setBasketIsSelected(cursor.getInt(4));
                    // Adding basket to list
                    BasketList.add(basket);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Basket list
        return BasketList;
    }

    // Getting One basket by BasketID
    public Basket getBasketByID(int basketID) {
        Basket basket = new Basket();
        // Does not create the basket table, so it expects getAllBasket to have run; the first row
        // with this basket_id wins and an empty Basket is returned otherwise.
        String selectQuery = "SELECT  * FROM " + TABLE_BASKET + " WHERE (" + KEY_BASKET_ID + " = " + basketID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                basket.setBasketID(cursor.getInt(1));
                basket.setBasketName(cursor.getString(2));
                basket.setBasketIsDefault(cursor.getInt(3));
                basket.setBasketIsSelected(cursor.getInt(4));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Basket
        return basket;
    }

    // Adding new basket
    public void addBasket(Basket basket) {
        // basket_id is the caller's id; nothing stops two rows with the same basket_id, and
        // updateBasket would then rewrite both.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BASKET_ID, basket.getBasketID());
        values.put(KEY_BASKET_NAME, basket.getBasketName());
        values.put(KEY_BASKET_DEFAULT, basket.getBasketIsDefault());
        values.put(KEY_BASKET_SELECTED, basket.getBasketIsSelected());
        // Inserting Row
        db.insert(TABLE_BASKET, null, values);
        db.close(); // Closing database connection
    }

    // Updating single basket
    public int updateBasket(Basket Basket) {
        // Keyed by basket_id and returning the number of rows changed, 0 when the basket is not
        // stored; the database stays open.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BASKET_ID, Basket.getBasketID());
        values.put(KEY_BASKET_NAME, Basket.getBasketName());
        values.put(KEY_BASKET_DEFAULT, Basket.getBasketIsDefault());
        values.put(KEY_BASKET_SELECTED, Basket.getBasketIsSelected());
        // updating row
        return db.update(TABLE_BASKET, values, KEY_BASKET_ID + " = ?", new String[]{String.valueOf(Basket.getBasketID())});
    }

    // Marking one basket as the only selected one
    public int updateBasketSelectedByBasketID(int basketID) {

        // Clears every selected flag first, then sets 1 on rows with this basket_id; the two
        // updates run separately, so for an id that is not stored, e.g. 99, the method returns 0
        // and leaves no basket selected.
        setAllBasketDeselected();

        // setAllBasketDeselected closed the database, so a fresh one is fetched here for the
        // second update.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BASKET_SELECTED, 1);
        // updating row
        return db.update(TABLE_BASKET, values, KEY_BASKET_ID + " = ?", new String[]{String.valueOf(basketID)});
    }


    // Updating all basket Selected
    public void setAllBasketDeselected() {
        // Only rows whose flag equals 1 are changed; the number of changed rows is discarded.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BASKET_SELECTED, 0);
        // updating row
        db.update(TABLE_BASKET, values, KEY_BASKET_SELECTED + " = ?", new String[]{String.valueOf(1)});
        db.close(); // Closing database connection
    }


    // Deleting single basket
    public void deleteBasketByID(int basketID) {
        // Removes the basket row and then its items by the same basket_id, in two statements
        // without a transaction; an id with no basket row still removes any items carrying it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BASKET, KEY_BASKET_ID + " = ?", new String[]{String.valueOf(basketID)});
        db.delete(TABLE_BASKET_ITEM, KEY_BASKET_ID + " = ?", new String[]{String.valueOf(basketID)});
        db.close();
    }

    //Getting All Basket Items by BasketID
    public List<BasketItem> getAllBasketItemByBasketID(int basketID) {
        // Does not create basket_item, so it relies on getAllBasket having run; the basket id is
        // concatenated as an int literal.
        List<BasketItem> BasketItems = new ArrayList<BasketItem>();
        String selectQuery = "SELECT * FROM " + TABLE_BASKET_ITEM + " WHERE (" + KEY_BASKET_ID + " = " + basketID + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BasketItem BasketItem = new BasketItem();
                    // setBasketItemID receives column 1, basket_id, and setBasketItemImageID
                    // receives column 2, basket_item_id; addBasketItem writes the same pairing
                    // back, so a BasketItem's item id holds its basket id.
                    BasketItem.setBasketItemID(cursor.getInt(1));
                    BasketItem.setBasketItemImageID(cursor.getLong(2));
                    BasketItem.setBasketItemURL(cursor.getString(3));
                    BasketItem.setBasketItemThumb(cursor.getString(4));
                    // Adding basket item to list
                    BasketItems.add(BasketItem);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                db.close();
            }
        }
        // return Basket Item list
        return BasketItems;
    }

    // Adding new Basket Item
    public void addBasketItem(BasketItem basketitem) {
        // getBasketItemID goes into basket_id and getBasketItemImageID into basket_item_id,
        // matching how getAllBasketItemByBasketID reads them back.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BASKET_ID, basketitem.getBasketItemID());
        values.put(KEY_BASKET_ITEM_ID, basketitem.getBasketItemImageID());
        values.put(KEY_BASKET_ITEM_URL, basketitem.getBasketItemURL());
        values.put(KEY_BASKET_ITEM_Thumb, basketitem.getBasketItemThumb());
        // Inserting Row
        db.insert(TABLE_BASKET_ITEM, null, values);
        db.close(); // Closing database connection
    }

    /**
     * The basketID argument is bound for every row and each item's own getBasketItemID is ignored;
     * URL and thumb must be non-null for bindString, and any failure rolls back the whole list.
     */
    public void addBasketItemList(int basketID, List<BasketItem> basketitemList) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "INSERT INTO " + TABLE_BASKET_ITEM + " (" + KEY_BASKET_ID + ", " + KEY_BASKET_ITEM_ID + ", " + KEY_BASKET_ITEM_URL + ", " + KEY_BASKET_ITEM_Thumb + ") VALUES (?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < basketitemList.size(); i++) {
                BasketItem BasketItem = basketitemList.get(i);
                statement.clearBindings();
                statement.bindLong(1, basketID);
                statement.bindLong(2, BasketItem.getBasketItemImageID());
                statement.bindString(3, BasketItem.getBasketItemURL());
                statement.bindString(4, BasketItem.getBasketItemThumb());
                statement.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        db.close(); // Closing database connection
    }

    // Deleting all basketitem by BasketID
    public void deleteAllBasketItemByID(int BasketID) {
        // Removes all items of the basket but leaves the basket row itself; deleteBasketByID
        // removes both.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BASKET_ITEM, KEY_BASKET_ID + " = ?", new String[]{String.valueOf(BasketID)});
        db.close();
    }


    // Deleting single Basket Item
    public void deleteBasketItemByBasketIDImageID(int BasketID, long ImageID) {
        // Both basket id and image id must match, so the same image in another basket stays, while
        // duplicate rows of that pair are all removed.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BASKET_ITEM, KEY_BASKET_ID + " = ? AND " + KEY_BASKET_ITEM_ID + " = ?", new String[]{String.valueOf(BasketID), String.valueOf(ImageID)});
        db.close();
    }

}
