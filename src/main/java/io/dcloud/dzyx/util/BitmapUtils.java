package io.dcloud.dzyx.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * Decodes the file scaled down by a power of two so it is not much larger than the screen.
	 * Returns null if the file cannot be decoded.
	 */
	public static Bitmap loadSampledBitmap(String path, Activity activity) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int reqWidth = metrics.widthPixels;
		int reqHeight = metrics.heightPixels;
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

}
