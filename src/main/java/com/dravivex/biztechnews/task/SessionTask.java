/*
 * Restores or creates the server session in the background. If the stored key is "none", it
 * registers an account and registers once more when the returned keys are "none" or empty. It then
 * saves the key and logs in with the optional "source" param. Otherwise it calls session with the
 * connection mode. OK, which also starts PushService, needs a non-null account whose message
 * result is true.
 */
package com.dravivex.biztechnews.task;

import android.content.Context;
import android.text.TextUtils;

import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Account;
import com.dravivex.push.PushService;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;

public class SessionTask extends GenericTask {
	private Account account;
	private Context mContext;
	
	private String source = "";
	
	public SessionTask(Context context) {
		this.mContext=context;
	}
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) {
			return TaskResult.NETWORK_ERROR;
		}
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			// Only "none" selects registration here; an empty stored key goes to the session call.
			if("none".equals(Preferences.getKey())){
				account = helper.register();
				// params[0] is read only in this branch, so the session branch needs no params.
				if (params[0].has("source")) {
					source = params[0].getString("source");
				}
				if ("none".equals(account.getKeys())
						|| TextUtils.isEmpty(account.getKeys())) {
					account = helper.register();
				}
				Preferences.setKey(account.getKeys());
				account = helper.login(
						Connectivity.getConnectionMode(mContext), source);
			}else{
				account=helper.session(Connectivity.getConnectionMode(mContext));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		if (account != null && account.getMsg().isResult()) {
			PushService.actionStart(mContext);
			return TaskResult.OK;
		}
		return TaskResult.FAILED;
	}
	public Account getAccount() {
		return account;
	}
	public void setAccount(Account account) {
		this.account = account;
	}
}
