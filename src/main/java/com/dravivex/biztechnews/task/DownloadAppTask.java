/*
 * Over WiFi, downloads a package from "apkUrl" under the name "apkName". If a file of that name
 * then exists in the cache directory, it is handed to Utility.installPkgByFile. The download runs
 * on a separate thread that the task waits for, so the whole sequence finishes within this run.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.DownloadImageUtil;
import com.dravivex.util.Utility;

import java.io.File;

public class DownloadAppTask extends GenericTask {

	private Context mContext;

	public DownloadAppTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (Connectivity.getConnectionMode(mContext) == "WiFi") {
			try {
				final String apkName = params[0].getString("apkName");
				final String apkUrl = params[0].getString("apkUrl");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						DownloadImageUtil.writeImageAdFile(apkUrl, mContext,
								apkName);
					}
				});
				thread.start();
				// The package must be written before the check below hands it to the installer.
				thread.join();
				// If the file is absent, nothing is installed and the run still ends OK;
				// exceptions are likewise logged and reported as OK.
				if (DownloadImageUtil.isImageAdExist(DirUtil.getStoragePath(DirUtil.CACHE_PATH)
						+ File.separator + apkName)) {
					Utility.installPkgByFile(mContext, DirUtil.getStoragePath(DirUtil.CACHE_PATH), apkName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			return TaskResult.NETWORK_ERROR;
		}
		return TaskResult.OK;
	}
}
