/*
 * Receives a bitmap once its background load for the given URL succeeds.
 */
package com.dravivex.imgcache;

import android.graphics.Bitmap;

public interface ImageCacheCallback {
	void refresh(String url, Bitmap bitmap);
}
