/*
 * Fetches the sharing configuration in the background. On a true server result, it parses the data
 * into a wrapper and stores the Sina and Tencent Weibo names in Preferences through setSinaWeiboId
 * and setQQWeiboId. A false result still returns OK and leaves the wrapper unchanged. Only a
 * missing connection (NETWORK_ERROR) or an exception (FAILED) gives another result.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.ShareConfig;
import com.dravivex.biztechnews.entity.ShareConfigWraper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

/**
 * @类介绍 分享配置
 */

public class ShareConfigTask extends GenericTask {
	/**
	 * Stays null until a true result is parsed, so it can still be null after an OK run.
	 */
	private ShareConfigWraper wraper;
	private Context mContext;

	public ShareConfigTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getShareConfig();
			if (msg.isResult()) {
				wraper = ShareConfig.constructWapperShareConfig(msg.getData());
				Preferences.setSinaWeiboId(wraper.getSinaWeiboName());
				Preferences.setQQWeiboId(wraper.getTencentWeiboName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public ShareConfigWraper getWraper() {
		return wraper;
	}

	public void setWraper(ShareConfigWraper wraper) {
		this.wraper = wraper;
	}
}
