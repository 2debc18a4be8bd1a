/*
 * Gets a logged-in Account from the server in the background. If there is no usable stored key, it
 * registers a guest account, saves that account's key in Preferences and then logs in. If a key is
 * stored, it logs in, or it does a Weibo login or logout when the "type" param asks for one. A
 * successful reply starts PushService and returns OK, and a "401" reply gets one more
 * register-and-login round. No connection gives NETWORK_ERROR, and any exception gives FAILED.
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

public class LoginTask extends GenericTask {
	private Account account;
	private Context mContext;

	/**
	 * Stays empty unless the params carry "source"; the same value is passed to every login call
	 * in the run.
	 */
	private String source = "";

	public LoginTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		if (!Connectivity.isConnected(mContext)) { return TaskResult.NETWORK_ERROR; }
		HttpRequestHelper helper = HttpRequestHelper.getInstance(mContext);
		try {
			// Type 0 selects the plain login branch; 1001 and 1002 select the Weibo calls below.
			int type = 0;
			// Params are optional here, so the length check stops a call with no params from
			// indexing past the array.
			if (params.length > 0 && params[0].has("type")) {
				type = params[0].getInt("type");
			}
			if (params.length > 0 && params[0].has("source")) {
				source = params[0].getString("source");
			}

			// "none" and an empty key both count as having no key.
			if ("none".equals(Preferences.getKey())
					|| TextUtils.isEmpty(Preferences.getKey())) {
				//使用游客登录
				account = helper.register();
				// A "401" code on the first registration gets exactly one more register call.
				if (account != null && "401".equals(account.getMsg().getCode())) {
					account = helper.register();
				}
				// The key is saved before login is called, and login is passed only the connection
				// mode and source.
				Preferences.setKey(account.getKeys());
				account = helper.login(
						Connectivity.getConnectionMode(mContext), source);
			} else {
				if (type == 1001) {
					account = helper.loginWeibo(Preferences.getSnsType(),
							Preferences.getSnsUserId(),
							Preferences.getSnsUserName(),
							Preferences.getSnsAccesstoken(),
							Connectivity.getConnectionMode(mContext));
				} else if (type == 1002) {
					account = helper.logoutWeibo(Preferences.getSnsType());
				} else {
					account = helper.login(
							Connectivity.getConnectionMode(mContext), source);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TaskResult.FAILED;
		}
		// Success needs a non-null account and a true result, and only then is the push service
		// started.
		if (account != null && account.getMsg().isResult()) {
			PushService.actionStart(mContext);
			return TaskResult.OK;
		} else if (account != null
				&& "401".equals(account.getMsg().getCode())) {
			// This is the single recovery round: register a new account, replace the stored key
			// and log in again. A second failure is not retried.
			try {
				account = helper.register();
				Preferences.setKey(account.getKeys());
				account = helper.login(
						Connectivity.getConnectionMode(mContext), source);
				if (account != null && account.getMsg().isResult()) {
					PushService.actionStart(mContext);
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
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
