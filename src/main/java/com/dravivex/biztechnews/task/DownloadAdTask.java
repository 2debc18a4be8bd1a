/*
 * Over WiFi, fetches the list of downloadable ads and saves each ad image to a file named after
 * the ad's id. Each image download runs on its own new thread that is not awaited, so the task
 * reports OK before the files are written.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.DownloadImageUtil;

import org.json.JSONArray;

public class DownloadAdTask extends GenericTask {
	private Context mContext;

	public DownloadAdTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (Connectivity.getConnectionMode(mContext) == "WiFi") {
			try {
				HttpRequestHelper helper = new HttpRequestHelper(mContext);
				Message message = helper.getDownloadAds();
				if (message.isResult()) {
					JSONArray arr = message.getData().getJSONArray("list");
					if (arr != null) {
						for (int j = 0; j < arr.length(); j++) {
							final Ad ad = new Ad(arr.getJSONObject(j));
							// Example: an ad with id 42 is stored under the name "start_ad_42".
							final String imageAdName = "start_ad_" + ad.getId();
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadImageUtil.writeImageAdFile(
											ad.getImg(), mContext, imageAdName);
								}
							}).start();
						}
					}
				}
			} catch (Exception e) {
				// Request or parsing errors are only logged, and the task still returns OK.
				e.printStackTrace();
			}
		} else {
			return TaskResult.NETWORK_ERROR;
		}
		return TaskResult.OK;
	}
}
