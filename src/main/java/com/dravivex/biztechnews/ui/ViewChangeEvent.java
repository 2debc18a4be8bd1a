/*
 * Adds a View to a standard property change event; the view field is transient, so serialization
 * leaves it out.
 */
package com.dravivex.biztechnews.ui;

import android.view.View;

import java.beans.PropertyChangeEvent;

/**
 * 内容切换事件，携带新的内容视图。
 */
public class ViewChangeEvent extends PropertyChangeEvent {

	private transient View view;

	public ViewChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, View view) {
		super(source, propertyName, oldValue, newValue);
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
