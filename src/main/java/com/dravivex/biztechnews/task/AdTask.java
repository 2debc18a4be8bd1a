/*
 * Fetches banner ads for one ad type on a background task and keeps the parsed result for the
 * caller to read afterwards. The run returns NETWORK_ERROR when offline, FAILED on a refused
 * answer or any parse error, and OK otherwise. Types 3 and 4 fill the ads list from data.list, and
 * every other type fills the single ad instead.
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

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 广告: type 3 (carousel) and 4 (special) answer a list, the other types one ad.
 */
public class AdTask extends GenericTask {
	private Context mContext;
	private int type;
	private Ad ad;
	/**
	 * Starts empty and each run only appends to it. After a type 3 or 4 run it holds one Ad per
	 * element of data.list; for other types it stays empty and getAd() carries the result.
	 */
	private ArrayList<Ad> ads = new ArrayList<Ad>();

	public AdTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			type = params[0].getInt("type");
			// groupid is optional, and 0 is sent when the key is absent.
			int groupid = params[0].has("groupid") ? params[0].getInt("groupid") : 0;
			Message msg = helper.getBannerAd(type, Connectivity.getConnectionMode(mContext), groupid);
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			if (type == 3 || type == 4) {
				JSONArray arr = msg.getData().getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					ads.add(new Ad(arr.getJSONObject(i)));
				}
			} else {
				ad = new Ad(msg.getData());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public int getType() {
		return type;
	}

	public Ad getAd() {
		return ad;
	}

	public ArrayList<Ad> getAds() {
		return ads;
	}
}
