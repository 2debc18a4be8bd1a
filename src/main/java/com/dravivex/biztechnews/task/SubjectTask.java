/*
 * Loads one page of the subject list and keeps both the parsed wrapper and copies of its subjects
 * and paging values. The copies are taken straight after parsing, so after an OK run the getters
 * and getWapper() agree. On a refused answer or an exception everything keeps its defaults: an
 * empty list, 0, null and a null wrapper.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.biztechnews.entity.Subject;
import com.dravivex.biztechnews.entity.SubjectWapper;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public class SubjectTask extends GenericTask {
	private Context mContext;
	private SubjectWapper wapper;
	private List<Subject> subjects = new ArrayList<Subject>();
	private int page;
	private int totalpage;
	private int searchid;
	private String sincetime;

	public SubjectTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			Message msg = helper.getSubjectList(params[0].getString("p"),
					params[0].getString("sid"), params[0].getString("st"));
			if (!msg.isResult()) {
				return TaskResult.FAILED;
			}
			// The data object is handed over without a null check; if parsing throws, the catch
			// ends the run as FAILED, and any field not yet set keeps its default.
			wapper = Subject.constructWapperSubject(msg.getData());
			subjects = wapper.getSubjects();
			page = wapper.getPage();
			totalpage = wapper.getTotalPage();
			searchid = wapper.getSearchId();
			sincetime = wapper.getSincetime();
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	public SubjectWapper getWapper() {
		return wapper;
	}

	public List<Subject> getSubjects() {
		return subjects;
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
