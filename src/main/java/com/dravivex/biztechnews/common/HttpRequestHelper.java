/*
 * Wraps every call the app makes to its own news server, and to the Sina and Tencent weibo
 * services, as one Java method per endpoint. A method builds its request from its arguments plus
 * device data (DeviceUtil), stored account values (Preferences) and manifest data. It sends the
 * request through the private get/post helpers, which all use the one shared HttpClientPro, and
 * parses the reply into an Account, a Message or a raw string. Server URLs come from the static
 * BASE_URL and READ_URL fields. getInstance may point these at the dev hosts, so callers should
 * obtain the helper through getInstance before building any URL.
 */
package com.dravivex.biztechnews.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Account;
import com.dravivex.biztechnews.entity.Message;
import com.dravivex.http.HttpClientPro;
import com.dravivex.http.RequestParameters;
import com.dravivex.http.ResponsePro;
import com.dravivex.util.DeviceUtil;
import com.dravivex.util.Utility;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hand-built instances work too, but only getInstance applies the test-mode URL switch, and every
 * method reads the static URL fields at call time.
 */
public class HttpRequestHelper {

    public static final String TAG = "DataApi";
    /**
     * Held by the singleton for as long as the process lives; it is whichever context reached
     * getInstance first.
     */
    private Context mContext;
    /**
     * One client shared by all requests; every get and post overload below delegates to it.
     */
    private HttpClientPro mHttpClient;
    private DeviceUtil mDeviceUtil;
    /**
     * Created lazily by getInstance and never reset, so later calls get this same object whatever
     * context they pass.
     */
    private static HttpRequestHelper sInstance;
    public static final String APIVER = "1.0";
    public final String DEF_KEY = "YOUR_DEF_KEY";

    /**
     * Not final: getInstance replaces it with BASE_URL_DEV when test mode is on, and every
     * endpoint method concatenates its path onto the current value.
     */
    public static String BASE_URL = "http://api.newsreader.example/1.0/";
    public static String READ_URL = "http://api.newsreader.example/";
    public static String BASE_WEIBO_URL = "https://api.weibo.com/2/";
    /**
     * Dev counterparts of BASE_URL and READ_URL, with the same path layout, so endpoint paths
     * built below work against either host.
     */
    public static final String BASE_URL_DEV = "http://api-dev.newsreader.example:8030/1.0/";
    public static final String READ_URL_DEV = "http://api-dev.newsreader.example:8030/";

    public HttpRequestHelper(Context context) {
        mContext = context;
        mHttpClient = new HttpClientPro();
        mDeviceUtil = new DeviceUtil(mContext);
    }

    /**
     * Test mode is checked on every call, not only the first, so turning it on takes effect the
     * next time any caller fetches the instance. When test mode is off, each field is assigned its
     * own current value.
     */
    public static HttpRequestHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpRequestHelper(context);
        }
        // Static fields are shared with getReadLaterUrl, which reads READ_URL without going
        // through an instance.
        BASE_URL = Preferences.isTestMode() ? BASE_URL_DEV : BASE_URL;
        READ_URL = Preferences.isTestMode() ? READ_URL_DEV : READ_URL;
        return sInstance;
    }

    /**
     * Post请求
     */
    private ResponsePro post(String url, List<RequestParameters> params)
            throws Exception {
        return post(url, params, false);
    }

    private ResponsePro post(String url, List<RequestParameters> params, boolean gzip)
            throws Exception {
        // The two-argument overload always passes false here, so form posts are sent uncompressed
        // unless a caller asks for gzip.
        return mHttpClient.post(url, params, gzip);
    }

    /**
     * Post请求
     */
    private ResponsePro post(String url, String json)
            throws Exception {
        // Sends the string as the request body; callers pass JSONObject.toString() or, for
        // bodiless actions, an empty string.
        return mHttpClient.post(url, json);
    }

    /**
     * Get请求
     */
    private ResponsePro get(String url, List<RequestParameters> parameters)
            throws Exception {
        String urlWithParameter = url;
        // encodeParams returns an empty string for an empty list, so the check below then leaves
        // the URL without a trailing '?'. For example, p=2 and sid=abc give url?p=2&sid=abc.
        String parameterString = encodeParams(parameters);
        if (parameterString != null && !parameterString.equals("")) {
            urlWithParameter += "?" + parameterString;
        }
        return mHttpClient.get(urlWithParameter);
    }

    /**
     * Get请求
     */
    private ResponsePro get(String url)
            throws Exception {
        return mHttpClient.get(url);
    }

    /**
     * 终端注册
     */
    public Account register() throws Exception {
        // Collects device identifiers into one JSON body; the returned Account is parsed from the
        // server reply, and any failure in the post or the parse is thrown to the caller.
        JSONObject obj = new JSONObject();
        obj.put("imsi", mDeviceUtil.getSubscriberId());
        obj.put("mfg", getSource());
        obj.put("deviceid", mDeviceUtil.getAndroidId());
        obj.put("uuid", Utility.getUUID(mContext));
        obj.put("ver", getAppVersionName(mContext));
        obj.put("imei", mDeviceUtil.getDeviceId());
        obj.put("model", mDeviceUtil.getModel());
        obj.put("std", "a1.3");
        obj.put("macaddress", mDeviceUtil.getLocalMacAddress());
        obj.put("osver", mDeviceUtil.getReleaseVersion());
        obj.put("brand", mDeviceUtil.getManufacturer());
        obj.put("telco", mDeviceUtil.getNetworkOperatorName());
        // Height comes first, so a 1920-high, 1080-wide display is sent as "1920x1080";
        // getBannerAd builds the same string.
        obj.put("screensize", mDeviceUtil.getDisplayHeight() + "x" + mDeviceUtil.getDisplayWidth());
        ResponsePro res = post(BASE_URL + "account/registerandroid", obj.toString());
        return new Account(res.asJSONObject());
    }

    public Account login(String conn, String source) throws Exception {
        JSONObject obj = new JSONObject();
        // Uses Preferences.getKey(), while the GET endpoints such as getShareConfig send
        // Preferences.getKeys().
        obj.put("keys", Preferences.getKey());
        obj.put("mfg", getSource());
        obj.put("ver", getAppVersionName(mContext));
        obj.put("osver", mDeviceUtil.getReleaseVersion());
        obj.put("telco", mDeviceUtil.getNetworkOperatorName());
        obj.put("macaddress", mDeviceUtil.getLocalMacAddress());
        obj.put("conn", conn);
        obj.put("source", source);
        ResponsePro res = post(BASE_URL + "account/login", obj.toString());
        return new Account(res.asJSONObject());
    }

    /**
     * 广告
     */
    public Message getDownloadAds() throws Exception {
        // Posts an empty body; the endpoint needs no arguments from the client.
        ResponsePro res = post(BASE_URL + "ad/download_startup", "");
        return new Message(res.asJSONObject());
    }

    public Message getShareConfig() throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        // Query values go through encodeParams, so they are percent-encoded by encode before being
        // appended to the URL.
        parameters.add(new RequestParameters("keys", Preferences.getKeys()));
        parameters.add(new RequestParameters("std", "a1.3"));
        ResponsePro res = get(BASE_URL + "account/getconfig", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 登录状态判断
     */
    public Account session(String conn) throws Exception {
        JSONObject obj = new JSONObject();
        // Sends the same fields as login minus source, to a different endpoint.
        obj.put("keys", Preferences.getKey());
        obj.put("mfg", getSource());
        obj.put("ver", getAppVersionName(mContext));
        obj.put("osver", mDeviceUtil.getReleaseVersion());
        obj.put("telco", mDeviceUtil.getNetworkOperatorName());
        obj.put("macaddress", mDeviceUtil.getLocalMacAddress());
        obj.put("conn", conn);
        ResponsePro res = post(BASE_URL + "account/session", obj.toString());
        return new Account(res.asJSONObject());
    }

    public Account loginWeibo(String provider, String uid, String username, String token, String conn) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("keys", Preferences.getKey());
        obj.put("mfg", getSource());
        obj.put("ver", getAppVersionName(mContext));
        obj.put("userid", uid);
        // The username is percent-encoded with encode before being put in the JSON, so a space is
        // sent as %20 inside the JSON string.
        obj.put("username", encode(username));
        obj.put("usertoken", token);
        obj.put("conn", conn);
        ResponsePro res;
        // The comparison is exact and case-sensitive: only "Sina" selects the weibo path, and any
        // other value, including null, goes to the qweibo path. Both live under READ_URL, not
        // BASE_URL.
        if ("Sina".equals(provider)) {
            res = post(READ_URL + "sns/weibo/login", obj.toString());
        } else {
            res = post(READ_URL + "sns/qweibo/login", obj.toString());
        }
        return new Account(res.asJSONObject());
    }

    public Account logoutWeibo(String provider) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        // The Sina logout sends only keys and user_id; the other branch adds user_name as well.
        parameters.add(new RequestParameters("keys", Preferences.getKeys()));
        parameters.add(new RequestParameters("user_id", Preferences.getSnsUserId()));
        ResponsePro res;
        if ("Sina".equals(provider)) {
            res = get(READ_URL + "sns/weibo/logout", parameters);
        } else {
            parameters.add(new RequestParameters("user_name", encode(Preferences.getSnsUserName())));
            res = get(READ_URL + "sns/qweibo/logout", parameters);
        }
        return new Account(res.asJSONObject());
    }

    public String buildArticleUrl(long artid) {
        // For artid 42 this gives READ_URL + "read/article/42/", so it follows the dev host when
        // test mode is on.
        return READ_URL + "read/article/" + artid + "/";
    }

    /**
     * Whether url is on the app's own page server, the host of READ_URL, compared
     * case-insensitively. A url with no host, for example a relative or malformed one, is not.
     */
    public boolean isReadHost(String url) {
        // READ_URL is parsed on each call, so the check follows the test-mode host switch.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(READ_URL).getHost());
    }


    /**
     * 选题
     */
    public Message getArticle(long artid) throws Exception {
        // Unlike the list methods, the article id is part of the path and no query string is
        // added.
        ResponsePro res = get(BASE_URL + "article/" + artid);
        return new Message(res.asJSONObject());
    }

    /**
     * 导语列表
     */
    public Message getArticleList(String page, String searchid, String sincetime, boolean isoffline) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // The download flag is added only for offline fetches; otherwise the parameter is left out
        // entirely rather than sent as 0.
        if (isoffline) {
            parameters.add(new RequestParameters("download", "1"));
        }
        ResponsePro res = get(BASE_URL + "articlelist/hot", parameters);
        return new Message(res.asJSONObject());
    }

    public Message getVideoArticleList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "articlelist/video", parameters);
        return new Message(res.asJSONObject());
    }

    public Message getInterestArticleList(String page, String searchid, String sincetime, boolean isoffline) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        if (isoffline) {
            parameters.add(new RequestParameters("download", "1"));
        }
        ResponsePro res = get(BASE_URL + "articlelist/interest", parameters);
        return new Message(res.asJSONObject());
    }

    public Message getSubscribedArticleList(String page, String searchid, String sincetime, boolean isoffline)
            throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        if (isoffline) {
            parameters.add(new RequestParameters("download", "1"));
        }
        ResponsePro res = get(BASE_URL + "articlelist/subscribed", parameters);
        return new Message(res.asJSONObject());
    }

    public Message getSpecialArticleList(long artid, String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // Same paging triple of p, sid and st as the other lists, with the group id placed in the
        // path.
        ResponsePro res = get(BASE_URL + "articlelist/group/" + artid, parameters);
        return new Message(res.asJSONObject());
    }
    // 话题文章列表
    public Message getTopicArticleList(int topicId, String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // Every list method here sends the same three paging parameters, p, sid and st, and
        // differs only in the path.
        ResponsePro res = get(BASE_URL + "topic/" + topicId + "/articlelist", parameters);
        return new Message(res.asJSONObject());
    }
    // 作者文章列表
    public Message getAuthorArticleList(long autid, String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "author/" + autid + "/articlelist", parameters);
        return new Message(res.asJSONObject());
    }
    // 热门作者列表
    public Message getAuthorList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "authorlist/hot", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 快讯首页
     */
    public Message getNewsList(String page, final String sid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", sid));
        parameters.add(new RequestParameters("st", sincetime));
        // The weibao paths are the ones addCollection, getCommentList and the share methods pick
        // when the type is "news".
        ResponsePro res = get(BASE_URL + "weibaolist", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 评论列表
     */
    public Message getCommentList(String id, String page, String searchId, String type, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchId));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        // Only the exact string "news" selects the weibao path; every other type, including null,
        // falls through to the article path. addCollection, delCollection, replyComment,
        // addComment and delComment use the same rule.
        if ("news".equals(type)) {
            res = get(BASE_URL + "weibao/" + id + "/commentlist", parameters);
        } else {
            res = get(BASE_URL + "article/" + id + "/commentlist", parameters);
        }
        return new Message(res.asJSONObject());
    }

    /**
     * 腾讯微博发布
     **/
    public void updateQqWeibo(String content, Context context, HttpCallback mCallBack) {
        // Rebuilds the Tencent account from the SNS token, expiry and user id saved in
        // Preferences. The call returns at once, and the result reaches mCallBack.
        AccountModel am = new AccountModel();
        am.setAccessToken(Preferences.getSnsAccesstoken());
        am.setExpiresIn(Preferences.getSnsExpiresIn());
        am.setOpenID(Preferences.getSnsUserId());
        WeiboAPI weiboAPI = new WeiboAPI(am);
        // Uses the context argument rather than mContext. The numeric arguments are passed to the
        // Tencent SDK exactly as written.
        weiboAPI.addWeibo(context, content, "json", 0.0, 0.0, 1, 0, mCallBack, null, 4);
    }

    /**
     * 新浪微博分享
     *
     * @param content
     */
    public void updateSinaWeibo(String content, RequestListener listener) {
        // The Sina SDK token takes its expiry as a string, so the stored value is converted with
        // String.valueOf.
        Oauth2AccessToken accessToken = new Oauth2AccessToken(Preferences.getSnsAccesstoken(), String.valueOf(Preferences.getSnsExpiresIn()));
        StatusesAPI statusesAPI = new StatusesAPI(accessToken);
        // Asynchronous: the outcome arrives through listener, not as a return value.
        statusesAPI.update(content, "", "", listener);
    }

    /**
     * 转发新浪微博
     */
    public void repostSinaWeibo(long weiboId, String content, RequestListener listener) {
        // Unlike updateSinaWeibo, the token and expiry come from the ShareSDK platform store, not
        // from Preferences. The static application context is used, not mContext.
        Platform platform = ShareSDK.getPlatform(WeibaoApplication.mContext, "SinaWeibo");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(platform.getDb().getToken(), platform.getDb().getExpiresIn() + "");
        StatusesAPI statusesAPI = new StatusesAPI(accessToken);
        statusesAPI.repost(weiboId, content, com.weibo.sdk.android.api.WeiboAPI.COMMENTS_TYPE.CUR_STATUSES, listener);
    }

    /**
     * 热词推荐
     */
    public Message getSearchWordkeys(String type) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("type", type));
        ResponsePro res;
        // The type argument is sent as a query parameter, not a path segment.
        res = get(BASE_URL + "search/buzzwords", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 搜索结果（文章）
     */
    public Message getSearchArticle(String key, String page, String sid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", sid));
        parameters.add(new RequestParameters("keyword", key));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        // getSearchInterest sends this same request, with the same parameters, to the same
        // search/trinity path.
        res = get(BASE_URL + "search/trinity", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 搜索结果（作者）
     */
    public Message getSearchAuthor(String key, String page, String sid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", sid));
        parameters.add(new RequestParameters("keyword", key));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        res = get(BASE_URL + "search/author", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 搜索结果（快讯）
     */
    public Message getSearchNews(String key, String page, String sid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", sid));
        parameters.add(new RequestParameters("keyword", key));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        res = get(BASE_URL + "search/weibao", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 快讯详情
     */
    public Message getNews(long newsId) throws Exception {
        ResponsePro res;
        // The id goes into the path, so the request carries no query string.
        res = get(BASE_URL + "weibao/" + newsId);
        return new Message(res.asJSONObject());
    }

    /**
     * 搜索结果（关注）
     */
    public Message getSearchInterest(String key, String page, String sid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", sid));
        parameters.add(new RequestParameters("keyword", key));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        res = get(BASE_URL + "search/trinity", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 收藏快讯列表
     */
    public Message getCollectionNewsList(String page, String searchId, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchId));
        parameters.add(new RequestParameters("st", sincetime));
        // Favorites lists share the paging triple; the weibao and article lists differ only in
        // path.
        ResponsePro res = get(BASE_URL + "weibaolist/favorites", parameters);
        return new Message(res.asJSONObject());
    }

    public Message getCollectionArticleList(String page, String searchId, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchId));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "articlelist/favorites", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 添加收藏
     */
    public String addCollection(String id, String type) throws Exception {

        ResponsePro res;
        // Adding a favorite is a GET with the id in the path. The raw reply text is returned,
        // unparsed, to the caller.
        if ("news".equals(type)) {
            res = get(BASE_URL + "favorites/weibao/" + id + "/add");
        } else {
            res = get(BASE_URL + "favorites/article/" + id + "/add");
        }
        return res.asString();
    }

    /**
     * 取消收藏
     */
    public String delCollection(String id, String type) throws Exception {

        ResponsePro res;
        if ("news".equals(type)) {
            // Mirrors addCollection, with the trailing path segment "delete" instead of "add".
            res = get(BASE_URL + "favorites/weibao/" + id + "/delete");
        } else {
            res = get(BASE_URL + "favorites/article/" + id + "/delete");
        }
        return res.asString();
    }

    /**
     * 开屏广告
     */
    public Message getStartAd() throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        // This is the only method that uses the form-parameter post rather than a JSON body.
        parameters.add(new RequestParameters("positionid", "1"));
        ResponsePro res = post(BASE_URL + "ad/start", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 横幅广告
     */
    public Message getBannerAd(int adType, String conn, int groupid) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("positionid", adType);
        obj.put("screensize", mDeviceUtil.getDisplayHeight() + "x" + mDeviceUtil.getDisplayWidth());
        obj.put("groupid", groupid);
        obj.put("conn", conn);
        ResponsePro res;
        // Ad types 3 and 4 go to ad/banner, and all others go to ad/line. For example, adType 4
        // posts to ad/banner and adType 1 posts to ad/line. The same JSON body is sent either way.
        if (adType == 4 || adType == 3)
            res = post(BASE_URL + "ad/banner", obj.toString());
        else
            res = post(BASE_URL + "ad/line", obj.toString());
        return new Message(res.asJSONObject());
    }
    /**
     * 订阅作者列表
     */
    public Message getSubscibedAuthorList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "authorlist/subscribed", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 推荐作者列表
     */
    public Message getRecommendAuthorList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "authorlist/recommend", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 热门作者列表
     */
    public Message getHotAuthorList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // Requests the same path as getAuthorList, with the same parameters.
        ResponsePro res = get(BASE_URL + "authorlist/hot", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 获取作者详情
     */
    public Message getAuthorInfo(long autid) throws Exception {
        ResponsePro res = get(BASE_URL + "author/" + autid);
        return new Message(res.asJSONObject());
    }
    /**
     * 订阅作者
     */
    public Message subscribeAuthor(long autid) throws Exception {
        // Subscribing and unsubscribing are plain GETs whose only argument is the author id in the
        // path.
        ResponsePro res = get(BASE_URL + "author/" + autid + "/subscribe");
        return new Message(res.asJSONObject());
    }
    /**
     * 取消订阅作者
     */
    public Message unSubscribeAuthor(long autid) throws Exception {
        ResponsePro res = get(BASE_URL + "author/" + autid + "/unsubscribe");
        return new Message(res.asJSONObject());
    }
    /**
     * 获取推荐话题列表
     */
    public Message getTopicList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "topiclist/recommend", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 获取已订阅话题列表
     */
    public Message getMySubTopicList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "topiclist/followed", parameters);
        return new Message(res.asJSONObject());
    }

    /**
     * 获取话题详情
     */
    public Message getTopicInfo(int topid) throws Exception {
        ResponsePro res = get(BASE_URL + "topic/" + topid + "/info");
        return new Message(res.asJSONObject());
    }
    /**
     * 订阅话题
     */
    public Message followTopic(int topid) throws Exception {
        // Following and unfollowing a topic are GETs, mirroring the author subscribe pair.
        ResponsePro res = get(BASE_URL + "topic/" + topid + "/follow");
        return new Message(res.asJSONObject());
    }
    /**
     * 取消订阅话题
     */
    public Message unFollowTopic(int topid) throws Exception {
        ResponsePro res = get(BASE_URL + "topic/" + topid + "/unfollow");
        return new Message(res.asJSONObject());
    }
    /**
     * 获取评论消息
     */
    public Message getMyMessage(String page, String searchId, String type , String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchId));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res;
        // Only "comment" selects the user's own comment list; any other type reads the reply list.
        if ("comment".equals(type)) {
            res = get(BASE_URL + "user/commentlist", parameters);
        } else {
            res = get(BASE_URL + "reply/commentlist", parameters);
        }
        return new Message(res.asJSONObject());
    }
    /**
     * 获取全网动态消息
     */
    public Message getAllDynamicList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "timeline/all", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 获取我的动态消息
     */
    public Message getMyDynamicList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "timeline/my", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 获取好奇点消息
     */
    public Message getMyMessageList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        ResponsePro res = get(BASE_URL + "timeline/message", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 获取系统消息
     */
    public Message getSystemMessageList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // The path carries a fixed segment 1 and a trailing slash, so the query begins right after
        // the slash.
        ResponsePro res = get(BASE_URL + "timeline/privatemessage/1/", parameters);
        return new Message(res.asJSONObject());
    }
    /**
     * 喜欢，分享，转发
     */
    public Message doDynamicAction(String url, String content) throws Exception {
        JSONObject obj = new JSONObject();
        // The caller passes the full target URL, so nothing here prefixes BASE_URL. The body is
        // built from the logged-in user's stored profile. User name and content are
        // percent-encoded before being put in the JSON.
        obj.put("account_id", Preferences.getAccountId());
        obj.put("account_type", Preferences.getAccountType());
        obj.put("user_avatar", Preferences.getUserAvatar());
        obj.put("user_name", encode(Preferences.getUserName()));
        obj.put("content", encode(content));
        ResponsePro res = post(url, obj.toString());
        return new Message(res.asJSONObject());
    }

    /**
     * Same body as the overload above minus the content field, for actions that carry no text.
     */
    public Message doDynamicAction(String url) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("account_id", Preferences.getAccountId());
        obj.put("account_type", Preferences.getAccountType());
        obj.put("user_avatar", Preferences.getUserAvatar());
        obj.put("user_name", encode(Preferences.getUserName()));
        ResponsePro res = post(url, obj.toString());
        return new Message(res.asJSONObject());
    }
    /**
     * 添加系统消息评论
     */
    public String addSystemComment(String json) throws Exception {
        ResponsePro res;
        // The JSON body is built by the caller and sent unchanged. The reply comes back as raw
        // text.
        res = post(BASE_URL + "timeline/privatemessage/1/send", json);
        return res.asString();
    }

    public String replyComment(String id, String json, final String type) throws Exception {
        ResponsePro res;
        // Same "news" rule as the other comment methods. The caller supplies the JSON body.
        if ("news".equals(type)) {
            res = post(BASE_URL + "weibao/" + id + "/comment/reply", json);
        } else {
            res = post(BASE_URL + "article/" + id + "/comment/reply", json);
        }
        return res.asString();
    }

    /**
     * 分享
     */
    public Message shareReadLater(int shareType, long weibaoId) throws Exception {

        ResponsePro res = null;
        // Each case only changes the final path segment. A shareType not listed here sends no
        // request, so res stays null.
        switch (shareType) {
            case Constants.SHARE_SINA_WEIBO:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/sinaweibo");
                break;
            case Constants.SHARE_QQ_WEIBO:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/qweibo");
                break;
            case Constants.SHARE_WEIXIN:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/weixin");
                break;
            case Constants.SHARE_WEIXIN_CIRCLE:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/weixintimeline");
                break;
            case Constants.SHARE_EMAIL:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/mail");
                break;
            case Constants.SHARE_LINK:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/link");
                break;
            case Constants.SHARE_EVERNOTE:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/evernote");
                break;
            case Constants.SHARE_QQ:
                res = get(BASE_URL + "relater/share/" + weibaoId + "/qq");
                break;
            default:
                break;
        }

        // With no request made, an empty Message is returned instead of throwing, so callers get
        // an object for any share type.
        if (res == null) {
            return new Message();
        } else {
            return new Message(res.asJSONObject());
        }
    }

    /*
   * 微报分享
   */
    public Message shareWeibao(int shareType, long weibaoId) throws Exception {

        ResponsePro res = null;
        // The same cases as shareReadLater with a weibao path; SHARE_POCKET has no case here and
        // yields the empty Message.
        switch (shareType) {
            case Constants.SHARE_SINA_WEIBO:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/sinaweibo");
                break;
            case Constants.SHARE_QQ_WEIBO:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/qweibo");
                break;
            case Constants.SHARE_WEIXIN:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/weixin");
                break;
            case Constants.SHARE_WEIXIN_CIRCLE:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/weixintimeline");
                break;
            case Constants.SHARE_EMAIL:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/mail");
                break;
            case Constants.SHARE_LINK:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/link");
                break;
            case Constants.SHARE_EVERNOTE:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/evernote");
                break;
            case Constants.SHARE_QQ:
                res = get(BASE_URL + "weibao/share/" + weibaoId + "/qq");
                break;
            default:
                break;
        }

        if (res == null) {
            return new Message();
        } else {
            return new Message(res.asJSONObject());
        }
    }

    public Message shareArticle(int shareType, long artid) throws Exception {
        ResponsePro res = null;
        switch (shareType) {
            case Constants.SHARE_SINA_WEIBO:
                res = get(BASE_URL + "article/share/" + artid + "/sinaweibo");
                break;
            case Constants.SHARE_QQ_WEIBO:
                res = get(BASE_URL + "article/share/" + artid + "/qweibo");
                break;
            case Constants.SHARE_WEIXIN:
                res = get(BASE_URL + "article/share/" + artid + "/weixin");
                break;
            case Constants.SHARE_WEIXIN_CIRCLE:
                res = get(BASE_URL + "article/share/" + artid + "/weixintimeline");
                break;
            case Constants.SHARE_EMAIL:
                res = get(BASE_URL + "article/share/" + artid + "/mail");
                break;
            case Constants.SHARE_LINK:
                res = get(BASE_URL + "article/share/" + artid + "/link");
                break;
            // Article and app sharing also handle SHARE_POCKET, which the weibao and read-later
            // variants fall through to default.
            case Constants.SHARE_POCKET:
                res = get(BASE_URL + "article/share/" + artid + "/pocket");
                break;
            case Constants.SHARE_EVERNOTE:
                res = get(BASE_URL + "article/share/" + artid + "/evernote");
                break;
            case Constants.SHARE_QQ:
                res = get(BASE_URL + "article/share/" + artid + "/qq");
                break;
            default:
                break;
        }

        if (res == null) {
            return new Message();
        } else {
            return new Message(res.asJSONObject());
        }
    }

    public Message shareApp(int shareType) throws Exception {
        ResponsePro res = null;
        // The target is passed as a query parameter, to=..., instead of a path segment as in the
        // other share methods.
        switch (shareType) {
            case Constants.SHARE_SINA_WEIBO:
                res = get(BASE_URL + "apprecommend/share?to=sinaweibo");
                break;
            case Constants.SHARE_QQ_WEIBO:
                res = get(BASE_URL + "apprecommend/share?to=qweibo");
                break;
            case Constants.SHARE_WEIXIN:
                res = get(BASE_URL + "apprecommend/share?to=weixin");
                break;
            case Constants.SHARE_WEIXIN_CIRCLE:
                res = get(BASE_URL + "apprecommend/share?to=weixintimeline");
                break;
            case Constants.SHARE_EMAIL:
                res = get(BASE_URL + "apprecommend/share?to=mail");
                break;
            case Constants.SHARE_LINK:
                res = get(BASE_URL + "apprecommend/share?to=link");
                break;
            case Constants.SHARE_POCKET:
                res = get(BASE_URL + "apprecommend/share?to=pocket");
                break;
            case Constants.SHARE_EVERNOTE:
                res = get(BASE_URL + "apprecommend/share?to=evernote");
                break;
            case Constants.SHARE_QQ:
                res = get(BASE_URL + "apprecommend/share?to=qq");
                break;
            default:
                break;
        }

        if (res == null) {
            return new Message();
        } else {
            return new Message(res.asJSONObject());
        }
    }

    public static String getReadLaterUrl(String url, long weibaoId) {
        try {
            // Static, so it reads READ_URL as the last getInstance call left it. URLEncoder is
            // used directly, without the replacements in encode, so a space in url becomes '+'
            // rather than %20. The weibao id is appended as a plain number.
            return READ_URL + "read/newsnew?url=" + URLEncoder.encode(url, "UTF-8") + "&weibao_id=" + weibaoId;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch only satisfies
            // the checked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String addComment(final String type, String id, String json) throws Exception {
        ResponsePro res;
        // Posting a comment uses the same type rule as getCommentList, so a comment on a
        // non-"news" item always targets the article path.
        if ("news".equals(type)) {
            res = post(BASE_URL + "weibao/" + id + "/comment/post", json);
        } else {
            res = post(BASE_URL + "article/" + id + "/comment/post", json);
        }
        return res.asString();
    }


    public String delComment(final String type, String id) throws Exception {
        ResponsePro res;
        if ("news".equals(type)) {
            // The delete call posts an empty body; the comment id is taken from the path alone.
            res = post(BASE_URL + "weibao/" + id + "/comment/delete", "");
        } else {
            res = post(BASE_URL + "article/" + id + "/comment/delete", "");
        }
        return res.asString();
    }

    /**
     * 意见反馈
     */
    public Message userFeedBack(String contact, String content) throws Exception {
        JSONObject obj = new JSONObject();
        // Both fields are percent-encoded by encode before going into the JSON; an empty contact
        // is sent as an empty string.
        obj.put("content", encode(content));
        obj.put("contact", encode(contact));
        ResponsePro res = post(BASE_URL + "feedback/post", obj.toString());
        return new Message(res.asJSONObject());
    }

    /**
     * 上传错误报告
     */
    public Message uploadErrorReport(String content) throws Exception {
        JSONObject obj = new JSONObject();
        // The report text, unlike feedback content, is put in the JSON as is, without encode.
        obj.put("content", content);
        obj.put("std", "a1.3");
        obj.put("mfg", getSource());
        obj.put("ver", getAppVersionName(mContext));
        obj.put("apiver", APIVER);
        ResponsePro res = post(BASE_URL + "feedback/upload", obj.toString());
        return new Message(res.asJSONObject());
    }

    /**
     * 获取app更新地址
     */
    public String getAppUpdateUrl() {
        // The keys value is appended as is, not passed through encode. The URL is built from
        // READ_URL at call time, not fetched.
        return READ_URL + "release/a?keys=" + Preferences.getKeys();
    }

    /**
     * 获取app渠道号。从manifest中读取
     *
     * @return 获取app渠道号
     */
    private String getSource() {
        // "EB999" is what is returned when the manifest lookup throws, for example when the
        // package has no meta-data bundle.
        String source = "EB999";
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // When meta-data exists but has no CHANNEL entry, Bundle.getString returns null, so
            // null is returned instead of the default.
            source = bundle.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return source;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getAppVersionName(Context context) {
        // Returns an empty string, never null, both when versionName is null or empty and when the
        // package lookup throws.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // This early return only replaces a null versionName with ""; an empty one is returned
            // as "" either way.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * format and encode parameters
     *
     * @param params parameters
     * @return name=value pairs joined with '&'
     */
    private String encodeParams(List<RequestParameters> params) {
        StringBuilder result = new StringBuilder();
        for (RequestParameters param : params) {
            // The separator is added before every pair except the first, so two parameters give
            // a=1&b=2 with no leading or trailing '&'.
            if (result.length() != 0) {
                result.append("&");
            }
            // Names and values both go through encode, so a null value becomes an empty value,
            // giving "st=", rather than the text null.
            result.append(encode(param.getName()));
            result.append("=");
            result.append(encode(param.getValue()));
        }
        return result.toString();
    }

    public String encode(String s) {
        try {
            // Starts from URLEncoder form encoding, then turns '+' into %20, '*' into %2A and %7E
            // back into '~'. For example, "a b*~" first becomes "a+b*%7E" and then "a%20b%2A~". A
            // null input returns "".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~").replace("#", "%23");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String decode(String s) {
        try {
            // Null gives "". URLDecoder turns '+' into a space, so it reverses encode output as
            // well as form-encoded text.
            return s == null ? "" : URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 获得专题列表
     */
    public Message getSubjectList(String page, String searchid, String sincetime) throws Exception {
        List<RequestParameters> parameters = new ArrayList<RequestParameters>();
        parameters.add(new RequestParameters("p", page));
        parameters.add(new RequestParameters("sid", searchid));
        parameters.add(new RequestParameters("st", sincetime));
        // Same paging triple as the other lists; the reply is parsed into a Message like the rest.
        ResponsePro res = get(BASE_URL + "grouplist", parameters);
        return new Message(res.asJSONObject());
    }
}
