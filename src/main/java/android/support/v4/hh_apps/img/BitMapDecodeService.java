package android.support.v4.hh_apps.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes a bitmap from two streams over the same data: the first one is only
 * read for the image bounds, the second one is decoded.
 */
public class BitMapDecodeService {

	/**
	 * Both streams must read the same image data. The first is consumed for bounds only. Both
	 * are closed whatever happens, and any exception makes this return null.
	 */
	public Bitmap decodeStream(InputStream is1, InputStream is2, int width) {
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options o =  new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is1, null, o);
			final int REQUIRED_SIZE = width;
			int width_tmp = o.outWidth, hight_tmp = o.outHeight;
			is1.close();
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| hight_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				hight_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 1; 
			bitmap = BitmapFactory.decodeStream(is2, null, o2);
			is2.close();
			
		} catch (Exception e) {
			bitmap = null;
		} finally {
			try {
				is1.close();
				is2.close();
			} catch (Exception e) {
			}
		}

		return bitmap;
	}
}
