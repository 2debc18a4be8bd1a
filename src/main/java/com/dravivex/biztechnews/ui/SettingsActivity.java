/*
 * Builds the settings screen in code: a vertical layout with the shared header on top and a
 * container below it, which gets all the remaining height from its 0 height and weight 1. It then
 * asks TabSettingsChangeListener to fill that container by passing it a change event from 0 to
 * Framework.TAB_SETTINGS that carries the container as its view.
 */
package com.dravivex.biztechnews.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.ui.listener.TabSettingsChangeListener;

/**
 * 设置: 页面由 TabSettingsChangeListener 建在内容容器里.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getLayoutInflater().inflate(R.layout.home_header, root, false));
		FrameLayout container = new FrameLayout(this);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		new TabSettingsChangeListener(this).propertyChange(new ViewChangeEvent(this, "contentType", 0,
				Framework.TAB_SETTINGS, container));
	}
}
