/*
 * Lists the two social platforms an Authorization can target.
 */
package com.dravivex.sns;

/**
 * 第三方平台; toString() gives "Sina" / "Tencent", which are stored and compared as literals.
 */
public enum SNSProvider {
	Sina, Tencent
}
