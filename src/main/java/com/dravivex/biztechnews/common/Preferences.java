/*
 * Reads and writes the app's settings and account state in the SharedPreferences held by
 * WeibaoApplication.mDefaultPref; each setter opens an editor and commits it on the spot. Most
 * getters return a fixed default when a key is absent, and the default differs from method to
 * method. The SNS login methods also copy tokens into ShareSDK's store for one platform, chosen
 * from the provider name, and the clear method reads the stored SNS type to pick which platform
 * account to remove. Test mode and push state are not read from storage at all.
 */
package com.dravivex.biztechnews.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.sns.Authorization;
import com.dravivex.sns.SNSProvider;
import com.dravivex.util.Connectivity;

/**
 * 说明：EEBO首选项设定.
 */
public class Preferences {

    /**
     * KEYS holds the same string as Constants.PARAM_KEYS; getKeys and getKey both read it.
     */
    public static final String KEYS = "keys";
    public static final String SNS_ACCESSTOKEN = "access_token";
    public static final String SNS_EXPIRES_IN = "expires_in";
    public static final String SNS_TYPE = "sns_type";
    /**
     * SNS_USER_NAME and USER_NAME are the same key "user_name", so setSnsUserToken overwrites what
     * getUserName returns, and clearSnsUserToken removes it, after which getUserName returns an
     * empty string.
     */
    public static final String SNS_USER_ID = "user_id";
    public static final String SNS_USER_NAME = "user_name";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_NAME = "user_name";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String DEIVCE_TYPE = "device_type";
    public static final String HAS_ACCOUNT = "hasaccount";
    public static final String CNT_AUTHOR = "cnt_author";
    public static final String CNT_FAVORITES_ARTICLE = "cnt_favorites_article";
    public static final String CNT_FAVORITES_WEIBAO = "cnt_favorites_weibao";
    public static final String SESSICON_ID = "session_id";
    public static final String CNT_TOPIC = "cnt_topic";
    public static final String CONFIG_VER = "config_ver";
    public static final String ERROR_LOG_SUBMIT = "errorlogsubmit";
    public static final String SINA_WEIBO_ID = "sina_weibo_id";
    public static final String QQ_WEIBO_ID = "qq_weibo_id";
    public static final String APP_UPDATE = "appUpdate";
    public static final String CHECK_TIME = "checkTime";
    public static final String NEXT_CHECK_TIME = "nextCheckTime";
    public static final String VER_CODE = "versionCode";

    /**
     * 版本.
     */
    private static final String VERSION = "version";

    /**
     * 2G模式.
     */
    private static final String G2_MODE = "2g_mode";
    /**
     * 夜间模式.
     */
    private static final String NIGHT_MODE = "night_mode";
    /**
     * 字体大小.
     */
    private static final String FONT_SIZE = "font_size";
    /**
     * uuid字段
     */
    private static final String UUID = "uuid";
    
    /**
     * 语音开关
     */
    private static final String VOICE_SWITCH = "voice_switch";
    

    //检查更新
    public final static String PREF_CHECK_UPDATE = "checkupdate";
    // 测试环境开关
    public static final String TEST_MODE = "TEST_MODE";
    
    //错误日志上传开关
    public static final String ERROR_LOG_ENABLE = "errorlogenable";

    /**
     * isTestMode returns this value alone; while it is false, isTestMode returns false whatever
     * has been stored.
     */
    public static final boolean DEBUG = false;

    /**
     * 获取是否开启测试环境.
     *
     * @return
     */
    public static boolean isTestMode() {
        if (DEBUG) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置是否开启测试环境.
     *
     * @param isTest
     */
    public static void setTestMode(boolean isTest) {
        // Every setter follows this pattern: open an editor on WeibaoApplication.mDefaultPref, put
        // the value, and commit, which writes to disk synchronously on the calling thread.
        // mDefaultPref must already be set before any method here runs.
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putBoolean(TEST_MODE, isTest);
        editor.commit();
    }

    /**
     * 获取uuid
     *
     * @return
     */
    public static String getUUID() {
        // Returns "none" when no UUID has been saved, so callers must test for that string rather
        // than for null.
        return WeibaoApplication.mDefaultPref.getString(UUID, "none");
    }

    /**
     * 保存uuid
     *
     * @param uuid
     */
    public static void saveUUID(String uuid) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putString(UUID, uuid);
        editor.commit();
    }
    
    /**
     * 测试key
     *
     * @return
     */
    public static String getKeys() {
        // Reads the same key, with the same default, as getKey.
        return WeibaoApplication.mDefaultPref.getString(KEYS, "none");
    }
    
    /**
     * 获得账号类型
     * @return
     */
    public static int getAccountType() {
    	// Both account type and device type read 0 when unset, so a missing value can't be told
    	// apart from a stored 0.
    	return WeibaoApplication.mDefaultPref.getInt(ACCOUNT_TYPE, 0);
    }
    /**
     * 获得账号id
     * @return
     */
    public static String getAccountId() {
        // The empty-string defaults here and in getUserName and getUserAvatar mean callers should
        // check for empty, not null.
        return WeibaoApplication.mDefaultPref.getString(ACCOUNT_ID, "");
    }
    
    /**
     * 获得用户名
     * @return
     */
    public static String getUserName() {
    	return WeibaoApplication.mDefaultPref.getString(USER_NAME, "");
    }

    /**
     * 获取用户头像
     * @return
     */
    public static String getUserAvatar() {
        return WeibaoApplication.mDefaultPref.getString(USER_AVATAR, "");
    }
    
    /**
     * 获得设备类型
     * @return
     */
    public static int getDeivceType() {
    	return WeibaoApplication.mDefaultPref.getInt(DEIVCE_TYPE, 0);
    }
    
    /**
     * 获取账号登录状态
     * @return
     */
    public static boolean getHasAccount() {
    	return WeibaoApplication.mDefaultPref.getBoolean(HAS_ACCOUNT, false);
    }
    
    /**
     * 获得订阅数量
     * @return
     */
    public static int getCntAuthor() {
    	return WeibaoApplication.mDefaultPref.getInt(CNT_AUTHOR, 0);
    }
    
    /**
     * 获得关注的话题数量
     * @return
     */
    public static int getCntTopic() {
    	return WeibaoApplication.mDefaultPref.getInt(CNT_TOPIC, 0);
    }
    
    /**
     * 微报收藏数
     * @return
     */
    public static int getCntFavoritesWeibao() {
    	return WeibaoApplication.mDefaultPref.getInt(CNT_FAVORITES_WEIBAO, 0);
    }
    
    /**
     * 文章收藏数
     * @return
     */
    public static int getCntFavoritesArticle() {
    	return WeibaoApplication.mDefaultPref.getInt(CNT_FAVORITES_ARTICLE, 0);
    }
    /**
     * 会话id
     * @return
     */
    public static long getSessiconId() {
    	return WeibaoApplication.mDefaultPref.getLong(SESSICON_ID, 0);
    }
    
    /**
     * 获得配置文件版本号
     * @return
     */
    public static long getConfigVer() {
    	return WeibaoApplication.mDefaultPref.getLong(CONFIG_VER, 0);
    }
    /**
     * 判断是否发送错误日志
     * @return
     */
    public static boolean isSubmitErrorLog() {
    	return WeibaoApplication.mDefaultPref.getBoolean(ERROR_LOG_SUBMIT, false);
    }
    
    /**
     * 添加新浪微博账号id
     * @param sinaid
     */
    public static void setSinaWeiboId(String sinaid) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putString(SINA_WEIBO_ID, sinaid);
        editor.commit();
    }
    /**
     * 获取新浪微博账号id
     * @return
     */
    public static String getSinaWeiboId() {
    	// Unlike the SNS getters, this returns a fixed non-empty default when nothing is stored,
    	// so an emptiness test will not detect a missing id; getQQWeiboId behaves the same way.
    	return WeibaoApplication.mDefaultPref.getString(SINA_WEIBO_ID, "示例账号");
    }
    
    /**
     * 添加qq微博账号id
     * @param qqid
     */
    public static void setQQWeiboId(String qqid) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putString(QQ_WEIBO_ID, qqid);
        editor.commit();
    }
    /**
     * 获取qq微博账号id
     * @return
     */
    public static String getQQWeiboId() {
    	return WeibaoApplication.mDefaultPref.getString(QQ_WEIBO_ID, "example_qq_id");
    }
    
    
    
    
    
    
    /**
     * 设置用户第三方登录信息.
     * @param authorization
     */
    public static void setSnsUserToken(Authorization authorization) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        // All five SNS fields go into one editor and reach disk together at the commit at the end
        // of the method.
        editor.putString(SNS_ACCESSTOKEN, authorization.getAccessToken());
        editor.putLong(SNS_EXPIRES_IN, authorization.getExpiresIn());
        editor.putString(SNS_USER_NAME, authorization.getUserName());
        editor.putString(SNS_USER_ID, authorization.getUserId());
        // The provider name is stored as text; clearSnsUserToken later compares it with
        // SNSProvider.Sina.toString() to choose which platform account to remove.
        editor.putString(SNS_TYPE, authorization.getoAuthConfig().getSnsProvider().toString());
        
        Platform sinaWeibo;
        //如果是新浪微博
        if (authorization.getoAuthConfig().getSnsProvider().toString().equals("Sina")) {
        	 sinaWeibo = ShareSDK.getPlatform(WeibaoApplication.mContext, "SinaWeibo");
        	 PlatformDb sinaDb = sinaWeibo.getDb();
        	 sinaDb.putExpiresIn(authorization.getExpiresIn());
        	 sinaDb.putToken(authorization.getAccessToken());
        	 sinaDb.putTokenSecret(authorization.getAccessSecret());
        	 sinaDb.putUserId(authorization.getUserId());
        } else {    //腾讯微博
        	Platform qqWeibo = ShareSDK.getPlatform(WeibaoApplication.mContext, "TencentWeibo");
        	PlatformDb qqDb = qqWeibo.getDb();
        	qqDb.putExpiresIn(authorization.getExpiresIn());
        	qqDb.putToken(authorization.getAccessToken());
        	qqDb.putTokenSecret(authorization.getAccessSecret());
        	qqDb.putUserId(authorization.getUserId());
        }
        
        
        // Committed after the ShareSDK writes, so if one of those throws, none of the preference
        // values are saved.
        editor.commit();
    }

    /**
     * 清除用户第三方登录信息.
     */
    public static void clearSnsUserToken() {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        
        // SNS_TYPE is read before the commit below removes it; when no type is stored the read
        // gives "", which takes the else branch and removes the "TencentWeibo" account.
        if (WeibaoApplication.mDefaultPref.getString(SNS_TYPE,"").equals(SNSProvider.Sina.toString())) {
        	Platform sinaWeibo = ShareSDK.getPlatform(WeibaoApplication.mContext, "SinaWeibo");
            sinaWeibo.removeAccount();
        } else {
        	Platform qqWeibo = ShareSDK.getPlatform(WeibaoApplication.mContext, "TencentWeibo");
            qqWeibo.removeAccount();
        }
        
        editor.remove(SNS_ACCESSTOKEN);
        editor.remove(SNS_EXPIRES_IN);
        editor.remove(SNS_USER_NAME);
        editor.remove(SNS_USER_ID);
        editor.remove(SNS_TYPE);
        // The avatar is cleared together with the login fields.
        editor.remove(USER_AVATAR);
        editor.commit();
    }


    /**
     * 获取用户登录信息.
     * @return
     */
    public static String getSnsAccesstoken() {
        // The SNS getters return null when unset, except getSnsExpiresIn, which returns 0.
        return WeibaoApplication.mDefaultPref.getString(SNS_ACCESSTOKEN, null);
    }

    /**
     * 获取用户登录信息.
     * @return
     */
    public static long getSnsExpiresIn() {
        return WeibaoApplication.mDefaultPref.getLong(SNS_EXPIRES_IN, 0);
    }

    /**
     * 获取用户登录信息.
     * @return
     */
    public static String getSnsUserName() {
        return WeibaoApplication.mDefaultPref.getString(SNS_USER_NAME, null);
    }

    /**
     * 获取用户登录信息.
     * @return
     */
    public static String getSnsUserId() {
        return WeibaoApplication.mDefaultPref.getString(SNS_USER_ID, null);
    }

    /**
     * 获取用户登录信息.
     * @return
     */
    public static String getSnsType() {
        return WeibaoApplication.mDefaultPref.getString(SNS_TYPE, null);
    }

    /**
     * 获取字体大小.
     * @return
     */
    public static String getFontSize() {
        // Kept as text with the default "16", so callers must parse it before using it as a
        // number.
        return WeibaoApplication.mDefaultPref.getString(FONT_SIZE, "16");
    }

    /**
     * 设置字体大小.
     * @param fontSize
     */
    public static void setFontSize(String fontSize) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putString(FONT_SIZE, fontSize);
        editor.commit();
    }

    /**
     * 获取2G模式.
     * @return
     */
    public static boolean isG2Mode(Context context) {
        // On WiFi this returns false whatever is stored; on any other connection mode it returns
        // the stored flag, which defaults to true when it was never set.
        if (Connectivity.getConnectionMode(context).equals("WiFi")) {
            return false;
        } else {
            return WeibaoApplication.mDefaultPref.getBoolean(G2_MODE, true);
        }
    }


    /**
     * Reads the stored flag without the WiFi check, so it can be true while isG2Mode returns
     * false.
     */
    public static boolean getG2Mode() {
        return WeibaoApplication.mDefaultPref.getBoolean(G2_MODE, true);
    }

    /**
     * 设置2G模式.
     * @param g2mode
     */
    public static void setG2Mode(boolean g2mode) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putBoolean(G2_MODE, g2mode);
        editor.commit();
    }

    /**
     * 获取语音开关.
     * @return
     */
    public static boolean isVoiceOpen() {
        // Voice defaults to on, and night mode to off, when never set.
        return WeibaoApplication.mDefaultPref.getBoolean(VOICE_SWITCH, true);
    }

    /**
     * 设置语音开关.
     * @param voiceOpen
     */
    public static void setVoiceSwitch(boolean voiceOpen) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putBoolean(VOICE_SWITCH, voiceOpen);
        editor.commit();
    }

    /**
     * 获取夜间模式.
     * @return
     */
    public static boolean isNightModel() {
        return WeibaoApplication.mDefaultPref.getBoolean(NIGHT_MODE, false);
    }

    /**
     * 设置夜间模式.
     * @param perference
     */
    public static void setNightMode(boolean perference) {
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putBoolean(NIGHT_MODE, perference);
        editor.commit();
    }

    /**
     * 获取推送状态.
     * @return
     */
    public static boolean isEnablePush() {
        // Always true; no stored value affects it.
        return true;
    }

    /**
     * 获取key.
     * @return
     */
    public static String getKey() {
        return WeibaoApplication.mDefaultPref.getString(KEYS, "none");
    }

    /**
     * 设置key.
     * @param key
     */
    public static void setKey(String key) {
        // Writes the value that both getKey and getKeys return.
        SharedPreferences.Editor editor = WeibaoApplication.mDefaultPref.edit();
        editor.putString(KEYS, key);
        editor.commit();
    }

}
