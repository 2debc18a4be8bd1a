/*
 * Fetches one page of the user's message list through getMyMessageList, using the "p", "sid" and
 * "st" string params. It parses the reply with Dynamic.constructWapper, so the items come back as
 * Dynamic objects along with paging values. Results are kept in fields for the getters. No
 * connection gives NETWORK_ERROR, and a false result or any exception gives FAILED. Otherwise the
 * task returns OK, even without a wrapper.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Dynamic;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.MyDynamicWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class MyNewMessageTask extends GenericTask {

	private Context context;
	private int page;
	private int searchid;
	private int totalpage;
	private String sincetime;
	/**
	 * Begins as an empty list and is replaced by the wrapper's list after a successful parse.
	 */
	private List<Dynamic> dynamics;

	private String message;

	public MyNewMessageTask(Context context) {
		this.context = context;
		dynamics = new ArrayList<Dynamic>();
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(context)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(context);
		try {
			// params[0] must exist; otherwise the index error lands in the catch as FAILED.
			String _page = params[0].getString("p");
			String _searchid = params[0].getString("sid");
			String _sincetime = params[0].getString("st");

			Message msg = helper.getMyMessageList(_page, _searchid, _sincetime);
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			MyDynamicWapper wapper = Dynamic.constructWapper(msg.getData());
			// Without a wrapper, the paging fields keep their previous values, which are 0 or null
			// on a new task.
			if (wapper != null) {

				setDynamics(wapper.getDynamics());
				setPage(wapper.getPage());
				setSearchid(wapper.getSearchId());
				setTotalpage(wapper.getTotalPage());
				setSincetime(wapper.getSinceTime());
			}
			// The message is recorded only when the server result was true.
			setMessage(msg.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public List<Dynamic> getDynamics() {
		return dynamics;
	}

	public void setDynamics(List<Dynamic> dynamics) {
		this.dynamics = dynamics;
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
