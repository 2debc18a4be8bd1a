/*
 * Parses the share, comment and app-recommendation templates from a server JSON config into
 * serializable value objects. The constructor reads one template entry: target and source come
 * from the top level, and the remaining fields come from its nested template object.
 * constructWapperShareConfig runs that constructor over three arrays, reads two Weibo account
 * names, and packs everything into a ShareConfigWraper. It also copies both account names into
 * static fields of ShareUtil, so any code reading those fields sees the names from the most recent
 * successful parse.
 */
package com.dravivex.biztechnews.entity;

import com.dravivex.biztechnews.share.ShareUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述评论、分享、推荐APP等配置项
 */
public class ShareConfig implements Serializable {

    private static final long serialVersionUID = 1005564612438972743L;

    /** 目标 */
    private String target;

    /** 来源 */
    private String source;

    /** 主题 */
    private String subject;

    /** 内容 */
    private String body;
    
    /** 是否带图片 */
    private boolean includePic;
    
    /** 分享给微博时带上超链接 */
    private String shareLink;

    /** sharetags */
    private String shareTags;

    /**
     * 构造方法
     * @param obj JSONObject
     */
    public ShareConfig(JSONObject obj) {
        // Any JSONException is caught and logged here, so a field of the wrong type stops parsing
        // at that point. Fields read before it keep their values, later ones stay null or false,
        // and the object is still built.
        try {
        	if (!obj.isNull("target")) {
        		this.target = obj.getString("target");
        	}

        	if (!obj.isNull("source")) {
        		this.source = obj.getString("source");
        	}

        	// The template object is optional; isNull is true both for a missing key and for JSON
        	// null, and then subject, body, shareLink and shareTags stay null and includePic stays
        	// false.
        	if (!obj.isNull("template")) {
        		JSONObject templateObj = obj.getJSONObject("template");
        		if (!templateObj.isNull("subject")) {
            		this.subject = templateObj.getString("subject");
            	}

            	if (!templateObj.isNull("body")) {
            		this.body = templateObj.getString("body");
            	}
            	
            	if(!templateObj.isNull("includepic")) {
                	this.includePic = templateObj.getBoolean("includepic");
                }
                
                if(!templateObj.isNull("sharelink")) {
                	this.shareLink = templateObj.getString("sharelink");
                }

                if(!templateObj.isNull("sharetags")) {
                    this.shareTags = templateObj.getString("sharetags");
                }

        	}

        } catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * All three template arrays and both account objects are required. A missing key, or an array
     * element that is not an object, throws, and the exception is rethrown wrapped in a plain
     * Exception. An empty array just yields an empty list. Bad fields inside a template never
     * reach here, because the constructor catches them.
     */
    public static ShareConfigWraper constructWapperShareConfig(JSONObject jsonObj) throws Exception {
        try {
            // One counter serves all three loops; each loop resets it to 0.
            int i;
            JSONArray jsonArrTemplates = jsonObj.getJSONArray("share_templates");
            int len = jsonArrTemplates.length();
            ArrayList<ShareConfig> shareConfigList = new ArrayList<ShareConfig>();
            for (i = 0; i < len; i++) {
            	shareConfigList.add(new ShareConfig(jsonArrTemplates.getJSONObject(i)));
            }
            
            JSONArray jsonArrRecommendTemplates = jsonObj.getJSONArray("recommendappshare_templates");
            int recommendLen = jsonArrRecommendTemplates.length();
            ArrayList<ShareConfig> shareConfigRecommendList = new ArrayList<ShareConfig>();
            for (i = 0; i < recommendLen; i++) {
            	shareConfigRecommendList.add(new ShareConfig(jsonArrRecommendTemplates.getJSONObject(i)));
            }
            
            JSONArray jsonArrCommentTemplates = jsonObj.getJSONArray("commentshare_templates");
            int commentLen = jsonArrCommentTemplates.length();
            ArrayList<ShareConfig> shareConfigCommentList = new ArrayList<ShareConfig>();
            for (i = 0; i < commentLen; i++) {
            	shareConfigCommentList.add(new ShareConfig(jsonArrCommentTemplates.getJSONObject(i)));
            }

            JSONObject weiboSinaObj = jsonObj.getJSONObject("weibo_account_sina");
            String sinaWeiboName = weiboSinaObj.getString("account_name");
            
            JSONObject weiboQQObj = jsonObj.getJSONObject("weibo_account_qq");
            String tencentWeiboName = weiboQQObj.getString("account_name");

            
            ShareConfigWraper configWraper = new ShareConfigWraper();
            configWraper.setShareConfigList(shareConfigList);
            configWraper.setRecommendConfigList(shareConfigRecommendList);
            configWraper.setCommentConfigList(shareConfigCommentList);
            configWraper.setSinaWeiboName(sinaWeiboName);
            configWraper.setTencentWeiboName(tencentWeiboName);

            // These static assignments run only after every key above has been read. If parsing
            // fails, ShareUtil keeps the names from the previous parse.
            ShareUtil.sinaWeiboName = sinaWeiboName;
            ShareUtil.tencentWeiboName = tencentWeiboName;
            
            return configWraper;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public String toString() {
        // includePic, shareLink and shareTags are left out of this text.
        return "target = " + target + "; source = " + source + "; subject = "
                + subject + "; body = "+ body;
    }

    public String getShareTags() {
        return shareTags;
    }

    public void setShareTags(String shareTags) {
        this.shareTags = shareTags;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isIncludePic() {
        return includePic;
    }

    public void setIncludePic(boolean includePic) {
        this.includePic = includePic;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
