/*
 * Fetches one page of the user's messages in the background. The "type", "p", "sid" and "st"
 * string params go to getMyMessage. The reply data is parsed with constructWapperComment into
 * MyMessage items plus paging values, which are kept for the getters. No connection gives
 * NETWORK_ERROR, and a false result or any exception gives FAILED. Otherwise the task returns OK,
 * even when no wrapper was built.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.MyMessage;
import com.dravivex.biztechnews.entity.MyMessageWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class MyMessageTask extends GenericTask {

	private Context mContext;
	private int page;
	private int searchid;
	private int totalpage;
	private String sincetime;
	/**
	 * Stays an empty list until a wrapper replaces it, so callers get a list rather than null
	 * before the first parse.
	 */
	private List<MyMessage> messages;
	/**
	 * Set only after a true result, so a failed run leaves the value from any earlier run in
	 * place.
	 */
	private String message;

	public MyMessageTask(Context context) {
		this.mContext = context;
		messages = new ArrayList<MyMessage>();
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {

			// params[0] must exist; an empty array throws and the catch turns it into FAILED.
			String type = params[0].getString("type");
			String _page = params[0].getString("p");
			String _searchid = params[0].getString("sid");
			String _sincetime = params[0].getString("st");

			Message msg = helper.getMyMessage(_page, _searchid, type,
					_sincetime);
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			MyMessageWapper wapper = MyMessage.constructWapperComment(msg
					.getData());
			// A null wrapper leaves the list and paging fields as they were, yet the task still
			// returns OK.
			if (wapper != null) {
				setMessages(wapper.getMessages());
				setPage(wapper.getPage());
				setSearchid(wapper.getSearchId());
				setTotalpage(wapper.getTotalPage());
				setSincetime(wapper.getSinceTime());
			}

			setMessage(msg.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<MyMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<MyMessage> messages) {
		this.messages = messages;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSearchid() {
		return searchid;
	}

	public void setSearchid(int searchid) {
		this.searchid = searchid;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getSincetime() {
		return sincetime;
	}

	public String getMessage() {
		return message;
	}

	public void setSincetime(String sincetime) {
		this.sincetime = sincetime;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
