/*
 * Loads one page of an author list and exposes the authors, paging state, a title and a since-time
 * from the response. The optional "type" chooses the request, and type 2 also falls back to the
 * hot-author list when the subscribed list comes back empty. Results are unpacked by
 * Author.constructWapperAuthor and copied into the fields, which the getters then serve.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.AuthorWapper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class AuthorTask extends GenericTask {
	public AuthorTask(Context context) {
		this.mContext = context;
		// Non-null before the first run; a successful run swaps in the wrapper's list.
		authors = new ArrayList<Author>();
	}

	private Context mContext;
	private List<Author> authors;

	private int page;
	private int totalpage;
	private int searchid;
	private String title;
	private String message;
	private String sincetime;
	private AuthorWapper wapper;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg;
			// Without a "type" key the value stays 0 and the general author list is requested.
			int type = 0;
			if (params[0].has("type")) {
				type = params[0].getInt("type");
			}
			int page = params[0].getInt("p");
			int searchid = params[0].getInt("sid");
			String sincetime = params[0].getString("st");
			// Types 1 and 2 send the same subscribed-author request; they differ only in the
			// empty-result fallback below.
			if (type == 1) {
				msg = helper.getSubscibedAuthorList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
			} else if (type == 2) {
				msg = helper.getSubscibedAuthorList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
			} else if (type == 3) {
				msg = helper.getRecommendAuthorList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
			} else {
				msg = helper.getAuthorList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
			}
			if (!msg.isResult()) {
				setMessage(msg.getMsg());
				return TaskResult.FAILED;
			}
			wapper = Author.constructWapperAuthor(msg.getData());
			// Example: type 2 with zero subscribed authors issues a hot-author request with the
			// same page, search id and since-time. If that request is refused, the empty
			// subscribed wrapper is kept, so the run still ends OK with an empty list.
			if (type == 2 && wapper.getAuthors().size() == 0) {
				msg = helper.getHotAuthorList(String.valueOf(page),
						String.valueOf(searchid), sincetime);
				if (msg.isResult()) {
					wapper = Author.constructWapperAuthor(msg.getData());
				}
			}

			if (null == wapper) {
				return TaskResult.FAILED;
			}

			setAuthors(wapper.getAuthors());
			setPage(wapper.getPage());
			setSearchid(wapper.getSearchId());
			setTotalpage(wapper.getTotalPage());
			// title comes from whichever wrapper was kept, so after the fallback it is the hot
			// list's title.
			setTitle(wapper.getTitle());
			setSincetime(wapper.getSinceTime());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	public void setAuthors(List<Author> authors) {
		this.authors = authors;
	}

	public int getPage() {
		return page;
	}

	public int getSearchid() {
		return searchid;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSearchid(int searchid) {
		this.searchid = searchid;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public AuthorWapper getWapper() {
		return wapper;
	}

	public void setWapper(AuthorWapper wapper) {
		this.wapper = wapper;
	}

}
