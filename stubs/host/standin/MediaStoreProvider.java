package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * A stand-in for Android's media store (MediaProvider, authority "media") under Robolectric, which has none.
 * It indexes the real image and video files under one folder into an in-memory SQLite table, one row per
 * file, and runs on that table, as they are, the app's queries on MediaStore.Images/Video.Media
 * (projection, selection such as DATA LIKE root_path, sort order), answers item Uris
 * (content://media/external/images/media/ID) for query, openInputStream and loadThumbnail
 * (MediaStore.*.Thumbnails.getThumbnail), and MediaStore.Images.Media.insertImage (insert a pending row and
 * its file, write, update, delete on failure). The app takes a photo's album (parent folder) and date
 * (last-modified time) from the file itself. Files added to or removed from the folder show at the next
 * query, as after a media scan.
 */
public class MediaStoreProvider extends ContentProvider {
    /** File suffix, MIME type as Android's MediaProvider reports it. */
    private static final String[] MIME = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
        "bmp", "image/x-ms-bmp", "webp", "image/webp", "heic", "image/heic", "heif", "image/heif", "mp4", "video/mp4",
        "3gp", "video/3gpp", "webm", "video/webm", "mkv", "video/x-matroska", "mov", "video/quicktime", "mpg", "video/mpeg",
        "wmv", "video/x-ms-wmv", "mts", "video/mp2t", "m2ts", "video/mp2t"};
    private static final int IMAGES = 1, VIDEO = 3; // MediaStore.Files.FileColumns.MEDIA_TYPE_*
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES + 10);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO + 10);
    }
    private static File root;
    private static MediaStoreProvider current;
    private SQLiteDatabase db;

    /** Registers a provider over the files under dir for the authority "media"; call it in each test (Robolectric resets providers). */
    public static MediaStoreProvider register(File dir) throws IOException {
        // Robolectric's native graphics abort the JVM ("JniConstants: Class not found: java/nio/...") when their first
        // decode from a file runs on a background thread (the app's thumbnail loaders) while the main looper runs;
        // one such decode here, on the main thread, first avoids that.
        File warm = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(warm)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warm.getPath());
        warm.delete();
        root = dir;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        if (current != null) current.shutdown();
        current = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        return current;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // the columns the app reads (album and date it takes from the path and the file itself), plus media_type and is_pending
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, duration INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** The media scanner's work: a row for each new media file under the root, none for files gone. */
    private synchronized void scan() {
        List<File> found = new ArrayList<>();
        collect(root, found);
        found.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(a.lastModified(), b.lastModified()) : a.compareTo(b));
        Set<String> known = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT _id, _data FROM files", null)) {
            while (c.moveToNext()) {
                if (new File(c.getString(1)).exists()) known.add(c.getString(1));
                else db.delete("files", "_id=?", new String[]{c.getString(0)});
            }
        }
        for (File f : found) {
            if (!known.contains(f.getPath())) db.insert("files", null, rowFor(f, mimeOf(f.getName()), 0));
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else if (mimeOf(f.getName()) != null) out.add(f);
        }
    }

    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (int i = 0; i < MIME.length; i += 2) if (MIME[i].equals(ext)) return MIME[i + 1];
        return null;
    }

    private static ContentValues rowFor(File f, String mime, int pending) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", f.getName());
        v.put("mime_type", mime);
        v.put("media_type", mime.startsWith("video/") ? VIDEO : IMAGES);
        if (mime.startsWith("video/")) v.put("duration", durationOf(f));
        v.put("is_pending", pending);
        return v;
    }

    /** Milliseconds from the 'mvhd' box of an ISO media file (mp4, 3gp, mov), as the media scanner reads it; else null. */
    private static Long durationOf(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL, header = 8;
                int type = in.readInt();
                if (size == 1) { size = in.readLong(); header = 16; } else if (size == 0) size = end - pos;
                if (type == 0x6d6f6f76) { end = pos + size; pos += header; continue; } // moov: look inside
                if (type == 0x6d766864) { // mvhd: version, flags, times, timescale, duration
                    boolean v1 = in.readByte() == 1;
                    in.skipBytes(v1 ? 19 : 11);
                    long scale = in.readInt() & 0xffffffffL, d = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? null : d * 1000 / scale;
                }
                if (size < header) break;
                pos += size;
            }
        } catch (IOException e) {
            // not a readable ISO media file: no duration, as on a phone
        }
        return null;
    }

    /** The Uri's own conditions (media type, id), as parameters, ANDed with the caller's selection. */
    private String where(Uri uri, String selection, String[] args, List<String> outArgs) {
        int m = MATCHER.match(uri);
        if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        StringBuilder w = new StringBuilder("media_type=?");
        outArgs.add(String.valueOf(m % 10));
        if (m >= 10) { w.append(" AND _id=?"); outArgs.add(String.valueOf(ContentUris.parseId(uri))); }
        if (selection != null && !selection.isEmpty()) w.append(" AND (").append(selection).append(")");
        if (args != null) outArgs.addAll(Arrays.asList(args));
        return w.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, selectionArgs, args) + " AND is_pending=0"; // pending rows are hidden, as on a phone
        Cursor c = db.query("files", projection, w, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int m = MATCHER.match(uri);
        if (m < 10) return m == VIDEO ? "vnd.android.cursor.dir/video" : "vnd.android.cursor.dir/image";
        String[] row = row(uri);
        return row == null ? null : row[1];
    }

    /** {_data, mime_type} of an item Uri, pending or not; null when there is no such row. */
    private String[] row(Uri uri) {
        List<String> args = new ArrayList<>();
        try (Cursor c = db.query("files", new String[]{"_data", "mime_type"}, where(uri, null, null, args), args.toArray(new String[0]), null, null, null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }

    /** Serves the media file itself; for loadThumbnail the caller's ImageDecoder scales it to the size asked. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] row = MATCHER.match(uri) >= 10 ? row(uri) : null;
        if (row == null) throw new FileNotFoundException("No item at " + uri);
        return ParcelFileDescriptor.open(new File(row[0]), ParcelFileDescriptor.parseMode(mode));
    }

    /** A new item (as MediaStore.Images.Media.insertImage makes): an empty file in Pictures/ or Movies/ and its row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = MATCHER.match(uri);
        if (m != IMAGES && m != VIDEO) throw new IllegalArgumentException("Cannot insert into " + uri);
        String mime = values.containsKey("mime_type") ? values.getAsString("mime_type") : m == IMAGES ? "image/jpeg" : "video/mp4";
        String name = values.containsKey("_display_name") ? values.getAsString("_display_name") : String.valueOf(System.currentTimeMillis());
        for (int i = 0; mimeOf(name) == null && i < MIME.length; i += 2) if (MIME[i + 1].equals(mime)) name += "." + MIME[i];
        File dir = new File(root, m == IMAGES ? "Pictures" : "Movies");
        File f = new File(dir, name);
        for (int i = 1; f.exists(); i++) f = new File(dir, name.replaceFirst("(\\.[^.]*)?$", " (" + i + ")$1"));
        try {
            dir.mkdirs();
            if (!f.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        Integer pending = values.getAsInteger("is_pending");
        long id = db.insert("files", null, rowFor(f, mime, pending == null ? 0 : pending));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Updates the rows (insertImage clears is_pending after the write). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        try (Cursor c = db.query("files", new String[]{"_data"}, w, args.toArray(new String[0]), null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("files", w, args.toArray(new String[0]));
    }

    /**
     * Writes five small real JPEG photos under dir in two albums: DCIM/Camera (three, taken on 4 May 2024)
     * and Pictures/Holiday (two, 11 May 2024), each of its own colour and size. Returns dir.
     */
    public static File samplePhotos(File dir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Object[][] photos = {
            {"DCIM/Camera/IMG_20240504_120000.jpg", 640, 480, new Color(200, 40, 40), "2024-05-04T12:00"},
            {"DCIM/Camera/IMG_20240504_121500.jpg", 480, 640, new Color(40, 160, 60), "2024-05-04T12:15"},
            {"DCIM/Camera/IMG_20240504_123000.jpg", 800, 600, new Color(40, 70, 200), "2024-05-04T12:30"},
            {"Pictures/Holiday/beach.jpg", 1024, 768, new Color(240, 200, 40), "2024-05-11T11:00"},
            {"Pictures/Holiday/sunset.jpg", 320, 240, new Color(230, 120, 30), "2024-05-11T11:45"},
        };
        for (Object[] p : photos) {
            int w = (Integer) p[1], h = (Integer) p[2];
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor((Color) p[3]);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 4, h / 4, w / 2, h / 2); // a shape, so orientation and scaling show
            g.dispose();
            File f = new File(dir, (String) p[0]);
            f.getParentFile().mkdirs();
            if (!ImageIO.write(img, "jpg", f)) throw new IOException("no JPEG writer");
            f.setLastModified(LocalDateTime.parse((String) p[4]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        return dir;
    }
}
