package sh.android.wifi.async;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.widget.ImageView;

import sh.android.wifi.AppBase;

/**
 * The square-view thumbnail loader, called like LoadLibraryAsync. The work is
 * LoadLibraryAsyncTaskSquare's: decode, trim, rotate, crop to a centred square, cache on the Photo,
 * and, if the ImageView still shows the same uri, show it and mark the Photo previewed (taps are
 * refused until then).
 */
public class LoadLibrarySquareAsync {

    private final LoadLibraryAsyncTaskSquare task;

    public LoadLibrarySquareAsync(ImageView imageView, Object obj, ContentResolver cr, float scale, AppBase appbase) {
        task = new LoadLibraryAsyncTaskSquare(imageView, obj, cr, scale, appbase);
    }

    /**
     * Starts the load of uri, the path the ImageView was given with setUrl (the same String).
     * Loads run side by side on the pool, as LoadLibraryAsync's do. One call per instance.
     */
    public void loadLibrarySquareAsync(String uri) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }
}
