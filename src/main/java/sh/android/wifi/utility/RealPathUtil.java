package sh.android.wifi.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import sh.android.wifi.image_access_helper.util.LogUtil;

/**
 * File paths of Uris that other apps share with this one.
 */
public class RealPathUtil {

    private static final String TAG = "RealPathUtil";

    /**
     * The path of a file:// Uri, or the media store's DATA column for a content:// Uri. Null when
     * there is none: another scheme, a provider without that column, no row or an empty value.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // Providers that do not know the DATA column refuse the query.
            LogUtil.e(TAG, "getFilePath(" + uri + "): " + e);
        }
        return null;
    }
}
