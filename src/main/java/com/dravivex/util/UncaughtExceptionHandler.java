/*
 * Chains onto the default handler that existed when it was built. The constructor does not install
 * it, so the caller must pass it to Thread.setDefaultUncaughtExceptionHandler.
 */
package com.dravivex.util;

import android.content.Context;

import com.dravivex.biztechnews.common.DirUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃日志: writes the stack trace to DirUtil.LOG_PATH and hands the crash on to the previous
 * handler. It never ends the process itself.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mPrevious;

	public UncaughtExceptionHandler(Context context) {
		Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
		// If the current default is already one of these, its own predecessor is taken instead, so
		// installing a second one does not write two logs per crash.
		mPrevious = prev instanceof UncaughtExceptionHandler ? ((UncaughtExceptionHandler) prev).mPrevious : prev;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(DirUtil.getStoragePath(DirUtil.LOG_PATH));
			dir.mkdirs();
			// One file per crash, named crash_ followed by the current time in milliseconds.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
		}
		// Reached even when writing the log fails, because that exception is swallowed.
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
