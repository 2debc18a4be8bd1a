/*
 * Fetches one page of the user's dynamic list in the background and keeps the parsed items and
 * paging values for the getters. The "p", "sid" and "st" params go to the server as strings. A
 * false result gives FAILED. A reply whose data yields no wrapper still gives OK and leaves the
 * fields unchanged. Missing params or parse errors throw and end in FAILED.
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

public class MyDynamicTask extends GenericTask {

    private Context context;
    private int page;
    private int searchid;
    private int totalpage;
    private String sincetime;
    /**
     * Starts as an empty list, so the getter has a list before any successful parse; a parse
     * replaces it with the wrapper's list.
     */
    private List<Dynamic> dynamics;

    /**
     * Holds the server text and is set only when the reply's result is true.
     */
    private String message;

    public MyDynamicTask(Context context) {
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
            // params[0] must be present; an empty array throws here and the catch returns FAILED.
            String _page = params[0].getString("p");
            String _searchid = params[0].getString("sid");
            String _sincetime = params[0].getString("st");

            Message msg = helper.getMyDynamicList(_page, _searchid,
                    _sincetime);
            if (!msg.isResult()) {
                return TaskResult.FAILED;
            }
            MyDynamicWapper wapper = Dynamic.constructWapper(msg.getData());
            // Without a wrapper, page, searchid, totalpage and sincetime keep their earlier
            // values, which are 0 or null on a new task.
            if (wapper != null) {
                setDynamics(wapper.getDynamics());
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
