/*
 * Image span that also receives clicks; ClickableMovementMethod calls onClick when a touch ends on
 * it, before any ClickableSpan at the same place.
 */
package com.dravivex.util;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 可点击的图片Span, clicked through ClickableMovementMethod.
 */
public abstract class ClickableImageSpan extends ImageSpan {

	public ClickableImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}

	public abstract void onClick(View widget);
}
