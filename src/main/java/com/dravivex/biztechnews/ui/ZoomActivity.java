/*
 * Shows one photo full screen from the shared image cache and saves it as a JPEG when asked. The
 * cache call may return the bitmap at once or later through the refresh callback, and both paths
 * go through show(). show() ignores null, so while a load is pending the view stays empty until
 * the bitmap arrives.
 */
package com.dravivex.biztechnews.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.imgcache.ImageCacheCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 微报大图 (extra PhotoUrl), 可保存到 DirUtil.PHOTO_PATH.
 */
public class ZoomActivity extends BaseActivity implements View.OnClickListener {
	private ImageView zoomView;
	private String url;
	/**
	 * Set only by show() with a non-null bitmap, and saving is refused while it is still null.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom);
		zoomView = (ImageView) findViewById(R.id.zoomview);
		findViewById(R.id.btn_back_zoom).setOnClickListener(this);
		findViewById(R.id.btn_save_zoom).setOnClickListener(this);
		url = getIntent().getStringExtra("PhotoUrl");
		show(WeibaoApplication.mImageCacheManager.get(url, new ImageCacheCallback() {
			@Override
			public void refresh(String u, Bitmap bm) {
				show(bm);
			}
		}));
	}

	private void show(Bitmap bm) {
		if (bm != null) {
			bitmap = bm;
			zoomView.setImageBitmap(bm);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_zoom) {
			finish();
		} else if (bitmap == null) {
			showToastCenter("图片未加载完成");
		} else {
			// The file name comes from the URL's hash, so saving the same URL again overwrites the
			// same file; a hash of -12345, for example, gives "12345.jpg".
			File f = new File(DirUtil.getStoragePath(DirUtil.PHOTO_PATH), Math.abs(url.hashCode()) + ".jpg");
			try {
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				showToastCenter("已保存到" + f.getPath());
			} catch (Exception e) {
				showToastCenter("保存失败");
			}
		}
	}
}
