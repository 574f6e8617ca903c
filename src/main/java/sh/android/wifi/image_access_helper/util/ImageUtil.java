/*
 * Loads images as reduced-size Bitmaps, either from a local file path or from a URL fetched
 * through HTTPClient. Each scaled loader first decodes only the image bounds and passes the width
 * and height to decScale to get a subsampling factor. It then decodes again with that inSampleSize
 * in RGB_565 to cut memory. For local files the embedded EXIF thumbnail is used when present, and
 * the full file is decoded only when no thumbnail can be read; a failed fetch or decode yields
 * null.
 */
package sh.android.wifi.image_access_helper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sh.android.wifi.image_access_helper.network.HTTPClient;

public class ImageUtil {

	private final String TAG = getClass().getSimpleName().toString();

	/**
	 * 以縮圖的方式取得本機圖片
	 */
	public Bitmap getLocalImage(String url, float scale) {

		   String extension = url.substring(url.lastIndexOf("."));
		   Bitmap bit = null;

		   byte[] thumb = null;
		   ExifInterface exif = null;
		   try {
			   // Reading EXIF can throw IOException; that case is handled like a file without a
			   // thumbnail, so the full file is decoded instead.
			   exif = new ExifInterface(url);
			   thumb = exif.getThumbnail();
		   } catch (IOException e) {
			   e.printStackTrace();
			   thumb = null;
		   }
		   if(thumb != null){
			   List<Integer> scale_list;
			   final BitmapFactory.Options options = new BitmapFactory.Options();

			   //1.若缩略图尺寸比定义大小小，直接显示
			   //2.若缩略图尺寸比定义大小大，按最大比例压缩后显示出来
			   options.inJustDecodeBounds = true;
			   // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			   // allocates no pixels; its return value is ignored.
			   BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options);

			   final BitmapFactory.Options options2 = new BitmapFactory.Options();//products a bitmap of apropriate size
			   options2.inJustDecodeBounds = false;
			   scale_list = decScale(options.outWidth, options.outHeight,scale);
			   // decScale always returns two equal factors, so either branch picks the same
			   // inSampleSize.
			   if (scale_list.get(0)<=scale_list.get(1)) {
				   options2.inSampleSize = scale_list.get(1);
			   }else {
				   options2.inSampleSize = scale_list.get(0);
			   }
			   // RGB_565 stores two bytes per pixel and has no alpha, half the memory of
			   // ARGB_8888.
			   options2.inPreferredConfig = Bitmap.Config.RGB_565;
			   bit = BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options2);
			   if(bit == null) return null;
		   }else {
				 List<Integer> scale_list ;

				 final BitmapFactory.Options options = new BitmapFactory.Options();
				 //1.若圖片尺寸比定義大小小，直接顯示
				 //2.若圖片尺寸比定義大小大，按最大比例壓縮後顯示出來
				 options.inJustDecodeBounds = true;
				 BitmapFactory.decodeFile(url, options);

				 final BitmapFactory.Options options2 = new BitmapFactory.Options();//products a bitmap of apropriate size
				 options2.inJustDecodeBounds = false;
				 scale_list = decScale(options.outWidth, options.outHeight, scale);

				 if (scale_list.get(0) <= scale_list.get(1)) {
					 options2.inSampleSize = scale_list.get(1);
				 } else {
					 options2.inSampleSize = scale_list.get(0);
				 }
				 options2.inPreferredConfig = Bitmap.Config.RGB_565;
				 bit = BitmapFactory.decodeFile(url, options2);
				 if(bit == null) return null;
		}

		return bit;

	}

	/**
	 * 取得網路圖片
	 */
	public Bitmap getImage(String url){
		byte[] imageByte = null;
		Bitmap bitmap = null;
		HTTPClient httpClient = new HTTPClient();
		imageByte =httpClient.getByteArrayFromURL(url);

		if (imageByte != null) {
			// Decoded at full size; the result is null if BitmapFactory cannot read the bytes as
			// an image.
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
		} else {
			return null;
		}

		return bitmap;
	}//getImage

	public Bitmap getImage(String url, float scale){

		byte[] imageByte = null;
		Bitmap bitmap = null;
		HTTPClient httpClient = new HTTPClient();
		imageByte = httpClient.getByteArrayFromURL(url);

		if (imageByte != null) {

			List<Integer> scale_list ;
			final BitmapFactory.Options options = new BitmapFactory.Options();

			//1.若圖片尺寸比定義大小小，直接顯示
			//2.若圖片尺寸比定義大小大，按最大比例壓縮後顯示出來
			options.inJustDecodeBounds = true;
			// Both decode passes read the same downloaded array, so the URL is fetched only once.
			BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);

			final BitmapFactory.Options options2 = new BitmapFactory.Options();//products a bitmap of apropriate size
			options2.inJustDecodeBounds = false;
			scale_list = decScale(options.outWidth, options.outHeight, scale);
			if (scale_list.get(0) <= scale_list.get(1)) {
				options2.inSampleSize = scale_list.get(1);
			} else {
				options2.inSampleSize = scale_list.get(0);
			}
			options2.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options2);
			if (bitmap == null) return null;
		} else {
			return null;
		}

		return bitmap;
	}//getImage

	/**
	 * Computes one subsampling factor from the image size and a target width of 100 × scale
	 * pixels, and returns it twice as [width factor, height factor]. The larger axis ratio is
	 * truncated to an int. The factor stays 1 when neither axis exceeds the target, or when a
	 * bound is -1 because it couldn't be read. Example: 1000×600 with scale 2.0 gives a target of
	 * 200 and ratios 5.0 and 3.0, so the result is [5, 5].
	 */
	private List<Integer> decScale(int opt_w, int opt_h,float scale) {
		int sc_w = 1 ,sc_h = 1,LWidth = (int) (100 * scale); ;

		if (opt_w != -1 && opt_h != -1){

			double xx = (double)opt_w/(double)LWidth;
			double yy = (double)opt_h/(double)LWidth;

				 if (xx>1&&yy<=1) {
					 sc_w = (int) xx;
					 sc_h = sc_w;
				}else if (xx<=1&&yy>1) {
					 sc_h = (int) yy;
					 sc_w = sc_h;

				}else if (xx>1&&yy>1) {
				if (xx>yy) {
					sc_w = (int) xx;
					sc_h = sc_w;
				}else {
					sc_h = (int) yy;
					sc_w = sc_h;
				}
			 }else {
				 sc_w = 1;
				 sc_h = 1;
			}
		 }

		List<Integer> scale_list = new ArrayList<Integer>();
		scale_list.add(sc_w);
		scale_list.add(sc_h);

		return scale_list;
	}

}
