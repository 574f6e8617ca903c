/*
 * Loads one photo thumbnail on a pooled background thread, rotates it to match its EXIF
 * orientation and caches it on the Photo. It then posts to the main thread, which shows the result
 * in the ImageView only if the view still carries the same uri. The background step writes the url
 * and image fields, and the posted main-thread step reads them. The posted step checks whether the
 * single-thread executor has been shut down before showing the bitmap, and shuts it down when it
 * finishes.
 */
package sh.android.wifi.async;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.util.ImageUtil;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.view.ThumbnailImageView;

public class LoadLibraryAsync {

    /**
     * Runtime simple class name, used as the log tag for the error and "Image is null!" messages.
     */
    private final String TAG = getClass().getSimpleName();

    private final ImageView imageView;
    /**
     * Set to the requested uri just before the post, so the main-thread step compares the view's
     * current url against what was actually decoded.
     */
    private String url = null;
    /**
     * Cast to Photo wherever it is used, so a non-null value must be a Photo; null skips decoding
     * entirely and posts a null image.
     */
    private Object obj;
    /**
     * Package-private and shared between threads: written by the background runnable, then read
     * and possibly cleared by the posted main-thread runnable.
     */
    Bitmap image = null;
    private float scale;
    private AppBase appbase;
    private ContentResolver cr;

    public LoadLibraryAsync(ImageView imageView, Object obj, ContentResolver cr, float scale, AppBase appbase) {
        this.imageView = imageView;
        this.obj = obj;
        this.cr = cr;
        this.scale = scale;
        this.appbase = appbase;
    }

    /**
     * Bound to the main looper so the posted step runs on the UI thread, where ImageView may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool creates threads on demand, so overlapping calls decode in parallel instead of
     * queueing.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    /**
     * No task is ever submitted here; only its shutdown state is read and set by the posted step.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * The uri must contain a '.', since lastIndexOf returns -1 otherwise and substring(-1) throws;
     * that exception is caught below and a null image is posted.
     */
    public void loadLibraryAsync(final String uri) {

        executor.execute(new Runnable() {

            @Override
            public void run() {
                LogUtil.d("LoadLibraryAsyncTask: ", "doInBackground is called");
                Bitmap bitmap = null;
                if (obj != null) {
                    try {

                        // Clears the shared field, but decoding still continues and the field is
                        // set again after the try block.
                        if (appbase.getFixSelectImageList()) {
                            image = null;
                        }

                        // Example: "/dcim/a.JPG" yields ".JPG", which lowercases to ".jpg" and
                        // enables the EXIF path; any other extension leaves exif and thum null.
                        String ext = uri.substring(uri.lastIndexOf("."));
                        ExifInterface exif = null;

                        byte[] thum = null;
                        if (ext.toLowerCase().equals(".jpg") || ext.toLowerCase().equals(".jpeg")) {
                            try {
                                // If opening the file throws IOException, exif stays null, so the
                                // code falls back to the store thumbnail and applies no rotation.
                                exif = new ExifInterface(uri);
                                thum = exif.getThumbnail();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        /* ExifInterfaceを使用 */
                        if (thum != null) {

                            // An embedded EXIF thumbnail only decides the source: when one is
                            // present, the full file is decoded at the given scale; otherwise a
                            // store thumbnail is built from the Photo id and MIME type.
                            ImageUtil img = new ImageUtil();
                            bitmap = img.getLocalImage(uri, scale);
                        } else {
                            bitmap = new StorageAccess().CreateThumbnail(cr, ((Photo) obj).getId(), ((Photo) obj).getMIMEType());

                        }
                        // Only the three pure-rotation orientations map to degrees; normal,
                        // mirrored and transposed codes keep 0, and a non-numeric tag throws
                        // NumberFormatException, which is caught and also keeps 0.
                        int rotate = 0;
                        if (exif != null) {
                            try {
                                String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                                if (!TextUtils.isEmpty(orientation)) {
                                    int exifRotate = Integer.parseInt(orientation);
                                    switch (exifRotate) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            rotate = 90;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            rotate = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            rotate = 270;
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);

                        // With rotate 0 this copies the bitmap unchanged; with 90, a 4000x3000
                        // bitmap becomes 3000x4000. A null bitmap throws here and is handled by
                        // the outer catch.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        //デコードしたBitmapデータをキャッシュ
                        ((Photo) obj).setImageCache(bitmap);
                    } catch (final Exception e) {
                        // After a failure, the bitmap decoded so far, which may be unrotated and
                        // uncached, still reaches the view through the assignments below.
                        Log.e(TAG, "doInBackground error" + e);
                        e.printStackTrace();
                        image = bitmap;
                    }
                } else {
                    LogUtil.d(TAG, "Image is null!");
                }

                // Runs whether decoding succeeded or failed, so the posted step always sees this
                // call's uri.
                url = uri;
                image = bitmap;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        /* シャットダウンされていたらnullにする。 */
                        if (executorService.isShutdown()) {
                            image = null;
                        }
                        if (image != null) {
                            // ImageViewのurlと、非同期処理の画像ログが一致していた場合に、表示する。
                            final String viewUrl = ((ThumbnailImageView) imageView).getUrl();
                            // The cast requires the view to be a ThumbnailImageView. A view
                            // reassigned to another uri during decoding keeps its current bitmap.
                            if (url.equals(viewUrl)) {
                                imageView.setImageBitmap(image);
                                ((Photo) obj).setPreviewed(true);
                            } else {
                                LogUtil.d(TAG, " *************** image is null. ***************");
                            }
                        }
                        // Runs after every posted step, including when nothing was shown.
                        executorService.shutdown();
                    }
                });
            }
        });
    }

}
