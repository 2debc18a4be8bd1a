/*
 * Defines the custom intent action strings used to route screens, including the article, author,
 * special and news actions that IntentUriExtract sets on the intents it starts. Actions are
 * matched by exact string, so any receiver or intent filter must use the same text.
 */
package com.dravivex.biztechnews.common;

/**
 * 说明：自定义Action.
 */
public class IntentAction {
    /**
     * 文章详情.
     */
    public final static String INTENT_ARTICLE = "ACTION.BTN.INTENT.ARTICLE";
    /**
     * 作者详情.
     */
    public final static String INTENT_AUTHOR = "ACTION.BTN.INTENT.AUTHOR";

    /**
     * 推送.
     */
    public final static String PUSH = "ACTION.BTN.PUSH";

    public final static String PUSH_AUTHOR = "ACTION.BTN.PUSH.AUTHOR";
    /**
     * 推送.
     */
    public final static String PUSH_ARTICLE = "ACTION.BTN.PUSH.ARTICLE";

    /**
     * 推送 系列.
     */
    public final static String PUSH_SPECIAL = "ACTION.BTN.PUSH.SPECIAL";

    /**
     * Set by IntentUriExtract on the intent it builds for group links.
     */
    public final static String INTENT_SPECIAL = "ACTION.BTN.INTENT.SPECIAL";

    /**
     * 推送 新闻
     */
    public final static String PUSH_NEWS = "ACTION.BTN.PUSH.NEWS";

    /**
     * Set by IntentUriExtract on the intent it builds for weibao links.
     */
    public final static String INTENT_NEWS = "ACTION.BTN.INTENT.NEWS";

    /**
     * 推送 浏览器
     */
    public final static String PUSH_BROWSER = "ACTION.BTN.PUSH.BROWSER";
    public final static String BROWSER = "ACTION.BTN.BROWSER";

    /**
     * 关于详情.
     */
    public final static String BROWSER_ABOUT = "ACTION.BTN.ABOUT";

    /**
     * 文章详情.
     */
    public final static String BROWSER_ARTICLE = "ACTION.BTN.ARTICLE";

    /**
     * 我的关注.
     */
    public final static String HOME_MY_FOCUS = "ACTION.BTN.MY.FOCUS";

    public final static String HOME_INTEREST = "ACTION.BTN.INTEREST";
    
    public final static String HOME_SUBSCRIBE = "ACTION.BTN.SUBSCRIBE";

    /**
     * 夜间模式.
     */
    public final static String NIGHT_MODEL = "ACTION.BTN.NIGHT.MODEL";
}
