/*
 * Extends link handling so that a finished touch on an image span or a link triggers its click.
 * Image spans win where both cover the touched offset.
 */
package com.dravivex.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * On touch-up clicks the ClickableImageSpan or ClickableSpan under the touch.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

	private static ClickableMovementMethod sInstance;

	/**
	 * Creates the shared instance on first use and returns the same one afterwards.
	 */
	public static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickableMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns view coordinates into layout coordinates: a touch at x=120 with 20 px of left
			// padding and no scroll lands at 100.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout != null) {
				// Finds the line under y, then the character offset nearest x on that line.
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
				if (images.length > 0) {
					images[0].onClick(widget);
					return true;
				}
				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length > 0) {
					links[0].onClick(widget);
					return true;
				}
			}
		}
		// Other actions, and an up that hits no span, go to LinkMovementMethod unchanged.
		return super.onTouchEvent(widget, buffer, event);
	}
}
