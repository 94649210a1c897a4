/*
 * Rescales bitmaps with a Matrix while keeping their aspect ratio: compress fits the longer side
 * to 500 pixels and writes a JPEG file, and getCompressBmp scales to a requested width and returns
 * the new bitmap.
 */
package android.support.v4.hh_apps.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCompress {

	/**
	 * @param context
	 *            内容
	 * @param fileDir
	 *            文件路径
	 * @param bmpOrg
	 *            原图
	 * @param fileName
	 *            文件名
	 * @param imageQuelity
	 *            质量
	 */
	public static void compress(Context context, File fileDir, Bitmap bmpOrg,
			String fileName, int imageQuelity) throws Exception {

		int width = bmpOrg.getWidth();
		int height = bmpOrg.getHeight();
		int newWidth = 0;
		int newheight = 0;
		// Example: 1000x600 gives hw 1.667, so 500x300; 600x1000 gives 300x500; a square image
		// takes the else branch and becomes 500x500.
		float hw = (float) width / height;
		if (width > height) {
			newWidth = 500;
			newheight = (int) (newWidth / hw);
		} else {
			newheight = 500;
			newWidth = (int) (newheight * hw);
		}
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newheight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
				matrix, true);
		File file = new File(fileDir, fileName);
		FileOutputStream MyFileOutputStream = new FileOutputStream(file);
		resizeBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuelity,
				MyFileOutputStream);
		MyFileOutputStream.close();
	}
	public  static  Bitmap getCompressBmp(Bitmap bmpOrg ,int requestWidth){
		Bitmap result=null;
		if(bmpOrg!=null){
			int width = bmpOrg.getWidth();
			int height = bmpOrg.getHeight();	
			if (width != requestWidth) {
				float hw = (float) width / (float)height;
				int newWidth = requestWidth;
				// Example: 800x600 with requestWidth 400 gives hw 1.333 and a height of 300; the
				// cast truncates any fraction.
				int newheight = (int) (newWidth / hw);
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newheight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				result = Bitmap.createBitmap(bmpOrg, 0, 0, width, height,
						matrix, true);
                // The source is recycled once scaled, so callers must not use bmpOrg afterwards;
                // when the width already matches, the same object comes back unrecycled, and null
                // input returns null.
                if(!bmpOrg.isRecycled()){
                	bmpOrg.recycle();
                }
			}else{
				result=bmpOrg;				
			}		
		}		
		return result;		
	}
}
