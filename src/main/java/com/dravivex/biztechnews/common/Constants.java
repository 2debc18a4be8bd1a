/*
 * Holds the shared integer codes and string keys that intents, requests and settings across the
 * app agree on; IntentUriExtract, for one, uses the PARAM_ keys as intent extra names. The values
 * matter more than the names: several constants share a string, and each integer group is compared
 * by value, so changing a value breaks any code that saved or received the old one.
 */
package com.dravivex.biztechnews.common;

/**
 * 说明：EEBO常用常量.
 */
public class Constants {

	/**
	 * Share target codes run from 1 to 11 without gaps; a new target needs a fresh number, since
	 * reusing one makes two targets indistinguishable.
	 */
	public static final int SHARE_SINA_WEIBO = 1;
	public static final int SHARE_QQ_WEIBO = 2;
	public static final int SHARE_WEIXIN = 3;
	public static final int SHARE_WEIXIN_CIRCLE = 4;
	public static final int SHARE_EMAIL = 5;
	public static final int SHARE_LINK = 6;
	public static final int SHARE_POCKET = 7;
	public static final int SHARE_COPY = 8;
	public static final int SHARE_EVERNOTE = 9;
	public static final int SHARE_QQ = 10;
	public static final int SHARE_QZONE = 11;
	
	
	public static final String  STD = "a1.3";
	
	/**
	 * Holds the same string as PARAM_OFFLINE, so either constant reads or writes the same entry.
	 */
	public static final String TYPE_IS_OFFLINE = "isoffline";
	public static final String PARAM_OFFLINE = "isoffline";
	/**
	 * IntentUriExtract puts an int under this key for topic links.
	 */
	public static final String PARAM_TOPIC_ID="topic_id";
	public static final String PARAM_JSON = "param_json";
	/**
	 * Same string as Preferences.KEYS.
	 */
	public static final String PARAM_KEYS="keys";
	public static final String PARAM_TYPE="type";
	public static final String PARAM_ID="id";
	/**
	 * IntentUriExtract stores a long under this key for both article and group links, so readers
	 * must use getLongExtra and check the intent action to know which kind of id it holds.
	 */
	public static final String PARAM_ARTICLE_ID="artid";
	public static final String PARAM_GROUP_ID="groupid";
	/**
	 * IntentUriExtract puts an int here, not a long; a Bundle returns the default when an int is
	 * read with getLongExtra, so readers must use getIntExtra.
	 */
	public static final String PARAM_NEWS_ID="newsid";
	/**
	 * Carries a long for author links.
	 */
	public static final String PARAM_AUTHOR_ID="autid";
	public static final String PARAM_SID="sid";
	public static final String PARAM_STATUS="status";
	public static final String PARAM_USER_ID = "user_id";
	public static final String PARAM_ARTICLE_TITLE = "title";
	public static final String PARAM_ARTICLE_COMMENT_COUNT = "comment_count";
	public static final String PARAM_ARTICLE_READ_COUNT = "read_count";
	public static final String PARAM_ARTICLE_LIKE_COUNT = "like_count";
	public static final String PARAM_ARTICLE_VIEW_COUNT = "view_count";
	public static final String PARAM_ARTICLE_IS_FAV = "fav";
	/**
	 * Same string as Preferences.USER_NAME and Preferences.SNS_USER_NAME.
	 */
	public static final String PARAM_USER_NAME = "user_name";
	public static final String PARAM_IS_COMMENT = "is_comment";
	public static final String PARAM_COMMENT_ID = "comment_id";
	public static final String PARAM_COMMENT_USERNAME = "comment_username";
	public static final String PARAM_REPLY_ID = "reply_id";
	public static final String PARAM_AUTHOR = "author";
    public static final String PARAM_ACTION_TYPE = "action_type";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_MAX_ID = "max_id";
    /**
     * Some key strings are very short ("p", "st"), so search by value rather than by constant name
     * when tracing where they are used.
     */
    public static final String PARAM_PAGE = "p";
    public static final String PARAM_FOLLOW_WEIBO = "follow";
    public static final String PARAM_SINCE_TIME = "st";
    public static final String PARAM_SINCE_ID = "since_id";
    public static final String PARAM_COLLETION_TYPE = "collection_type";  //收藏类型
    public static final String PARAM_IS_SUBSCIBE = "is_subscibe";
    public static final String PARAM_IS_SUBSCRIBED = "is_subscribed";
    public static final String PARAM_SHARE_TYPE = "share_type";
    public static final String PARAM_URL = "url";
    public static final String PARAM_STD = "std";
    
    public static final String PARAM_POST_PARAMS = "post_params";
    public static final String PARAM_SEARCH_KEYWORD = "keyword";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	
	
	
	
	//动态合并
	public static final String DYNAMIC_ACTION_DEL = "delete";
	/**
	 * Action strings compared by exact, case-sensitive value.
	 */
	public static final String DYNAMIC_ACTION_REPLY = "reply";
	
	/**
     * 广告类型
     */
    public static final int AD_TYPE_DEF = 0; //默认
    /**
     * Ad type codes count up from 0 (the default) to 10 without gaps; they overlap the share codes
     * numerically, so the two groups must not be mixed in one switch.
     */
    public static final int AD_TYPE_PIC = 1; //图片
    public static final int AD_TYPE_TEXT = 2; //文字
    public static final int AD_TYPE_VIDEO = 3; //视频
    public static final int AD_TYPE_LINK = 4; //链接
    public static final int AD_TYPE_APP = 5; //APP
    public static final int AD_TYPE_EMAIL = 6; //邮箱
    public static final int AD_TYPE_GALL = 7; //图集
    public static final int AD_TYPE_SMS = 8;    //短信
    public static final int AD_TYPE_DOWNLOAD_APP = 9;    //下载APP
    public static final int AD_TYPE_PICANDTEXT = 10;
    
    
    /**
     * Lower-case type strings; comparisons with equals are case-sensitive.
     */
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_ARTICLE = "article";
    
	/**
	 * These key strings are compared exactly, so changing a value makes any flag saved under the
	 * old string unreachable.
	 */
	public static final String HAS_SHOW_SUBAUTHOR_GUIDE = "HasShowSubAuthorGuide";
	public static final String FIRST_SUB_AUTHOR = "FirstSubAuthor"; // 什么是订阅作者界面
	public static final String FIRST_SUB_AUTHOR_INAUTHOR = "FirstSubAuthorInAuthor"; //第一次订阅（滴答说）
	
	public static final String HAS_SHOW_INTEREST_GUIDE ="HasShowInterestGuide"; //是否展示过兴趣部落引导界面
	// 用户选择进入兴趣部落界面(之前统计过的一些数据的清空)
	public static final String FIRST_INTO_INTEREST ="FirstIntoInterest";
	
	//兴趣部落主搜索界面分类搜索关键字
	public static final String SEARCH_KEYWORD = "search_keyword";
	public static final String SEARCH_TYPE = "search_type";
	
	/**
	 * Search kind codes run from 100 to 104, outside the ranges of the share and ad codes, so a
	 * search code can't be mistaken for either.
	 */
	public static final int SEARCH_POPULAR_ARTICLE = 100;
	public static final int SEARCH_POPULAR_AUTHOR = 101;
	public static final int SEARCH_INTEREST = 102;
	public static final int SEARCH_NEWS = 103;
	public static final int SEARCH_SUBSCRIBE = 104;
	
	public static final String HAS_SHOW_INTEREST_TAB = "HasShowInterestTab"; //是否展示过兴趣部落主页引导界面
	
	
}
