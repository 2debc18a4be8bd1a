/*
 * Starts PushService when connectivity changes or a signal-strength broadcast arrives. It does so
 * only if push is enabled, outside quiet hours, and with a live connection.
 */
package com.dravivex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.util.Connectivity;

import java.util.Calendar;

/**
 * 网络连接异常后重启服务
 */
public class PushReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    //网络连接
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      // Both broadcasts apply the same quiet-hours and preference check before pushStatus.
      if (!isDisturb() && Preferences.isEnablePush()) {
        pushStatus(context);
      }
      return;
    }

    //接收到信号
    if ("android.intent.action.SIG_STR".equals(action)) {
      if (!isDisturb() && Preferences.isEnablePush()) {
        pushStatus(context);
      }
    }
  }

  /**
   * 连接情况
   */
  private void pushStatus(Context context) {
    if (Connectivity.isConnected(context)) {
      PushService.actionStart(context);
    }
  }

  private boolean isDisturb() {
    // Quiet from 0:00 through 7:59: hour 7 gives true and hour 8 gives false.
    int t = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    //夜间免打扰 [0-7]
    return t > 23 || t <= 7;
  }
}
