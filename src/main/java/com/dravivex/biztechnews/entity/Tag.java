/*
 * Serializable type with no state beyond its serialVersionUID.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

/**
 * 标签 (only held by TagWapper)
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = -6069391880372553637L;
}
