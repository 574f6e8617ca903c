/*
 * Lists media from the device MediaStore: images always, and videos whose path matches a
 * resource-defined pattern when requested. Each cursor row becomes a Photo holding the file path
 * as its single thumbnail URL, the MIME type, the file's modification time and, for videos, the
 * duration. The list is then sorted newest file first. Other helpers build MediaStore mini
 * thumbnails, classify MIME strings as video by suffix, and read a duration through MediaPlayer.
 * Most of these methods use ctx, so the instance must be built with a Context.
 */
package sh.android.wifi.image_access_helper.storage_access;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sh.android.wifi.R;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;
import sh.android.wifi.image_access_helper.util.LogUtil;

public class StorageAccess {
    /**
     * getClass().toString() yields "class " plus the full class name, which serves as the log tag.
     */
    private final String TAG = getClass().toString();

    private Context ctx;
    private ContentResolver cr;
    /**
     * Matched as plain suffixes of a MIME string, so "video/mp4" counts as video through "mp4".
     */
    private static final String[] VIDEO_EXTENTION ={"mpg","wmv","mov","mp4","mts","m2ts","3gp","webm","mkv"};

    /**
     * Leaves ctx null; getStorageImageList, CheckMIMEType and getVideoDuration then fail with a
     * NullPointerException.
     */
    public StorageAccess() {
    }

    public StorageAccess(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * 画像一覧取得
     * @param isExtVideo ビデオ取得する場合（true）、ビデオ非取得する場合（false）
     */
    public ArrayList<Photo> getStorageImageList(boolean isExtVideo) throws Exception {
        LogUtil.d(TAG, "getStorageImageList start!!");
        ArrayList<Photo> imageList = new ArrayList<Photo>();
        Cursor cursor_image = null;
        Cursor cursor_video = null;
        try {
            // Each call overwrites the shared cr field; CreateThumbnail takes its resolver as a
            // parameter instead.
            cr = ctx.getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String order = MediaStore.Images.Media._ID + " desc";
            // A null projection returns every column, which inputImages needs for DISPLAY_NAME,
            // DATA, MIME_TYPE, _ID and, on video rows, DURATION.
            cursor_image = cr.query(uri, null, null, null, order);
            if (isExtVideo) {
                // 動画フォルダをクエリ処理
                String oId = MediaStore.Video.Media._ID + " desc";
                // No selectionArgs are passed, so the resource string must itself be a quoted SQL
                // literal, including any % wildcard.
                String selection = MediaStore.Video.Media.DATA+" LIKE "+ctx.getResources().getString(R.string.root_path);
                Uri uri_v = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                cursor_video = cr.query(uri_v, null, selection, null, oId);
                // MergeCursor yields all image rows, then all video rows; inputImages closes it,
                // which closes both underlying cursors.
                MergeCursor cursor_mix = new MergeCursor(new Cursor[]{cursor_image, cursor_video});
                imageList.addAll(inputImages(cursor_mix));
            } else {
                //画像リストにセット
                imageList.addAll(inputImages(cursor_image));
            }
            // Replaces the _ID order with newest fileDate first; Collections.sort is stable, so
            // equal dates keep the query order.
            Collections.sort(imageList,new LibraryImageComparator());

        } catch (Exception e) {
            LogUtil.e(TAG, "inputImages error!! " + e);
            e.printStackTrace();
            // Any failure reaches the caller as a new Exception with the original as its cause.
            throw new Exception(e);
        }
        LogUtil.d(TAG, "getStorageImageList end !!");
        return imageList;

    }

    /**
     * 画像をCursorからListにセット
     * @param cursor 画像リスト
     */
    private ArrayList<Photo> inputImages(Cursor cursor) throws Exception {
        LogUtil.d(TAG, "inputImages start!!");
        ArrayList<Photo> images = new ArrayList<Photo>();
        try {
            // An empty cursor skips the loop and yields an empty list; a null cursor throws here
            // and is rethrown wrapped.
            if(cursor.moveToFirst()) {
                do {
                    // Looked up for each row: in a merged cursor the video rows have their own
                    // column layout.
                    int columnTitle = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int columnPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int columnMIME = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                    Photo p = new Photo();
                    p.setFileName(cursor.getString(columnTitle));
                    String data = cursor.getString(columnPath);
                    PhotoData[] thumbnails = new PhotoData[1];
                    PhotoData thumbnail = new PhotoData();
                    thumbnail.setUrl(data);
                    thumbnails[0] = thumbnail;
                    p.setThumbnails(thumbnails);
                    // Unlike the other lookups, which give -1 for a missing column, this throws
                    // when _ID is absent.
                    p.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                    // File.lastModified returns 0 for a missing or unreadable file, so such
                    // entries sort to the end of the list.
                    p.setFileDate(new File(data).lastModified());
                    p.setMIMEType(cursor.getString(columnMIME));

                    // DURATION is read as a string and parsed to int; a null value becomes 0.
                    if (isVideoMIMEType(p.getMIMEType())) {
                        String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                        p.setDuration(duration != null ? Integer.parseInt(duration) : 0);
                    }
                    // Enabled depends on the file path's extension checked against the mime_array
                    // resource, not on the MIME_TYPE column.
                    if (CheckMIMEType(data)) {
                        p.setEnabled(true);
                    } else {
                        p.setEnabled(false);
                    }

                    images.add(p);

                    LogUtil.d(TAG, "getImageList()  :  "+cursor.getString(1));

                } while(cursor.moveToNext());
            }
            //画像途中でこけた時の対応
        } catch (Exception e) {
            LogUtil.e(TAG, "inputImages error!! " + e);
            e.printStackTrace();
            throw new Exception(e);

        } finally {
            // The passed cursor is always closed here, so the caller must not use it afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "inputImages end!!");

        return images;
    }

    /**
     * MIMEチェック
     * @param path ファイルパス
     */
    public boolean CheckMIMEType(String path) throws Exception {
        // Lowercases the path and returns true on the first resource entry it ends with; if the
        // array holds "jpg", "/DCIM/IMG_1.JPG" matches.
        LogUtil.d(TAG, "CheckMIMEType start !!");
        String tempPath = "";
        try {
            String[] mimetypes = ctx.getResources().getStringArray(R.array.mime_array);
            tempPath = path.toLowerCase();
            for (String type : mimetypes) {
                if (tempPath.endsWith(type)) {
                    LogUtil.d(TAG, "CheckMIMEType OK !! : " + tempPath);
                    LogUtil.d(TAG, "CheckMIMEType end !!");
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "CreateThumbnail error!! " + e);
            e.printStackTrace();
            // A null path throws at toLowerCase and is rethrown wrapped.
            throw new Exception(e);
        }
        LogUtil.d(TAG, "CheckMIMEType NG !! : " + tempPath);
        LogUtil.d(TAG, "CheckMIMEType end !!");
        return false;
    }

    /**
     * サムネイル生成
     * @param cr ContentResolver
     * @param id  画像ID
     * @param mimeType MIMEタイプ（動画か画像かの判定に使用）
     */
    public Bitmap CreateThumbnail(ContentResolver cr, long id, String mimeType) throws Exception {
        // With a null resolver nothing is queried and null is returned.
        LogUtil.d(TAG, "CreateThumbnail start !!");
        Bitmap bitmap = null;
        try {
            if (cr != null) {
                // Video and image thumbnails live in separate MediaStore tables, so id must be the
                // _ID from the table that mimeType points to.
                if (isVideoMIMEType(mimeType)) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
                            MediaStore.Video.Thumbnails.MINI_KIND, null);
                } else {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
            }
        //サムネイル生成失敗時の対応
        } catch (Exception e) {
            LogUtil.e(TAG, "CreateThumbnail error!! " + e);
            e.printStackTrace();
            throw new Exception(e);
        }
        LogUtil.d(TAG, "CreateThumbnail end !!");
        return bitmap;
    }

    /**
     * VIDEOタイプ判断
     * @param s ファイル拡張子
     */
    public boolean isVideoMIMEType(String s) {
        // A null string is never video; "video/mp4" returns true, "image/jpeg" false.
        for (String str : VIDEO_EXTENTION) {
            if (s != null && s.endsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * MediaPlayerを使ってファイルの再生時間を調べる
     */
    public int getVideoDuration(String path) {
        // The player is released right after reading the duration; a result of -1 (no duration
        // available) is reported as 0.
        MediaPlayer mp = MediaPlayer.create(ctx, Uri.parse(path));
        int duration = mp.getDuration();
        mp.release();
        if (duration == -1) {
            duration = 0;
        }
        return duration;
    }

    /**
     * 画像ソート
     */
    public static class LibraryImageComparator<T> implements Comparator<T>, Serializable {

        static final long serialVersionUID = 1L;

        public int compare(Object o1, Object o2) {
            Photo data1 = (Photo)o1;
            Photo data2 = (Photo)o2;
            long compVal1 = data1.getFileDate();
            long compVal2 = data2.getFileDate();

            if (compVal1 == compVal2) {
                return 0;
            } else if (compVal1 < compVal2) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
