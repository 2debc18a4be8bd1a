/*
 * Click listener for title bar views that stores a position, 2 unless given to the constructor,
 * and does nothing on click.
 */
package com.dravivex.biztechnews.ui.listener;

import android.view.View;

public class TitlebarOnClickListener implements View.OnClickListener {

	private int position = 2;

	public TitlebarOnClickListener() {
	}

	public TitlebarOnClickListener(int position) {
		this.position = position;
	}

	@Override
	public void onClick(View v) {
	}
}
