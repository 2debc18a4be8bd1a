/*
 * Shows a bind-account screen that switches between a login panel and a logged-in panel according
 * to the SNS type and access token held in Preferences. A Sina or Tencent tap builds an
 * AuthorizeHelper. On success its authorizeListener stores the token, runs a LoginTask of type
 * 1001 and, when the bindType extra is "comment" or "share", forwards the launching intent's
 * extras to the reply or share screen and finishes. Logout runs a LoginTask of type 1002. Its
 * listener clears the token, broadcasts ACTION.BTN.MY.FOCUS, deletes cached files in the
 * background and redraws through initData, which onResume also calls.
 */
package com.dravivex.biztechnews.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.task.LoginTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.sns.Authorization;
import com.dravivex.sns.AuthorizeHelper;
import com.dravivex.sns.AuthorizeListener;
import com.dravivex.sns.SNSProvider;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class NewAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the activity itself so the anonymous listeners, tasks and persistence calls below can
     * use it as a Context.
     */
    private Context context;
    private LinearLayout llLoginTipView;
    private LinearLayout llLoginView;
    private LinearLayout llLogoutTipView;
    private LinearLayout llLogoutView;
    private ImageView btnSinaLogin;
    private ImageView btnQqWeiboLogin;
    private ImageView btnQqLogin;
    private View btnLogout;
    private TextView tvUserName;
    private ImageView ivUserAvatar;
    private ImageView ivUserType;
    /**
     * Read once from the launching intent; "comment" or "share" makes a successful bind move on to
     * that screen, while any other value, including null, keeps the user here.
     */
    private String bindType;
    /**
     * Replaced on each Sina or Tencent tap and kept in a field so onActivityResult can hand the
     * returned result to parserSinaCallback.
     */
    private AuthorizeHelper authorizeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;
        bindType = getIntent().getStringExtra("bindType");
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.label_bind_account));

        Button btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvUserName = (TextView) findViewById(R.id.tv_username);
        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        llLoginTipView = (LinearLayout) findViewById(R.id.ll_login_tip);
        llLogoutTipView = (LinearLayout) findViewById(R.id.ll_logout_tip);
        llLoginView = (LinearLayout) findViewById(R.id.login_view);
        llLogoutView = (LinearLayout) findViewById(R.id.ll_logout);
        btnSinaLogin = (ImageView) findViewById(R.id.btn_login_sina);
        btnQqWeiboLogin = (ImageView) findViewById(R.id.btn_login_qqweibo);
        btnQqLogin = (ImageView) findViewById(R.id.btn_login_qq);
        ivUserType = (ImageView) findViewById(R.id.iv_login_type_img);
        btnLogout = findViewById(R.id.btn_logout);

        btnSinaLogin.setOnClickListener(this);
        btnQqLogin.setOnClickListener(this);
        btnQqWeiboLogin.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        /**
         * 初始化夜间模式
         */
        initNightModel();
    }

    private void initData() {
        // The user counts as logged in only when both the SNS type and the access token are
        // non-null; if either is missing, the login panels are shown.
        if (Preferences.getSnsType() == null || Preferences.getSnsAccesstoken() == null) {
            llLogoutTipView.setVisibility(View.GONE);
            llLogoutView.setVisibility(View.GONE);
            llLoginTipView.setVisibility(View.VISIBLE);
            llLoginView.setVisibility(View.VISIBLE);
        } else {
            llLogoutTipView.setVisibility(View.VISIBLE);
            llLogoutView.setVisibility(View.VISIBLE);
            llLoginTipView.setVisibility(View.GONE);
            llLoginView.setVisibility(View.GONE);
            // Any stored type other than "Sina", such as "Tencent", gets the QQ weibo icon.
            if (Preferences.getSnsType().equals("Sina")) {
                ivUserType.setImageResource(R.drawable.ic_weibo);
            } else {
                ivUserType.setImageResource(R.drawable.ic_qq_weibo);
            }

            tvUserName.setText(Preferences.getUserName());

            // Whatever the image cache returns is shown at once; the callback swaps in the bitmap
            // if refresh is called later for the avatar URL.
            ivUserAvatar.setImageBitmap(WeibaoApplication.mImageCacheManager.get(Preferences
                    .getUserAvatar(), new ImageCacheCallback() {

                @Override
                public void refresh(String url, Bitmap bitmap) {
                    ivUserAvatar.setImageBitmap(bitmap);
                }
            }));
        }
    }

    private void initNightModel() {
        LinearLayout loginLayout = (LinearLayout) findViewById(R.id.account_layout);
        TextView tvLoginTip1 = (TextView) findViewById(R.id.tv_login_tip1);
        TextView tvLoginTip2 = (TextView) findViewById(R.id.tv_login_tip2);
        TextView tvLoginTip3 = (TextView) findViewById(R.id.tv_login_tip3);
        // The night and day branches set the same views, so a view added to one branch needs a
        // matching entry in the other.
        if (Preferences.isNightModel()) {
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar_night);
            findViewById(R.id.header_btn_frist)
                    .setBackgroundResource(
                            R.drawable.selector_btn_back_night);
            loginLayout.setBackgroundColor(getResources().getColor(R.color.night_bg));
            tvLoginTip1.setTextColor(getResources().getColor(R.color.night_title));
            tvLoginTip2.setTextColor(getResources().getColor(R.color.night_title));
            tvLoginTip3.setTextColor(getResources().getColor(R.color.night_title));
            tvUserName.setTextColor(getResources().getColor(R.color.night_title));
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(
                    R.drawable.ic_topbar);
            findViewById(R.id.header_btn_frist)
                    .setBackgroundResource(
                            R.drawable.selector_btn_back);
            loginLayout.setBackgroundResource(R.drawable.bg);
            tvLoginTip1.setTextColor(getResources().getColor(R.color.black));
            tvLoginTip2.setTextColor(getResources().getColor(R.color.black));
            tvLoginTip3.setTextColor(getResources().getColor(R.color.black));
            tvUserName.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * 登录事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_sina: {// sina登录
                // The connectivity check runs before any helper is built, so an offline tap only
                // shows a toast and leaves authorizeHelper unchanged.
                if (!Connectivity.isConnected(NewAccountActivity.this)) {
                    showToastCenter(getString(R.string.no_network_label));
                    return;
                }
                try {
                    // The result arrives asynchronously in authorizeListener, not as a return
                    // value here.
                    authorizeHelper = new AuthorizeHelper(this, new Authorization(
                            SNSProvider.Sina), authorizeListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authorizeHelper.requestAccessToken();
                break;
            }
            case R.id.btn_login_qqweibo: {// QQ登录
                if (!Connectivity.isConnected(NewAccountActivity.this)) {
                    showToastCenter(getString(R.string.no_network_label));
                    return;
                }
                try {
                    // Same flow as the Sina button, only with the Tencent provider.
                    authorizeHelper = new AuthorizeHelper(this, new Authorization(
                            SNSProvider.Tencent), authorizeListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authorizeHelper.requestAccessToken();
                break;
            }
            case R.id.btn_login_qq: {// QQ空间登录,通过shareSDK
                if (!Connectivity.isConnected(NewAccountActivity.this)) {
                    showToastCenter(getString(R.string.no_network_label));
                    return;
                }
                // QZone goes through ShareSDK rather than AuthorizeHelper, and its listener
                // callbacks have empty bodies, so this path does not touch Preferences or the
                // panels.
                Platform plat = ShareSDK.getPlatform(context, "QZone");
                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                plat.authorize();
                break;
            }
            case R.id.btn_logout: {// 注销登录
                // Both SNS types send the same request, type 1002, reported to logoutLinstener.
                if ("Tencent".equals(Preferences.getSnsType())) {
                    TaskParams params = new TaskParams();
                    params.put("type", 1002);
                    this.loginTask = new LoginTask(context);
                    this.loginTask.setListener(this.logoutLinstener);
                    this.loginTask.execute(params);
                } else {
                    TaskParams params = new TaskParams();
                    params.put("type", 1002);
                    this.loginTask = new LoginTask(context);
                    this.loginTask.setListener(this.logoutLinstener);
                    this.loginTask.execute(params);
                }
                break;
            }
        }
    }

    /**
     * Shared by login and logout; each new request replaces the reference, and the listener set on
     * it decides how the result is handled.
     */
    private LoginTask loginTask;

    // 注销登录请求线程
    TaskListener logoutLinstener = new TaskAdapter() {

        @Override
        public String getName() {
            return "LoginTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // OK and FAILED both clear the token and the cached files; any other result skips the
            // clearing, but initData still redraws from whatever Preferences hold.
            if (result == TaskResult.OK) {// 注销成功清除用户信息缓存
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
            } else if (result == TaskResult.FAILED) {
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
            }
            initData();
        }
    };

    //登录请求线程
    TaskListener loginLinstener = new TaskAdapter() {

        @Override
        public String getName() {
            return "LoginTask";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // OK keeps the token saved in onComplete; every other result clears it along with the
            // caches, so the initData call below falls back to the login panels.
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                showToastCenter("登录成功！");
            } else if (result == TaskResult.FAILED) {
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
                showToastCenter("登录失败！");
            } else {// 服务器端响应失败
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
                showToastCenter("登录失败！");
            }
            initData();
        }
    };

    /**
     * 授权回调监听
     */
    AuthorizeListener authorizeListener = new AuthorizeListener() {

        @Override
        public void onNotInstalled() {

        }

        @Override
        public void onVersionMisMatch() {

        }

        @Override
        public void onFailed(int code, String message) {
            // Only failure gives feedback; onNotInstalled, onVersionMisMatch and onCancel do
            // nothing.
            showToastCenter("授权失败！");
        }

        @Override
        public void onComplete(Authorization auth) {
            //是否首次显示了INTEREST
            boolean hasShowInterestGuide = WeibaoApplication.mDefaultPref.getBoolean("HasShowInterestTab", false);
            if (hasShowInterestGuide) {
                WeibaoApplication.mDefaultPref.edit().putBoolean("FirstIntoInterest", false).commit();
            }
            // The panels switch at once, before the server login below has answered.
            llLoginTipView.setVisibility(View.GONE);
            llLoginView.setVisibility(View.GONE);
            llLogoutTipView.setVisibility(View.VISIBLE);
            llLogoutView.setVisibility(View.VISIBLE);
            // The token details are written through the Tencent SDK's Util under fixed keys.
            // AUTHORIZETIME is stored in seconds, so 12345678 ms is saved as "12345".
            Util.saveSharePersistent(context, "ACCESS_TOKEN", auth.getAccessToken());
            Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(auth.getExpiresIn()));
            Util.saveSharePersistent(context, "OPEN_ID", auth.getOpenID());
            Util.saveSharePersistent(context, "REFRESH_TOKEN", auth.getRefreshToken());
            Util.saveSharePersistent(context, "CLIENT_ID", "YOUR_TENCENT_CLIENT_ID");
            Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf((System.currentTimeMillis() / 1000l)));
            // Stored before initData runs below, so initData takes its logged-in branch and reads
            // the user name and avatar from Preferences.
            Preferences.setSnsUserToken(auth);

            TaskParams params = new TaskParams();
            params.put("type", 1001);
            loginTask = new LoginTask(context);
            loginTask.setListener(loginLinstener);
            // Runs asynchronously; loginLinstener handles the result later and may clear the token
            // just saved.
            loginTask.execute(params);
            initData();

            // The extras are copied from the intent that opened this screen; commentid and weiboid
            // default to 0 when absent.
            if ("comment".equals(bindType)) {

                Intent intent = new Intent(context, ReplyCommentActivity.class);
                intent.putExtra("username", getIntent().getStringExtra("username"));
                intent.putExtra("commenttype", getIntent().getStringExtra("commenttype"));
                intent.putExtra("commentid", getIntent().getLongExtra("commentid", 0));
                intent.putExtra("weiboid", getIntent().getLongExtra("weiboid", 0));
                intent.putExtra("article", getIntent().getSerializableExtra("article"));
                startActivity(intent);
                finish();
            } else if ("share".equals(bindType)) {
                Intent intent = new Intent(context, EditShareActivtiy.class);
                // A stored type of "Tencent" picks the QQ weibo share type; any other type falls
                // back to Sina.
                if (Preferences.getSnsType().equals("Tencent")) {
                    intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                } else {
                    intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                }
                intent.putExtra("share", getIntent().getSerializableExtra("share"));
                intent.putExtra("weiboId", getIntent().getLongExtra("weiboId", 0));
                startActivity(intent);
                finish();
            } else {
                // With no forwarding target, the activity stays open and only broadcasts.
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
            }
        }

        @Override
        public void onCancel() {

        }
    };

    private void doClear() {

        // Runs the deletion off the main thread; the Boolean result only reports whether an
        // exception occurred, and onPostExecute takes no action on it.
        final android.os.AsyncTask<String, ProgressDialog, Boolean> clearTask = new android.os.AsyncTask<String, ProgressDialog, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Boolean ret = true;
                String path = DirUtil.getStoragePath("/dravivex/btn/article/");
                try {
                    // The article storage path is skipped when DirUtil returns null; the app cache
                    // directory is cleared either way.
                    if (path != null)
                        del(path);
                    if (context.getCacheDir().getPath() != null) {
                        del(context.getCacheDir().getPath());
                    }
                } catch (Exception e) {
                    // An exception stops further deletion and makes the task return false.
                    Log.e("ClearCache", e.getMessage(), e);
                    ret = false;
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        };
        clearTask.execute();
    }

    /**
     * Deletes a directory's contents recursively. An empty directory is deleted itself, but a
     * non-empty top directory is only emptied. For example, for A holding file x and subdirectory
     * B with file y, x is removed, del(B) removes y, then B, now empty, is deleted, and A remains.
     * A missing path or a plain file is ignored.
     */
    public void del(String filepath) throws IOException {
        File f = new File(filepath);
        if (f.exists() && f.isDirectory()) {
            if (f.listFiles().length == 0) {
                f.delete();
            } else {
                File delFile[] = f.listFiles();
                int i = f.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isDirectory()) {
                        // Emptying the subdirectory first is what lets the delete call below
                        // remove it.
                        del(delFile[j].getAbsolutePath());
                    }
                    delFile[j].delete();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the panels on every return to this screen, so a login or logout made elsewhere
        // is reflected here.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding happens only when a bindType was given and the returned resultCode is 1005.
        // Unlike onComplete, the comment intent here carries replyid and no article extra.
        if (!TextUtils.isEmpty(bindType)) {
            if (resultCode == 1005) {
                if ("comment".equals(bindType)) {

                    Intent intent = new Intent(context, ReplyCommentActivity.class);
                    intent.putExtra("username", getIntent().getStringExtra("username"));
                    intent.putExtra("commenttype", getIntent().getStringExtra("commenttype"));
                    intent.putExtra("replyid", getIntent().getLongExtra("replyid", 0));
                    intent.putExtra("commentid", getIntent().getLongExtra("commentid", 0));
                    intent.putExtra("weiboid", getIntent().getLongExtra("weiboid", 0));
                    startActivity(intent);
                    finish();
                } else if ("share".equals(bindType)) {
                    Intent intent = new Intent(context, EditShareActivtiy.class);
                    if (Preferences.getSnsType().equals("Tencent")) {
                        intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                    } else {
                        intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                    }
                    intent.putExtra("share", getIntent().getSerializableExtra("share"));
                    intent.putExtra("weiboId", getIntent().getLongExtra("weiboId", 0));
                    startActivity(intent);
                    finish();
                }
            }
        }
        // Once a helper exists, every result is passed on to it as well, including results that
        // triggered the forwarding above.
        if (authorizeHelper != null) {
            authorizeHelper.parserSinaCallback(requestCode, resultCode, data);
        }
    }
}
