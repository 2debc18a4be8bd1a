/*
 * Holds the result of one share-config parse: three lists of ShareConfig templates (general share,
 * app recommendation, comment) plus the Sina and Tencent Weibo account names, all filled through
 * setters by ShareConfig.constructWapperShareConfig.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述评论、分享、推荐APP等配置项
 */
public class ShareConfigWraper implements Serializable {

    private static final long serialVersionUID = 1005564612438972743L;

    private String sinaWeiboName;
    private String tencentWeiboName;
    
    /**
     * The lists are stored and returned by reference, not copied, so changes made to a list
     * obtained from a getter show up in this object too.
     */
    private ArrayList<ShareConfig> shareConfigList;
    
    private ArrayList<ShareConfig> recommendConfigList;
    
    private ArrayList<ShareConfig> commentConfigList;

	public String getSinaWeiboName() {
		return sinaWeiboName;
	}

	public void setSinaWeiboName(String sinaWeiboName) {
		this.sinaWeiboName = sinaWeiboName;
	}

	public String getTencentWeiboName() {
		return tencentWeiboName;
	}

	public void setTencentWeiboName(String tencentWeiboName) {
		this.tencentWeiboName = tencentWeiboName;
	}
	
	public ArrayList<ShareConfig> getShareConfigList() {
		return shareConfigList;
	}

	public void setShareConfigList(ArrayList<ShareConfig> shareConfigList) {
		this.shareConfigList = shareConfigList;
	}

	public ArrayList<ShareConfig> getRecommendConfigList() {
		return recommendConfigList;
	}

	public void setRecommendConfigList(ArrayList<ShareConfig> recommendConfigList) {
		this.recommendConfigList = recommendConfigList;
	}

	public ArrayList<ShareConfig> getCommentConfigList() {
		return commentConfigList;
	}

	public void setCommentConfigList(ArrayList<ShareConfig> commentConfigList) {
		this.commentConfigList = commentConfigList;
	}

}
