/*
 * Fetches one author's profile by id and keeps it as an Author for the caller. A missing
 * connection returns NETWORK_ERROR and a refused request stores the server's text in message. Any
 * exception is logged and reported as FAILED.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Author;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class AuthorInfoTask extends GenericTask {
	public AuthorInfoTask(Context context) {
		this.mContext = context;
	}

	private Context mContext;
	private Author author;
	private String message;

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext))
			return TaskResult.NETWORK_ERROR;

		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			// The id is read as an int and widened to long before the request.
			long autid = params[0].getInt("autid");
			Message msg = helper.getAuthorInfo(autid);

			if (!msg.isResult()) {
				setMessage(msg.getMsg());
				return TaskResult.FAILED;
			}

			// author changes only here, so after a failed run getAuthor returns the previous
			// value, or null on a new task.
			author = new Author(msg.getData());
			if (null == author) {
				return TaskResult.FAILED;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}

		return TaskResult.OK;
	}

	public Author getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
