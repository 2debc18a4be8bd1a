/*
 * Parses topic tags from a paged JSON list into Topic objects and a TopicWapper. Each Topic reads
 * an id, tag id, word, display text, link, follower and article counts and a followed flag, every
 * one of them optional. constructWapperTopic builds one Topic per list element, then reads the
 * required paging keys and an optional title and type.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述Topic等json解析业务类
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 8634718257088760461L;

    /**
     * These fields have package access, so other classes in this package can read or change them
     * without going through the getters.
     */
    int id;
    int tagId;
    String word;
    String displayText;  // 带标签号的名称
    String link;  // 跳转链接
    int cntFollow;
    int cntArticle;  // 文章数
    boolean isFollowed;
    
    public Topic(JSONObject obj) throws Exception {
    	// A missing or JSON-null key leaves the Java default: 0 for the ints, null for the strings
    	// and false for isFollowed. A JSON object with no keys at all therefore still gives a
    	// Topic.
    	if(!obj.isNull("id")) {
            this.id = obj.getInt("id");
    	}
    	
    	if(!obj.isNull("tag_id")) {
            this.tagId = obj.getInt("tag_id");
    	}
    	
    	if(!obj.isNull("word")) {
            this.word = obj.getString("word");
    	}
    	
    	if(!obj.isNull("display_text")) {
            this.displayText = obj.getString("display_text");
    	}
    	
    	if(!obj.isNull("link")) {
            this.link = obj.getString("link");
    	}
    	
    	if(!obj.isNull("cnt_follow")) {
            this.cntFollow = obj.getInt("cnt_follow");
    	}
    	
    	if(!obj.isNull("cnt_article")) {
            this.cntArticle = obj.getInt("cnt_article");
    	}
    	
    	if(!obj.isNull("is_followed")) {
            this.isFollowed = obj.getBoolean("is_followed");
    	}
    }
    
    /**
     * 返回topic对象
     * @param jsonObj JSONObject
     * @return TopicWapper
     * @throws Exception Exception
     */
    public static TopicWapper constructWapperTopic(JSONObject jsonObj) throws Exception {
        try {
            // list, p, totalpage and searchid are required; a missing one throws, and the
            // exception is rethrown wrapped in a plain Exception.
            JSONArray jsonArr = jsonObj.getJSONArray("list");
            int len = jsonArr.length();
            List<Topic> topicList = new ArrayList<Topic>();
            for (int i = 0; i < len; i++) {
            	Topic topic = new Topic(jsonArr.getJSONObject(i));
                topicList.add(topic);
            }
            int page = jsonObj.getInt("p");
            int totalpage = jsonObj.getInt("totalpage");
            int searchid = jsonObj.getInt("searchid");
            // title and type stay null, not empty strings, when the keys are missing or JSON null.
            String title = null;
            String type = null;
            if(!jsonObj.isNull("title")){
            	title = jsonObj.getString("title");
            }
            if(!jsonObj.isNull("type")){
            	type = jsonObj.getString("type");
            }
            return new TopicWapper(topicList,page,totalpage,searchid,title,type);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getCntFollow() {
        return cntFollow;
    }

    public void setCntFollow(int cntFollow) {
        this.cntFollow = cntFollow;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getCntArticle() {
        return cntArticle;
    }

    public void setCntArticle(int cntArticle) {
        this.cntArticle = cntArticle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}
