/*
 * Does the same decode, rotate and cache work as an AsyncTask. doInBackground runs on a worker
 * thread and returns the bitmap, and onPostExecute on the UI thread shows it only if the
 * ImageView's url still matches. The url field carries the requested path from one phase to the
 * other. When the app-level flag is set, the task returns null at once and nothing is displayed.
 */
package sh.android.wifi.async;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.util.ImageUtil;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.view.ThumbnailImageView;

public class LoadLibraryAsyncTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Runtime simple class name, used as the log tag for errors and the null-object message.
	 */
	private final String TAG = getClass().getSimpleName().toString();

	private final ImageView imageView;
	private String url = null;
	private Object obj;
	private float scale;
	private ContentResolver cr;
	private AppBase appbase;

	public LoadLibraryAsyncTask(ImageView imageView, Object obj, ContentResolver cr, float scale, AppBase appbase) {
		this.imageView = imageView;
		this.obj = obj;
		this.cr = cr;
		this.scale = scale;
		this.appbase = appbase;
	}

	/**
	 * Only params[0], the local file path, is read. It must contain a '.' or the substring call
	 * throws, and the catch then returns a null image.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {

		LogUtil.d("LoadLibraryAsyncTask: ", "doInBackground is called");
		Bitmap image = null;
		if (obj != null) {
			try {

				// Returns before url is assigned; onPostExecute then sees a null image and never
				// compares urls.
				if (appbase.getFixSelectImageList()) {
					return null;
				}

				// Example: "b.jpeg" gives ".jpeg", which qualifies for EXIF reading; ".png" leaves
				// exif null, so there is no rotation and the store thumbnail is used.
				String ext = params[0].substring(params[0].lastIndexOf("."));
				ExifInterface exif = null;

				byte[] thum = null;
				if (ext.toLowerCase().equals(".jpg") || ext.toLowerCase().equals(".jpeg")) {
					try {
						exif = new ExifInterface(params[0]);
						thum = exif.getThumbnail();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				/* ExifInterfaceを使用 */
				if (thum != null) {

					// An EXIF thumbnail being present selects a scaled decode of the full file;
					// otherwise the store thumbnail for the Photo id and MIME type is used.
					ImageUtil img = new ImageUtil();
					image = img.getLocalImage(params[0], scale);
				} else {
					image = new StorageAccess().CreateThumbnail(cr, ((Photo) obj).getId(), ((Photo) obj).getMIMEType());

				}
				// Rotation to degrees: 90, 180 or 270 come only from the matching EXIF codes;
				// every other code, or a parse failure, leaves 0.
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
				matrix.postRotate((float) rotate);

				// A bitmap rotated by 90 or 270 swaps its width and height; a null source throws
				// into the catch below.
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

				//デコードしたBitmapデータをキャッシュ
				((Photo) obj).setImageCache(image);
			} catch (Exception e) {
				Log.e(TAG, "doInBackground error" + e);
				e.printStackTrace();
				// Returns whatever was decoded so far, which may be unrotated and not cached, with
				// its url, so onPostExecute can show it.
				url = params[0];
				return image;
			}
		} else {
			LogUtil.d(TAG, "Image is null!");
		}

		// Set here or in the catch above, before the result reaches onPostExecute on the UI
		// thread.
		url = params[0];
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		// A task cancelled while it was decoding discards its bitmap here, so a cancelled load
		// never reaches the view.
		if (isCancelled()) {
			image = null;
		}
		if (image != null) {
			// ImageViewのurlと、非同期処理の画像ログが一致していた場合に、表示する。
			final String viewUrl = ((ThumbnailImageView) imageView).getUrl();
			// The cast requires a ThumbnailImageView; the Photo is marked as previewed only when
			// its bitmap is actually shown.
			if (url.equals(viewUrl)) {
				imageView.setImageBitmap(image);
				((Photo) obj).setPreviewed(true);
			} else {
				LogUtil.d(TAG, " *************** image is null. ***************");
			}
		}
	}

}
