/*
 * Loads one page of comments for either a news item or an article and keeps the comments with
 * their paging state. All request values are read as strings and passed straight to
 * HttpRequestHelper.getCommentList. The response is unpacked by Comment.constructWapperComment.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Comment;
import com.dravivex.biztechnews.entity.CommentWapper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

public class CommentTask extends GenericTask {

	public CommentTask(Context context) {
		this.mContext = context;
		// Non-null before the first run; replaced by the wrapper's list on success.
		comments = new ArrayList<Comment>();
	}

	private Context mContext;
	private List<Comment> comments;

	private int page;
	private int totalpage;
	private int searchid;
	private String message;
	private String sincetime;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			String type = params[0].getString("type");
			String page = params[0].getString("p");
			String searchid = params[0].getString("sid");
			String sincetime = params[0].getString("st");

			String id;
			// The "type" value picks the id key: "news" reads "newsid" and any other value reads
			// "artid". The type itself is also forwarded to the request.
			if ("news".equals(type)) {
				id = params[0].getString("newsid");
			} else {
				id = params[0].getString("artid");
			}
			Message msg = helper.getCommentList(id, page, searchid, type,
					sincetime);
			// Unlike the other list tasks, a refused request returns FAILED without storing the
			// server's text, so getMessage is not updated on failure.
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}

			CommentWapper wapper = Comment.constructWapperComment(msg.getData());

			setComments(wapper.getComments());
			setPage(wapper.getPage());
			setSearchid(wapper.getSearchId());
			setTotalpage(wapper.getTotalPage());
			setSincetime(wapper.getSinceTime());
			// message is filled only on success here, with whatever text came with the successful
			// response.
			setMessage(msg.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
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
