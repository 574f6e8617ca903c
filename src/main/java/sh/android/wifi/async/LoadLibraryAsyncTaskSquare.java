/*
 * Decodes a photo thumbnail off the UI thread and shapes it into a square. It trims borders in
 * bands chosen by the EXIF aspect ratio, rotates by EXIF orientation, then center-crops to the
 * short side when short/long exceeds 0.4. The result is cached on the Photo and returned.
 * onPostExecute shows it only if the view's url still matches, switching to FIT_CENTER for
 * elongated images that were left uncropped.
 */
package sh.android.wifi.async;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.util.ImageUtilSquare;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.view.ThumbnailImageView;

public class LoadLibraryAsyncTaskSquare extends AsyncTask<String, Void, Bitmap> {
	private final String TAG = getClass().getSimpleName().toString();

	private final ImageView imageView;
	private Object obj;
	private float scale;
	private ContentResolver cr;
	private String url = null;
	private AppBase appbase;

	public LoadLibraryAsyncTaskSquare(ImageView imageView, Object obj, ContentResolver cr, float scale, AppBase appbase) {

		this.imageView = imageView;
		this.obj = obj;
		this.cr = cr;
		this.scale = scale;
		this.appbase = appbase;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		LogUtil.d("LoadLibraryAsyncTask: ", "doInBackground is called");
		Bitmap image = null;

		if (obj != null) {
			try {
				if (appbase.getFixSelectImageList()) {
					// Returns null without setting url, so onPostExecute displays nothing.
					LogUtil.d("LoadLibraryAsyncTask: ", "isCancelled !! : " + params[0]);
					return null;
				}
				String ext = params[0].substring(params[0].lastIndexOf("."));
				byte[] thum = null;
				ExifInterface exif = null;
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
					// Reached only when exif is non-null, because a thumbnail can only come from a
					// successfully opened ExifInterface.
					ImageUtilSquare img = new ImageUtilSquare();
					image = img.getLocalImage(params[0], scale);
					//画像の幅と高さを取得
					int width_exif = 0;
					int height_exif = 0;
					int width;
					int height;
					if (exif != null) {
						// A missing width or length tag reads as 0.
						width_exif = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
						height_exif = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
						width = width_exif;
						height = height_exif;
					} else {
						width = image.getWidth();
						height = image.getHeight();

					}

					float rate;

					// rate is short side over long side. Example: 3000x4000 gives 0.75 and an 8 px
					// trim; 1080x1920 gives 0.5625 and a 12 px trim; a square, or a ratio at or
					// below 0.4, is left untrimmed. If both tags are 0, rate is NaN, every
					// comparison fails and nothing is trimmed.
					int min = Math.min(width, height);
					int max = Math.max(width, height);

					rate = (float) min / (float) max;
					if (rate > 0 && rate > 0.4 && rate < 0.58) {
						// Trims 15 px from each edge. A bitmap 30 px or smaller in either
						// dimension makes the size non-positive, and createBitmap throws into the
						// catch, which returns the untrimmed decode.
						image = Bitmap.createBitmap(image, 15, 15, image.getWidth() - 30, image.getHeight() - 30);
					} else if (rate >= 0.58 && rate < 0.75) {
						image = Bitmap.createBitmap(image, 12, 12, image.getWidth() - 24, image.getHeight() - 24);
					} else if (rate >= 0.75 && rate < 0.90) {
						image = Bitmap.createBitmap(image, 8, 8, image.getWidth() - 16, image.getHeight() - 16);
					}

				} else {
					// Store thumbnails get no border trim, only rotation and the square crop
					// below.
					image = new StorageAccess().CreateThumbnail(cr, ((Photo) obj).getId(), ((Photo) obj).getMIMEType());
				}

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

				// Rotation is applied before measuring, so the square crop works on the image as
				// it will be displayed.
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

				int bitmapWidth = image.getWidth();
				int bitmapHeight = image.getHeight();

				// bitmapSize and bitmapHeightNew both equal the shorter side, and the larger
				// offset is half the excess. Example: 4000x3000 gives size 3000, xNew 500, yNew 0,
				// a centered 3000x3000 crop.
				int bitmapSize = bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth;

				int bitmapHeightNew = bitmapHeight > bitmapWidth ? bitmapHeight - (bitmapHeight - bitmapWidth) : bitmapHeight;

				int xNew = (bitmapWidth - bitmapHeight) / 2 < 0 ? 0 : (bitmapWidth - bitmapHeight) / 2;
				int yNew = (bitmapHeight - bitmapWidth) / 2 < 0 ? 0 : (bitmapHeight - bitmapWidth) / 2;
				
				int shortSide = (image.getHeight() > image.getWidth()) ? image.getWidth() : image.getHeight(); 
				int longSide = (image.getHeight() > image.getWidth()) ? image.getHeight() : image.getWidth(); 	
				float ratio =(float) shortSide / (float) longSide;

				// Strips more elongated than 0.4, such as 1000x3000 (0.333), keep their full shape
				// here.
				if (ratio > 0.4) {
					image = Bitmap.createBitmap(image, xNew, yNew, bitmapSize, bitmapHeightNew);
				}

				//デコードしたBitmapデータをキャッシュ
				((Photo) obj).setImageCache(image);
			} catch (Exception e) {
				// Returns whatever bitmap exists at the point of failure, untrimmed or unrotated
				// and not cached, together with its url.
				LogUtil.d("LoadLibraryAsyncTask: ", "CreateThumbnail error" + e);
				e.printStackTrace();
				url = params[0];
				return image;
			}
		} else {
			LogUtil.d(TAG, "Image is null!");
		}
		// Assigned on the worker thread before the result is delivered to onPostExecute.
		url = params[0];
		return image;
	}

	@Override
	protected void onPostExecute(Bitmap image) {

		LogUtil.d(TAG, "onPostExecute is called");
		// A cancelled task discards its bitmap, so nothing is shown.
		if (isCancelled()) {
			image = null;
		}
		if (image != null) {
			// ImageViewのurlと、非同期処理の画像ログが一致していた場合に、表示する。
			final String viewUrl = ((ThumbnailImageView) imageView).getUrl();
			LogUtil.d(TAG, " @@@@@@@@@@@@@@@ setImageBitmap = " + url + " @@@@@@@@@@@@@@@@");
			LogUtil.d(TAG, " @@@@@@@@@@@@@@@ image uri = " + viewUrl + " @@@@@@@@@@@@@@@@");
			LogUtil.d(TAG, " @@@@@@@@@@@@@@@ set image object = " + image + " @@@@@@@@@@@@@@@@");
			if (url.equals(viewUrl)) {
				// Uses the same 0.4 threshold as the crop, so FIT_CENTER applies exactly to the
				// elongated bitmaps left uncropped. Square bitmaps match neither branch, and
				// otherwise the view's scale type is left as it was.
				int shortSide = (image.getHeight() > image.getWidth()) ? image.getWidth() : image.getHeight(); 
				int longSide = (image.getHeight() > image.getWidth()) ? image.getHeight() : image.getWidth(); 	
				float ratio =(float) shortSide / (float) longSide;
				if(image.getHeight() > image.getWidth()){
					if(ratio < 0.4){
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}else if(image.getWidth() > image.getHeight()){
					if(ratio < 0.4){
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}

				// The Photo is marked as previewed only when its bitmap is actually set on the
				// matching view.
				imageView.setImageBitmap(image);
				((Photo) obj).setPreviewed(true);
			} else {
				LogUtil.d(TAG, " *************** image is null. ***************");
			}
		}
	}

}
