/*
 * Redraw hook shared by the article, author, comment, dynamic and message adapters.
 */
package com.dravivex.biztechnews.adapter;

/**
 * 列表适配器: refresh() 重绘可见行.
 */
public interface EBOAdapter {
	void refresh();
}
