/*
 * Produces memory-saving Bitmaps from a local path or a downloaded URL, shrinking each to about a
 * target width derived from a scale factor. The scaled loaders run in two passes: a bounds-only
 * decode feeds width and height into decScale, and its factor becomes inSampleSize for a second,
 * RGB_565 decode. Local loading reads the EXIF-embedded thumbnail first and decodes the whole file
 * only when none is available. Network loading gets raw bytes from HTTPClient.getByteArrayFromURL
 * and returns null when no bytes come back or decoding fails.
 */
package sh.android.wifi.image_access_helper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sh.android.wifi.image_access_helper.network.HTTPClient;

public class ImageUtilSquare {
	
	private final String TAG = getClass().getSimpleName().toString();
	
	/**
	 * 以縮圖的方式取得本機圖片  
	 */
	public Bitmap getLocalImage(String url, float scale){
		
		   String extension = url.substring(url.lastIndexOf("."));
		   Bitmap bit = null;
		   List<Integer> scale_list ;
		   
		   byte[] thumb = null;
		   ExifInterface exif = null;
		   
		   try {
			   // An IOException while reading EXIF is caught and leaves thumb null, which sends
			   // control to the full-file branch.
			   exif = new ExifInterface(url);
			   thumb = exif.getThumbnail();
		   } catch (IOException e) {
			   e.printStackTrace();
			   thumb = null;
		   }
		   if(thumb != null){
			   
			   final BitmapFactory.Options options = new BitmapFactory.Options();
			   
			   //1.若缩略图尺寸比定义大小小，直接显示
			   //2.若缩略图尺寸比定义大小大，按最大比例压缩后显示出来
			   options.inJustDecodeBounds = true;
			   // Bounds-only pass: the returned Bitmap is discarded and only options.outWidth and
			   // options.outHeight are used.
			   BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options);
			   
			   final BitmapFactory.Options options2 = new BitmapFactory.Options();//products a bitmap of apropriate size
			   options2.inJustDecodeBounds = false;
			   scale_list = decScale(options.outWidth, options.outHeight,scale);
			   // Both list entries are always equal, so the comparison selects the same value
			   // either way.
			   if (scale_list.get(0)<=scale_list.get(1)) {
				   options2.inSampleSize = scale_list.get(1);
			   }else {
				   options2.inSampleSize = scale_list.get(0);
			   }
			   // Two bytes per pixel and no transparency, trading colour depth for half the memory
			   // of ARGB_8888.
			   options2.inPreferredConfig = Bitmap.Config.RGB_565;
			   bit = BitmapFactory.decodeByteArray(thumb, 0, thumb.length, options2);
			   if(bit == null) return null;
		   }else {
					 final BitmapFactory.Options options = new BitmapFactory.Options();
					 
					 //1.若圖片尺寸比定義大小小，直接顯示
					 //2.若圖片尺寸比定義大小大，按最大比例壓縮後顯示出來
					 options.inJustDecodeBounds = true;
					 // Reads just the file's dimensions; if the file can't be decoded, outWidth
					 // and outHeight are -1 and decScale keeps a factor of 1.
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
			// No subsampling here, so the Bitmap is as large as the downloaded image.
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
			// The same byte array serves both decode passes, avoiding a second download.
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
	 * Returns [factor, factor], where factor is the larger of width/target and height/target
	 * truncated to an int, with target = (int)(100 × scale). If neither ratio exceeds 1 or the
	 * bounds are -1, the factor is 1. Example: 150×400 with scale 1.5 gives a target of 150 and
	 * ratios 1.0 and about 2.67; only the height ratio exceeds 1, so the result is [2, 2].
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
