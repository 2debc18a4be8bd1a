/*
 * Saves a downloaded file into the cache directory, writing a temporary copy first and giving it
 * the final name only after the whole body has arrived.
 */
package com.dravivex.util;

import android.content.Context;

import com.dravivex.biztechnews.common.DirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片/安装包下载到 DirUtil.CACHE_PATH.
 */
public class DownloadImageUtil {

	public static boolean isImageAdExist(String fullPath) {
		// Only checks that the path exists; a partial download never carries the final name.
		return new File(fullPath).exists();
	}

	/** 下载url到缓存目录下的fileName; 先写临时文件, 成功后改名. */
	public static boolean writeImageAdFile(String url, Context context, String fileName) {
		File dir = new File(DirUtil.getStoragePath(DirUtil.CACHE_PATH));
		dir.mkdirs();
		File tmp = new File(dir, fileName + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A non-200 reply returns false before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The result is the rename's success, so true means the complete file is in place
			// under fileName.
			return tmp.renameTo(new File(dir, fileName));
		} catch (Exception e) {
			// Removes the partial temporary file after any network or write failure.
			tmp.delete();
			return false;
		}
	}
}
