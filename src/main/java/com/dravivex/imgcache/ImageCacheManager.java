/*
 * Serves bitmaps by URL from a memory LRU, then from files in a cache directory, and otherwise
 * starts a download on a three-thread pool. Concurrent requests for one URL share a single
 * download: mPending collects their callbacks, and the main-thread handler delivers the result to
 * all of them and clears the entry. The keep flag decides whether disk and fetched bitmaps enter
 * the memory cache.
 */
package com.dravivex.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存: memory, then files under getCacheDir()/imgcache, then a background HTTP load whose
 * result is handed to the callbacks on the main thread. Call it from the main thread.
 */
public class ImageCacheManager {

	private final File mDir;
	/**
	 * Capacity in bytes: sizeOf counts each bitmap's pixel bytes, so a 100x100 ARGB_8888 image
	 * uses 40000 of maxMemory/8.
	 */
	private final LruCache<String, Bitmap> mMemory;
	/**
	 * Not synchronized; load and the posted delivery both touch it, which is why every call must
	 * stay on the main thread.
	 */
	private final HashMap<String, List<ImageCacheCallback>> mPending = new HashMap<String, List<ImageCacheCallback>>();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageCacheManager(Context context) {
		mDir = new File(context.getCacheDir(), "imgcache");
		mMemory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** 返回已缓存的图片(可能为null); 未缓存时后台加载并回调. */
	public Bitmap get(String url, ImageCacheCallback cb) {
		return load(url, cb, true);
	}

	/** 大图未缓存时返回已缓存的小图 placeholderUrl (不下载小图). */
	public Bitmap get(String url, String placeholderUrl, ImageCacheCallback cb) {
		Bitmap b = load(url, cb, true);
		// When the main image is not cached, the placeholder is looked up in memory and on disk
		// only, independent of the download just started for url.
		return b != null || placeholderUrl == null ? b : getCached(placeholderUrl, true);
	}

	/** toDiskOnly: 离线预取, 只存到磁盘, 不占内存缓存. */
	public Bitmap get(boolean toDiskOnly, String url, ImageCacheCallback cb) {
		// Prefetch: keep is false, so only a memory hit is returned and the disk copy is not
		// decoded. The fetched bitmap is not put in memory, though callbacks still receive it.
		return load(url, cb, !toDiskOnly);
	}

	private File file(String url) {
		// e.g. "abc" has hashCode 96354, hex 17862, and length 3, giving the file name 17862_3.
		return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	private Bitmap getCached(String url, boolean keep) {
		Bitmap b = mMemory.get(url);
		// With keep false the disk is skipped entirely; a decoded file is promoted into memory.
		if (b == null && keep) {
			File f = file(url);
			if (f.exists()) {
				b = BitmapFactory.decodeFile(f.getPath());
				if (b != null) {
					mMemory.put(url, b);
				}
			}
		}
		return b;
	}

	private Bitmap load(final String url, ImageCacheCallback cb, final boolean keep) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap b = getCached(url, keep);
		if (b != null) {
			return b;
		}
		// A URL already being fetched only gains another callback; null callbacks are allowed and
		// skipped on delivery.
		List<ImageCacheCallback> list = mPending.get(url);
		if (list != null) {
			list.add(cb);
			return null;
		}
		list = new ArrayList<ImageCacheCallback>();
		list.add(cb);
		mPending.put(url, list);
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = fetch(url);
				mHandler.post(new Runnable() {
					public void run() {
						// Removing the entry first means a failed fetch leaves nothing pending, so
						// the next call for this URL starts a new download; on failure the waiting
						// callbacks are not called. The keep value that started the fetch applies
						// to every waiting caller.
						List<ImageCacheCallback> cbs = mPending.remove(url);
						if (bmp == null) {
							return;
						}
						if (keep) {
							mMemory.put(url, bmp);
						}
						for (ImageCacheCallback c : cbs) {
							if (c != null) {
								c.refresh(url, bmp);
							}
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap fetch(String url) {
		File f = file(url);
		try {
			// An existing file skips the network and is decoded directly.
			if (!f.exists()) {
				mDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				// Writing to a .tmp name and renaming afterwards keeps a half-written download
				// from matching the exists() checks. Any exception yields null.
				File tmp = new File(mDir, f.getName() + ".tmp");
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
				tmp.renameTo(f);
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
