/*
 * Shows one social account slot each for Sina and Tencent Weibo and lets the user bind or unbind
 * them; the stored account in Preferences decides which rows and labels appear. onResume and each
 * task listener call initData, which redraws the rows from Preferences. A bind-button tap either
 * starts authorization through AuthorizeHelper or, when that provider is already stored, runs a
 * LoginTask with type 1002 whose listener clears the token and the caches. Authorization success
 * stores the credentials, runs a LoginTask with type 1001, and may forward to a reply or share
 * screen chosen by the "bindType" extra. onActivityResult hands every activity result to the
 * current AuthorizeHelper.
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
import com.dravivex.util.Utility;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.io.IOException;

/* *
 * @className: AccountActivity
 * @description: 帐号登录界面(QQ和新浪微博)
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on each bind tap that starts authorization and null before the first one;
     * onActivityResult forwards results to it, so it must stay set across the authorization round
     * trip.
     */
    private AuthorizeHelper authorizeHelper;
    private ImageView ivSinaWeiboAvatar;
    private ImageView ivTencentWeiboAvatar;
    private TextView btnSinaWeibo;
    private TextView btnTencentWeibo;
    private TextView tvSinaWeiboUserName;
    private TextView tvTencentWeiboUserName;
    private TextView tvLoginTip;
    private TextView tvUnLoginTip;
    private TextView tvLoginedBenefit;
    private LinearLayout llSinaWeiboBind;
    private LinearLayout llTencentWeiboBind;
    /**
     * The most recently started login or logout task; each tap or completed authorization
     * overwrites it with a new LoginTask.
     */
    private LoginTask loginTask;
    /**
     * Read once from the launching intent; "comment" and "share" make a completed authorization
     * forward to another screen and finish, and any other value, null included, keeps the user
     * here.
     */
    private String bindType;
    /**
     * This activity itself, kept so the anonymous listeners and the cache-clearing AsyncTask can
     * build intents and reach the cache directory.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        context = this;
        bindType = getIntent().getStringExtra("bindType");
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("帐号登录");
        Button btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnBack.setVisibility(Button.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvLoginTip = (TextView) findViewById(R.id.tv_login_tip);
        tvUnLoginTip = (TextView) findViewById(R.id.tv_unlogin_tip);
        tvLoginedBenefit = (TextView) findViewById(R.id.tv_logined_benefit);
        llSinaWeiboBind = (LinearLayout) findViewById(R.id.ll_sina_weibo_bind);
        llTencentWeiboBind = (LinearLayout) findViewById(R.id.ll_tencent_weibo_bind);
        tvSinaWeiboUserName = (TextView) findViewById(R.id.tv_sina_weibo_username);
        tvTencentWeiboUserName = (TextView) findViewById(R.id.tv_tencent_weibo_username);

        btnSinaWeibo = (TextView) findViewById(R.id.btn_bind_sina);
        btnTencentWeibo = (TextView) findViewById(R.id.btn_bind_qq);
        ivSinaWeiboAvatar = (ImageView) findViewById(R.id.iv_sina_weibo_avatar);
        ivTencentWeiboAvatar = (ImageView) findViewById(R.id.iv_tencent_weibo_avatar);

        btnSinaWeibo.setOnClickListener(this);
        btnTencentWeibo.setOnClickListener(this);

        // Night mode is checked only here, so the title bar and back button keep the drawables
        // chosen at creation for the life of the activity.
        if (Preferences.isNightModel()){
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back_night);
        }else{
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            btnBack.setBackgroundResource(R.drawable.selector_btn_back);
        }
    }

    /* 根据登录状态刷新绑定界面*/
    private void initData(){
        // Both rows are reset to the unbound look first so the branches below only change the
        // bound provider's row; without this, a name and avatar from before a logout would stay on
        // screen.
        tvTencentWeiboUserName.setText("");
        ivTencentWeiboAvatar.setImageResource(R.drawable.ic_qq_weibo);
        btnTencentWeibo.setText(R.string.bind);

        tvSinaWeiboUserName.setText("");
        ivSinaWeiboAvatar.setImageResource(R.drawable.ic_weibo);
        btnSinaWeibo.setText(R.string.bind);
        // Counts as logged in only when both type and token are stored; if either is null, both
        // rows show with bind buttons.
        if (Preferences.getSnsType() != null && Preferences.getSnsAccesstoken() != null) {
            // When logged in, the tip in tvUnLoginTip is shown and the login tip and benefit text
            // are hidden; the else branch does the reverse.
            tvUnLoginTip.setVisibility(View.VISIBLE);
            tvLoginTip.setVisibility(View.GONE);
            tvLoginedBenefit.setVisibility(View.GONE);
            // Any stored type other than "Sina" is drawn as Tencent.
            if ("Sina".equals(Preferences.getSnsType())) {
                tvSinaWeiboUserName.setText(Preferences.getUserName());
                // The bitmap returned by get is shown at once, and the callback replaces it when
                // the cache calls refresh for this avatar URL.
                ivSinaWeiboAvatar.setImageBitmap(WeibaoApplication.mImageCacheManager.get(Preferences.getUserAvatar(),new ImageCacheCallback() {
                    @Override
                    public void refresh(String url,Bitmap bitmap) {
                        ivSinaWeiboAvatar.setImageBitmap(bitmap);
                    }
                }));
                btnSinaWeibo.setText(R.string.unbind);
                llSinaWeiboBind.setVisibility(View.VISIBLE);
                // Only the bound provider's row stays visible, so its button, now reading unbind,
                // is the only one reachable.
                llTencentWeiboBind.setVisibility(View.GONE);
            } else {
                tvTencentWeiboUserName.setText(Preferences.getUserName());
                ivTencentWeiboAvatar.setImageBitmap(WeibaoApplication.mImageCacheManager.get(Preferences.getUserAvatar(),new ImageCacheCallback() {
                    @Override
                    public void refresh(String url,Bitmap bitmap) {
                        ivTencentWeiboAvatar.setImageBitmap(bitmap);
                    }
                }));
                btnTencentWeibo.setText(R.string.unbind);
                llSinaWeiboBind.setVisibility(View.GONE);
                // When the Tencent row is alone its top margin is 15 dp, against 2 dp below the
                // Sina row in the unbound layout; dip2px turns those dp values into pixels for
                // this context.
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams)llTencentWeiboBind.getLayoutParams();
                llParams.setMargins(Utility.dip2px(context, 10), Utility.dip2px(context, 15), Utility.dip2px(context, 10), 0);
                llTencentWeiboBind.setVisibility(View.VISIBLE);
            }
        } else {
            llSinaWeiboBind.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams)llTencentWeiboBind.getLayoutParams();
            llParams.setMargins(Utility.dip2px(context, 10), Utility.dip2px(context, 2), Utility.dip2px(context, 10), 0);
            llTencentWeiboBind.setVisibility(View.VISIBLE);
            tvLoginTip.setVisibility(View.VISIBLE);
            tvLoginedBenefit.setVisibility(View.VISIBLE);
            tvUnLoginTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button toggles: it unbinds when its provider is the stored sns type and otherwise
        // starts authorization for that provider.
        switch (v.getId()) {
            case R.id.btn_bind_sina:
                // Without a network the tap only shows a toast and nothing else changes.
                if (!Connectivity.isConnected(this)) {
                    showToastCenter(getString(R.string.no_network_label));
                } else {
                    if ("Sina".equals(Preferences.getSnsType())) {
                        TaskParams params = new TaskParams();
                        // Type 1002 is paired with logoutLinstener here, while type 1001 at
                        // authorization completion is paired with loginLinstener.
                        params.put("type", 1002);
                        loginTask = new LoginTask(context);
                        loginTask.setListener(logoutLinstener);
                        loginTask.execute(params);
                    } else {
                        try {
                            // requestAccessToken starts the flow; its outcome arrives through
                            // authorizeListener, and activity results reach the helper through
                            // onActivityResult.
                            authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Sina),authorizeListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        authorizeHelper.requestAccessToken();
                    }
                }
                break;

            case R.id.btn_bind_qq:
                if (!Connectivity.isConnected(this)) {
                    showToastCenter(getString(R.string.no_network_label));
                } else {
                    if ("Tencent".equals(Preferences.getSnsType())) {
                        TaskParams params = new TaskParams();
                        params.put("type", 1002);
                        loginTask = new LoginTask(context);
                        loginTask.setListener(logoutLinstener);
                        loginTask.execute(params);
                    } else {
                        try {
                            authorizeHelper = new AuthorizeHelper(this, new Authorization(SNSProvider.Tencent), authorizeListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        authorizeHelper.requestAccessToken();
                    }
                }
                break;
        }
    }

    /* 注销任务监听*/
    TaskListener logoutLinstener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                Preferences.clearSnsUserToken();
                // The same action string is broadcast on each login and logout path after the
                // stored account changes.
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
            } else if (result == TaskResult.FAILED) {
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
            }
            initData();
        }

        @Override
        public String getName() {
            return "LoginTask";
        }
    };

    /* 登录任务监听*/
    TaskListener loginLinstener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            super.onPostExecute(task, result);
            if (result == TaskResult.OK) {
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                showToastCenter("登录成功！");
            } else if (result == TaskResult.FAILED) {
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
                showToastCenter("登录失败！");
            } else {
                Preferences.clearSnsUserToken();
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
                doClear();
                showToastCenter("登录失败！");
            }
            initData();
        }

        @Override
        public String getName() {
            return "LoginTask";
        }
    };

    /**
     * Version mismatch, not installed and cancel do nothing; a failure only shows a toast and
     * stores nothing.
     */
    AuthorizeListener authorizeListener = new AuthorizeListener() {
        @Override
        public void onVersionMisMatch() {

        }

        @Override
        public void onNotInstalled() {

        }

        @Override
        public void onFailed(int result, String msg) {
            showToastCenter("授权失败！");
        }

        @Override
        public void onComplete(Authorization authentication) {
            // "FirstIntoInterest" is set to false only when "HasShowInterestTab" is already true;
            // otherwise it is left unchanged.
            boolean hasShowInterestGuide = WeibaoApplication.mDefaultPref.getBoolean("HasShowInterestTab", false);
            if(hasShowInterestGuide)//使得兴趣第一次引导失效
                WeibaoApplication.mDefaultPref.edit().putBoolean("FirstIntoInterest",false).commit();
            tvLoginTip.setVisibility(View.GONE);
            tvLoginedBenefit.setVisibility(View.GONE);
            tvUnLoginTip.setVisibility(View.VISIBLE);

            // The credentials of either provider are written under these keys through the Tencent
            // SDK's Util, all as strings.
            Util.saveSharePersistent(context, "ACCESS_TOKEN",
                    authentication.getAccessToken());
            Util.saveSharePersistent(context, "EXPIRES_IN",
                    String.valueOf(authentication.getExpiresIn()));
            Util.saveSharePersistent(context, "OPEN_ID",
                    authentication.getOpenID());
            Util.saveSharePersistent(context, "REFRESH_TOKEN",
                    authentication.getRefreshToken());
            Util.saveSharePersistent(context, "CLIENT_ID",
                    "YOUR_TENCENT_CLIENT_ID");
            // Stored in whole seconds: for example, 5 500 ms since the epoch is divided by 1000
            // and stored as "5".
            Util.saveSharePersistent(context, "AUTHORIZETIME",
                    String.valueOf(System.currentTimeMillis() / 1000l));// 授权时间

            // Must come before initData below and before the getSnsType read in the share branch,
            // since both read the stored account.
            Preferences.setSnsUserToken(authentication);

            TaskParams params = new TaskParams();
            params.put("type", 1001);
            loginTask = new LoginTask(context);
            loginTask.setListener(loginLinstener);
            // execute runs asynchronously, so initData on the next line draws the new account at
            // once and loginLinstener redraws again when the task ends, clearing the account if it
            // failed.
            loginTask.execute(params);
            initData();
            // Forwarding happens without waiting for the LoginTask result; finish removes this
            // screen so Back does not return to it.
            if ("comment".equals(bindType)) {
                Intent intent = new Intent(context, ReplyCommentActivity.class);
                intent.putExtra("username", getIntent().getStringExtra("username"));
                intent.putExtra("commenttype", getIntent().getStringExtra("commenttype"));
                // getLongExtra yields 0 when the launching intent lacks the extra.
                intent.putExtra("commentid", getIntent().getLongExtra("commentid", 0));
                intent.putExtra("weiboid", getIntent().getLongExtra("weiboid", 0));
                intent.putExtra("article", getIntent().getSerializableExtra("article"));
                AccountActivity.this.startActivity(intent);
                AccountActivity.this.finish();
            } else if ("share".equals(bindType)) {
                Intent intent = new Intent(context, EditShareActivtiy.class);
                // A stored type of "Tencent" selects the QQ share type; any other type selects the
                // Sina share type.
                if (Preferences.getSnsType().equals("Tencent")) {
                    intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                } else {
                    intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                }
                intent.putExtra("share", getIntent().getSerializableExtra("share"));
                intent.putExtra("weiboId", getIntent().getLongExtra("weiboId", 0));
                AccountActivity.this.startActivity(intent);
                AccountActivity.this.finish();
            }else{
                // With no forwarding target the user stays here, and this extra broadcast repeats
                // the one the login listener sends on OK.
                sendBroadcast(new Intent("ACTION.BTN.MY.FOCUS"));
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Deletion runs on a background thread; the Boolean result is not used, and an exception only
     * gets logged under "ClearCache" and makes the result false.
     */
    private void doClear() {
        AsyncTask<String, ProgressDialog, Boolean> clearTask = new AsyncTask<String, ProgressDialog, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The article cache path and the app cache directory are both emptied, each only
                // when its path is non-null.
                String articleCacheFilePath = DirUtil.getStoragePath("/dravivex/btn/article/");
                Boolean result = false;
                try {
                    if (articleCacheFilePath != null) {
                        del(articleCacheFilePath);
                    }
                    if (context.getCacheDir().getPath() != null) {
                        del(context.getCacheDir().getPath());
                    }
                    result = true;
                } catch (Exception e) {
                    Log.e("ClearCache", e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        };
        clearTask.execute();
    }

    /**
     * Paths that do not exist or are plain files are ignored. An empty directory is deleted;
     * otherwise each child is deleted, with subdirectories emptied first, and the directory itself
     * is kept. For example, del on A holding file x and folder B with file y deletes y, then B
     * (now empty), then x, and A remains.
     */
    public void del(String filepath) throws IOException {
        File f = new File(filepath);// 定义文件路径
        if (f.exists() && f.isDirectory()) {// 判断是否为存在的目录
            if (f.listFiles().length == 0) {// 若目录下没有文件则直接删除
                f.delete();
            } else {// 若有则把文件放进数组，并判断是否有下级目录
                File[] delFile = f.listFiles();
                int i = f.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isDirectory()) {
                        // The recursive call empties the subdirectory so that the delete on the
                        // next line can remove it.
                        del(delFile[j].getAbsolutePath());// 递归调用del方法并取得子目录路径
                    }
                    delFile[j].delete();// 删除文件
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1005 with a non-empty bindType forwards the same way as onComplete; finish
        // does not stop this method, so the helper below still gets the result.
        if(! TextUtils.isEmpty(bindType) && resultCode == 1005){
            if ("comment".equals(bindType)) {
                Intent intent = new Intent(context, ReplyCommentActivity.class);
                intent.putExtra("username", getIntent().getStringExtra("username"));
                intent.putExtra("commenttype", getIntent().getStringExtra("commenttype"));
                intent.putExtra("commentid", getIntent().getLongExtra("commentid", 0));
                intent.putExtra("weiboid", getIntent().getLongExtra("weiboid", 0));
                intent.putExtra("article", getIntent().getSerializableExtra("article"));
                AccountActivity.this.startActivity(intent);
                AccountActivity.this.finish();
            } else if ("share".equals(bindType)) {
                Intent intent = new Intent(context, EditShareActivtiy.class);
                if (Preferences.getSnsType().equals("Tencent")) {
                    intent.putExtra("share_type", Constants.SHARE_QQ_WEIBO);
                } else {
                    intent.putExtra("share_type", Constants.SHARE_SINA_WEIBO);
                }
                intent.putExtra("share", getIntent().getSerializableExtra("share"));
                intent.putExtra("weiboId", getIntent().getLongExtra("weiboId", 0));
                AccountActivity.this.startActivity(intent);
                AccountActivity.this.finish();
            }
        }
        // Guards the case where no bind tap has created a helper yet.
        if (authorizeHelper != null) {
            authorizeHelper.parserSinaCallback(requestCode, resultCode, data);
        }
    }
}
