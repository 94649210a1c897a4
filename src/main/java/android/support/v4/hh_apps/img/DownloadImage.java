package android.support.v4.hh_apps.img;

import android.content.Context;
import android.os.Environment;
import android.support.v4.hh_apps.net.MD5Utils;
import android.support.v4.hh_apps.net.UrlConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Caches downloaded images as files, one per URL, each named by the MD5 digest of that URL.
 */
public class DownloadImage {
	private File cacheDir;
	public static HashSet<String> uriSet = new HashSet<String>();

	public DownloadImage(Context mContext, int id) {
		cacheDir = mContext.getCacheDir();
	}

	// 是否有SD卡，有就缓存sd卡中；
	public DownloadImage(Context mContext, String dPath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"HHapp2012/");
			if (!cacheDir.exists()) {
				// mkdir creates only the last path level. Its result is only logged, and downloads
				// still target this directory.
				boolean tmp = cacheDir.mkdir();
				System.out.println("mkdir in sdcard result:" + tmp);
			}
		} else {
			cacheDir = mContext.getCacheDir();
		}
	}

	public String download(String url) throws Exception {
		String filename = MD5Utils.toMD5(url);
		File dFile = new File(cacheDir, filename);
		// An existing file is returned as it is, without checking its contents, so a file once
		// fully written serves that URL from then on.
		if (!dFile.exists()) {
            InputStream inStream = UrlConnectionUtil.getRequest(url);
			// Append mode is harmless here because this branch runs only when the file does not
			// exist yet.
			FileOutputStream outStream = new FileOutputStream(dFile, true);
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, len);
				}
			} catch (Exception e) {
				// A failed download leaves no file behind, so the URL is fetched again next time.
				if (inStream != null) inStream.close();
				outStream.close();
				dFile.delete();
				throw e;
			}
			inStream.close();
			outStream.close();
			return dFile.toString();

		} else {
			return dFile.toString();
		}
	}

}
