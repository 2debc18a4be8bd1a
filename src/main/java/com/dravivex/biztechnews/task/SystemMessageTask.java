/*
 * Loads one page of private messages and copies the list and paging values out of the parsed
 * wrapper. The run ends NETWORK_ERROR when offline, FAILED when the answer is refused or an
 * exception occurs, and OK otherwise, even when no wrapper was built.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.SystemMessage;
import com.dravivex.biztechnews.entity.SystemMessageWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信列表. An answer without list leaves the messages empty and the paging unchanged.
 */
public class SystemMessageTask extends GenericTask {
	private Context mContext;
	/**
	 * Starts as an empty list so getSystemMessages() has a list to return when no wrapper replaces
	 * it.
	 */
	private List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
	private int page;
	private int totalpage;
	private int searchid;
	private String sincetime;

	public SystemMessageTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getSystemMessageList(params[0].getString("p"),
					params[0].getString("sid"), params[0].getString("st"));
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			SystemMessageWapper wapper = SystemMessage.constructWapper(msg.getData());
			// A null wrapper counts as an empty page. The run still ends OK while the messages
			// stay empty and page, totalpage, searchid and sincetime keep 0 and null, so OK does
			// not by itself mean a list arrived.
			if (wapper != null) {
				systemMessages = wapper.getMessages();
				page = wapper.getPage();
				totalpage = wapper.getTotalPage();
				searchid = wapper.getSearchId();
				sincetime = wapper.getSinceTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<SystemMessage> getSystemMessages() {
		return systemMessages;
	}

	public int getPage() {
		return page;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public int getSearchid() {
		return searchid;
	}

	public String getSincetime() {
		return sincetime;
	}
}
