/*
 * Describes one share menu entry: the SHARE_* type used to dispatch a tap, the label shown, and
 * the drawable resource id of its icon.
 */
package com.dravivex.biztechnews.entity;

/**
 * 分享菜单项: type is one of Constants.SHARE_*.
 */
public class ShowShare {
	private int type;
	private String name;
	private int icon;

	public ShowShare(int type, String name, int icon) {
		this.type = type;
		this.name = name;
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
