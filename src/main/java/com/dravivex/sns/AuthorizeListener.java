/*
 * Callbacks that report the outcome of an authorization attempt.
 */
package com.dravivex.sns;

public interface AuthorizeListener {
	void onComplete(Authorization auth);

	void onFailed(int code, String msg);

	void onCancel();

	void onNotInstalled();

	void onVersionMisMatch();
}
