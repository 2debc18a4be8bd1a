/*
 * Parses system messages from a paged JSON list. Each message reads an id, optional sender and
 * recipient users, text content and a send time, and tolerates any of them being missing.
 * constructWapper builds one message per list element and bundles them with paging data into a
 * SystemMessageWapper. The send time is parsed with parseCommentDate, inherited from BaseEntity,
 * and falls back to the current time.
 */
package com.dravivex.biztechnews.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述SystemMessage等json解析业务类
 */
public class SystemMessage extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 562992473997727357L;
		
	private int id;
    private Date date;
    private String content;
    private EEBOUser fromUser;
    private EEBOUser toUser;

    /**
     * 构造方法
     * @param obj JSONObject
     * @throws Exception Exception
     */
    public SystemMessage(JSONObject obj) throws Exception {
        // Each field is read only when isNull reports it present and non-null. Otherwise id stays
        // 0 and content and the two users stay null.
        if(!obj.isNull("id")) {
        	this.id = obj.getInt("id");
        }
        if(!obj.isNull("from_user")) {
        	this.fromUser = new EEBOUser(obj.getJSONObject("from_user"));
        }
        if(!obj.isNull("to_user")) {
        	this.toUser = new EEBOUser(obj.getJSONObject("to_user"));
        }
        if(!obj.isNull("content")) {
        	this.content = obj.getString("content");
        }
        // date is never left null. A missing, JSON-null or empty send_at is replaced by the moment
        // of parsing, so a message without a send_at appears as sent just now.
        if(!obj.isNull("send_at")) {
        	String addDtStr = obj.getString("send_at");
            if(!TextUtils.isEmpty(addDtStr)) {
            	this.date = parseCommentDate(addDtStr);
            } else {
    			this.date = new Date();
    		}
		} else {
			this.date = new Date();
		}
    }
    
    /**
     * 返回SystemMessageWapper对象
     * @param jsonObj JSONObject
     * @return SystemMessageWapper
     * @throws Exception Exception
     */
    public static SystemMessageWapper constructWapper(JSONObject jsonObj) throws Exception {
        try {
        	SystemMessageWapper messageWapper = null;
        	// A missing or JSON-null list returns null rather than an empty wrapper, so callers
        	// must check for null. An empty array still gives a wrapper with an empty list.
        	if (jsonObj.isNull("list")) {
            	messageWapper = null;
            } else {
            	JSONArray jsonArr = jsonObj.getJSONArray("list");
            	int len = jsonArr.length();
            	List<SystemMessage> messageList = new ArrayList<SystemMessage>();
            	for(int i=0;i<len;i++){
            		SystemMessage message = new SystemMessage(jsonArr.getJSONObject(i));
                	messageList.add(message);
            	}
            	// The paging keys are read only when a list exists. Any missing one throws, and
            	// the exception is rethrown wrapped in a plain Exception.
            	int page = jsonObj.getInt("p");
                int totalpage = jsonObj.getInt("totalpage");
                int searchid = jsonObj.getInt("searchid");
                // sincetime falls back to an empty string when absent.
                String sincetime = "";
                if(!jsonObj.isNull("sincetime")){
                	sincetime = jsonObj.getString("sincetime");
                }
                messageWapper = new SystemMessageWapper(messageList,page,totalpage,searchid,sincetime);
            }
            return messageWapper;
        } catch (Exception e) {
        	throw new Exception(e);
        }
    }
    
    /**
     * 获取ID
     * @return int
     */
	public int getId() {
		return id;
	}

	/**
	 * 设置ID
	 * @param id int
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取fromUser
	 * @return EEBOUser
	 */
	public EEBOUser getFromUser() {
		return fromUser;
	}

	/**
	 * 设置fromUser
	 * @param fromUser EEBOUser
	 */
	public void setFromUser(EEBOUser fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * 获取toUser
	 * @return EEBOUser
	 */
	public EEBOUser getToUser() {
		return toUser;
	}

	/**
	 * 设置toUser
	 * @param toUser EEBOUser
	 */
	public void setToUser(EEBOUser toUser) {
		this.toUser = toUser;
	}

	/**
	 * 获取内容
	 * @return String
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置内容
	 * @param content String
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 获取日期
	 * @return Date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 设置日期
	 * @param date Date
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
