/*
 * Shows a short no-network toast for NETWORK_ERROR and does nothing for any other result.
 */
package com.dravivex.biztechnews;

import android.content.Context;
import android.widget.Toast;

import com.dravivex.task.TaskResult;

/**
 * 任务结果的公共提示：只有 NETWORK_ERROR 提示无网络，OK 与 FAILED 由调用者自己处理。
 */
public class TaskResultHandler {

	public static void handerMessage(Context context, TaskResult result) {
		if (result == TaskResult.NETWORK_ERROR) {
			Toast.makeText(context, R.string.no_network_label, Toast.LENGTH_SHORT).show();
		}
	}
}
