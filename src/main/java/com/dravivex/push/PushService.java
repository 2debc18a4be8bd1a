/*
 * Keeps an MQTT connection to the push server, subscribed to a device topic and a public topic,
 * and shows each valid JSON payload as a notification. Static helpers send command Intents to
 * onStartCommand, which dispatches start, stop, keep-alive and reconnect. Blocking MQTT calls run
 * on a HandlerThread through mConnHandler. A repeating alarm sends ACTION_KEEPALIVE to publish a
 * one-byte message. The started flag is mirrored in SharedPreferences, so a recreated service
 * reconnects, and connectionLost clears mClient so reconnectIfNecessary can connect again.
 */
package com.dravivex.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.ui.SplashActivity;
import com.dravivex.util.Connectivity;
import com.dravivex.util.UncaughtExceptionHandler;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 消息推送服务
 */
public class PushService extends Service implements MqttCallback {
  private static final String TAG = "EBC-BTN-Push";
  private static final String PUSH_THREAD_NAME = "DRAVIVEX[PushService]";

  //Push 服务器地址 域名和端口
  private static final String PUSH_DOMAIN = "push.example";
  private static final int PUSH_PORT = 28283;
  private static final String PUSH_URL_FORMAT = "tcp://%s:%d";

  private static String NOTIF_TITLE = "商业科技";
  /**
   * Incremented twice per notification, once for the PendingIntent request code and once for the
   * notify id, so notifications never replace each other. It restarts at 0 with the process.
   */
  private static int nextNotificationId = 0;

  // 一些服务命令
  private static final String ACTION_START = "DRAVIVEX.START";
  private static final String ACTION_STOP = "DRAVIVEX.STOP";
  private static final String ACTION_KEEPALIVE = "DRAVIVEX.KEEP_ALIVE";
  private static final String ACTION_RECONNECT = "DRAVIVEX.RECONNECT";

  // KEEP ALIVE 间隔时间
  private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 5;

  //内容为单个零字节
  private static final byte[] KEEP_ALIVE_MESSAGE = new byte[]{0};

  // 日志对象
  private ConnectionLog mLog;

  /**
   * In-memory flag, kept equal to the "push_isStarted" preference by setStarted.
   */
  private boolean mStarted;

  private SharedPreferences mPrefs;
  private Handler mConnHandler;
  /**
   * Holds in-flight QoS state in memory only, so it is lost if the process dies.
   */
  private MemoryPersistence mMemStore;
  private MqttClient mClient;
  private AlarmManager mAlarmManager;
  /**
   * Lazily created from the current client in sendKeepAlive; connect resets it for each new
   * client.
   */
  private MqttTopic mKeepAliveTopic;
  private NotificationManager mNotifMan;

  /**
   * Start service
   */
  public static void actionStart(Context context) {
    Intent i = new Intent(context, PushService.class);
    i.setAction(ACTION_START);
    context.startService(i);
  }

  /**
   * 停止服务
   */
  public static void actionStop(Context context) {
    Intent i = new Intent(context, PushService.class);
    i.setAction(ACTION_STOP);
    context.startService(i);
  }

  /**
   * Triggers the same keep-alive path as the alarm.
   */
  public static void actionPing(Context context) {
    Intent i = new Intent(context, PushService.class);
    i.setAction(ACTION_KEEPALIVE);
    context.startService(i);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
    log("创建服务");

    // 启动后台线程处理网络
    HandlerThread thread = new HandlerThread(PUSH_THREAD_NAME);
    thread.start();

    // Connect and disconnect are posted here so they block the background thread, not the main
    // one.
    mConnHandler = new Handler(thread.getLooper());
    mPrefs = getSharedPreferences("push_service_preference", MODE_PRIVATE);
    mMemStore = new MemoryPersistence();
    mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Runs last because it uses mPrefs and mAlarmManager set just above.
    handleCrashedService();
  }

  //当服务被终止后的处理
  private void handleCrashedService() {
    // A fresh instance has mStarted false, so when the preference says it was running, start()
    // takes the connect path.
    if (wasStarted()) {
      log("处理服务异常中...");
      // 在连接断开前 注销报警
      stopKeepAlives();
      start(); //启动服务
    }
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    String action = intent.getAction();
    // An intent without an action carries no command, so nothing is done.
    if (action == null) {
      log("启动服务失败,可能是一个异常 Action:" + action);
      return START_REDELIVER_INTENT;
    }

    log("服务被启动,来源意图:" + intent);

    if (action.equals(ACTION_START)) {
      start(); //开始服务
    } else if (action.equals(ACTION_STOP)) {
      stop();
    } else if (action.equals(ACTION_KEEPALIVE)) {
      keepAlive();
    } else if (action.equals(ACTION_RECONNECT)) {
      // Reconnect only when the network is up; otherwise the request is dropped.
      if (Connectivity.isConnected(this)) {
        reconnectIfNecessary();
      }
    }

    return START_REDELIVER_INTENT;
  }

  private boolean wasStarted() {
    return mPrefs.getBoolean("push_isStarted", false);
  }

  private void setStarted(boolean started) {
    // commit writes synchronously, so the flag survives if the process dies right after.
    mPrefs.edit().putBoolean("push_isStarted", started).commit();
    mStarted = started;
  }

  private synchronized void start() {
    log("启动服务...");

    // Already started: only rebuild the client if connectionLost or stop cleared it.
    if (mStarted) {
      reconnectIfNecessary(); //连接已断开时重连
      return;
    }

    // 如果已经重新注册则注销之前的
    if (hasScheduledKeepAlives()) {
      stopKeepAlives();
    }

    // Throttles attempts: if the last attempt was 2 minutes ago, nothing happens. Failed attempts
    // also record the time.
    if (System.currentTimeMillis() - getLastConnection() > KEEP_ALIVE_INTERVAL) { //push KEEP_ALIVE_INTERVAL 再连接
      connect();
    }
  }

  private synchronized void stop() {
    // 服务未被初始化(不该这时被调用)
    if (!mStarted || mClient == null) {
      return;
    }

    // Runs on the connection thread after any queued connect. mClient is cleared even if
    // disconnect throws.
    mConnHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          mClient.disconnect();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        mClient = null;
        setStarted(false);
        stopKeepAlives();
      }
    });
  }

  private synchronized void connect() {
    log("正在连接...");

    // The device topic doubles as the MQTT client id; without it there is no connection attempt.
    String deviceId = mPrefs.getString("push_topic", null);
    if (deviceId == null) {
      log("设备id为空");
      return;
    }

    try {
      // The host comes from the "push_domain" preference or the default. Locale.US keeps the port
      // digits ASCII.
      String url = String.format(Locale.US, PUSH_URL_FORMAT, mPrefs.getString("push_domain", PUSH_DOMAIN), PUSH_PORT);
      mClient = new MqttClient(url, deviceId, mMemStore);
      mKeepAliveTopic = null; // 旧连接的主题不能用于新连接
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    mConnHandler.post(new Runnable() {
      @Override
      public void run() {
        // Fallback names are used when a topic preference is missing.
        String[] topics = {
            mPrefs.getString("push_topic", "none"),
            mPrefs.getString("push_public_topic", "pubnone")
        };

        // QoS 2, exactly-once delivery, for both topics.
        int[] qos = {2, 2}; // QoS 消息优先级
        try {
          MqttConnectOptions options = new MqttConnectOptions();
          // A non-clean session lets the broker keep subscriptions and queued messages for this
          // client id across reconnects.
          options.setCleanSession(false); // 持续订阅
          options.setConnectionTimeout(60); // 连接超时(秒)

          // Recorded before the attempt so start()'s throttle also counts attempts that hang or
          // fail.
          saveLastConnection();
          mClient.connect(options);

          if (mClient == null || !mClient.isConnected()) {
            return;
          }
          mClient.subscribe(topics, qos);
          mClient.setCallback(PushService.this);

          setStarted(true);
          log("连接成功");

          // The keep-alive alarm is scheduled only after a successful subscribe.
          startKeepAlives();
        } catch (Exception e) {
          // Failed to connect
          saveLastConnection();
          e.printStackTrace();
          mStarted = false;
          stop();
        }
      }
    });
  }

  private void saveLastConnection() {
    mPrefs.edit().putLong("push_last_connection", System.currentTimeMillis()).commit();
  }

  private long getLastConnection() {
    return mPrefs.getLong("push_last_connection", 0L);
  }

  private void startKeepAlives() {
    //每 KEEP_ALIVE_INTERVAL 连接
    Intent i = new Intent();
    i.setClass(this, PushService.class);
    i.setAction(ACTION_KEEPALIVE);

    // start, stop and has-scheduled checks must build identical Intents and request code 0, or
    // cancel and the lookup miss the alarm.
    PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
    // RTC_WAKEUP wakes the device; the first ping comes one interval from now.
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
        System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
        KEEP_ALIVE_INTERVAL,
        pi);
  }

  private void stopKeepAlives() {
    Intent i = new Intent();
    i.setClass(this, PushService.class);
    i.setAction(ACTION_KEEPALIVE);

    PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
    mAlarmManager.cancel(pi);
  }

  private synchronized void keepAlive() {
    // With no network, a ping would fail, so it is skipped without touching the connection.
    if (!Connectivity.isConnected(this)) {
      return;
    }

    try {
      sendKeepAlive();
    } catch (MqttConnectivityException ex) {
      ex.printStackTrace();
      reconnectIfNecessary();  // 尝试重连, 仅当网络失败的时候
    } catch (Exception ex) {
      ex.printStackTrace();
      stop();
    }
  }

  private synchronized void reconnectIfNecessary() {
    // True only after connectionLost or a failed disconnect has cleared mClient while the service
    // still counts as started.
    if (mStarted && mClient == null) {
      connect();  //重连
    }
  }

  private boolean isConnected() {
    if (mStarted && mClient != null && !mClient.isConnected()) {
      log("本地存储标识已连接,但推送服务没有连接成功.");
    }

    // All three must hold. A started flag with a dropped client makes sendKeepAlive throw
    // MqttConnectivityException.
    return mClient != null && mStarted && mClient.isConnected();
  }

  private synchronized MqttDeliveryToken sendKeepAlive() throws MqttConnectivityException,
      MqttPersistenceException, MqttException {
    if (!isConnected()) {
      throw new MqttConnectivityException();
    } else if (mKeepAliveTopic == null) {
      // Keep-alives are published to the device's own topic.
      String deviceId = mPrefs.getString("push_topic", null);
      mKeepAliveTopic = mClient.getTopic(deviceId);
    }

    MqttMessage message = new MqttMessage(KEEP_ALIVE_MESSAGE);
    return mKeepAliveTopic.publish(message);
  }

  /**
   * Query's the AlarmManager to check if there is a keep alive currently scheduled
   * @return true if there is currently one scheduled, false otherwise
   */
  private synchronized boolean hasScheduledKeepAlives() {
    Intent i = new Intent();
    i.setClass(this, PushService.class);
    i.setAction(ACTION_KEEPALIVE);

    // FLAG_NO_CREATE returns null instead of creating one, so the result tells whether a matching
    // alarm intent exists.
    PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_NO_CREATE);
    return pi != null;
  }

  @Override
  public void onDestroy() {
    log("服务销毁,当前服务状态为:" + mStarted);
    if (mStarted) {
      stop();
    }

    try {
      if (mLog != null) {
        mLog.close();
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  // log helper function
  private void log(String message) {
    log(message, null);
  }

  private void log(String message, Throwable e) {
  }

  @Override
  public void connectionLost(Throwable throwable) {
    //服务断开链接
    stopKeepAlives();
    // Clearing mClient while mStarted stays true is what lets reconnectIfNecessary call connect.
    mClient = null;

    //连接已恢复
    if (Connectivity.isConnected(this)) {
      reconnectIfNecessary();
    }
  }

  @Override
  public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken mqttDeliveryToken) {
    try {
      new String(mqttDeliveryToken.getMessage().getPayload());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
    // Decoded with the platform default charset.
    String payload = new String(mqttMessage.getPayload());

    //parser
    PushMessage push = parser(payload);
    // parser returns null for unusable payloads, and showNotification ignores null.
    showNotification(push);
  }

  /**
   * 服务端推送消息通知
   */
  private void showNotification(PushMessage m) {
    if (m == null) {
      return;
    }

    // Tapping opens SplashActivity, which receives the message as the "push" extra.
    Intent target = new Intent(this, SplashActivity.class);
    target.setAction("ACTION.BTN.PUSH");
    target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    target.putExtra("push", m);

    // Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting earlier notifications'
    // extras. The first notification uses request 0 and id 1, the next uses 2 and 3.
    PendingIntent pi = PendingIntent.getActivity(this, nextNotificationId++, target, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    mBuilder.setAutoCancel(true);
    mBuilder.setDefaults(Notification.DEFAULT_ALL);
    mBuilder.setWhen(System.currentTimeMillis());
    mBuilder.setSmallIcon(R.drawable.icon_push);
    mBuilder.setContentTitle(NOTIF_TITLE);
    mBuilder.setContentText(m.getMessage());
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.bigText(m.getMessage());
    mBuilder.setStyle(bigTextStyle);
    mBuilder.setContentIntent(pi);

    mNotifMan.notify(nextNotificationId++, mBuilder.build());
  }

  /**
   * 消息体解析
   * @param content 长度有限,建议传描述信息或id
   */
  private PushMessage parser(String content) {
    // Returns null on malformed JSON or a missing or empty message. Other fields are optional and
    // keep PushMessage's defaults when absent.
    PushMessage pushMessage = new PushMessage();
    String message = null;
    try {
      JSONObject obj = new JSONObject(content);
      if (!obj.isNull("message")) {
        message = obj.getString("message");
        pushMessage.setMessage(message);
      }

      if (!obj.isNull("uxid")) {
        pushMessage.setUxid(obj.getInt("uxid"));
      }

      if (!obj.isNull("ref")) {
        pushMessage.setRef(obj.getLong("ref"));
      }

      if (!obj.isNull("url")) {
        pushMessage.setUrl(obj.getString("url"));
      }

      if (!obj.isNull("appupdate")) {
        pushMessage.setCheckApp(obj.getBoolean("appupdate"));
      }
    } catch (Exception ex) {
      return null;
    }

    if (TextUtils.isEmpty(message)) {
      return null;
    }

    return pushMessage;
  }

  /**
   * Marks the not-connected case so keepAlive can reconnect instead of stopping.
   */
  private class MqttConnectivityException extends Exception {
    private static final long serialVersionUID = -7385866796799469420L;
  }
}
