/*
 * Parses feature-topic entries from a paged JSON list and bundles them with paging data into a
 * SubjectWapper. constructWapperSubject walks the list array and builds one Subject per element
 * through the constructor. It then reads the page number, total pages, search id and an optional
 * since-time. Every field of a Subject is required, so a single incomplete entry makes the whole
 * page fail.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述专题等json解析业务类
 */
public class Subject implements Serializable {
    private static final long serialVersionUID = -1151468241421506000L;
    
    private long id;
    private String title;
    private String imgUrl;
    private String description;
    private String lastUpdateTime;
    private String countInfo;

    /**
     * 构造方法
     * @param obj JSONObject
     * @throws Exception Exception
     */
    public Subject(JSONObject obj) throws Exception {
        // No key is checked with isNull here: a missing key makes getLong or getString throw, and
        // constructWapperSubject rethrows that exception.
        this.id = obj.getLong("id");
        this.title = obj.getString("title");
        this.imgUrl = obj.getString("imgurl");
        // The description is read from the JSON key abstract.
        this.description = obj.getString("abstract");
        this.lastUpdateTime = obj.getString("lastup");
        this.countInfo = obj.getString("countinfo");
    }
    
    /**
     * 返回SubjectWapper对象
     * @param jsonObj JSONObject
     * @return SubjectWapper
     * @throws Exception Exception
     */
    public static SubjectWapper constructWapperSubject(JSONObject jsonObj) throws Exception {
        // Any failure, whether in the list, in one entry or in the paging keys, is rethrown
        // wrapped in a new Exception, with the original as its cause.
        try {
            JSONArray jsonArr = jsonObj.getJSONArray("list");
            int len = jsonArr.length();
            List<Subject> subjectList = new ArrayList<Subject>();
            for (int i = 0; i < len; i++) {
                Subject subject = new Subject(jsonArr.getJSONObject(i));
                subjectList.add(subject);
            }
            // p, totalpage and searchid are required and read as ints.
            int page = jsonObj.getInt("p");
            int totalpage = jsonObj.getInt("totalpage");
            int searchid = jsonObj.getInt("searchid");
            // sincetime defaults to an empty string when the key is missing or JSON null, so
            // getSincetime on the wrapper never returns null from this path.
            String sincetime = "";
            if (!jsonObj.isNull("sincetime")) {
                sincetime = jsonObj.getString("sincetime");
            }
            return new SubjectWapper(subjectList, page, totalpage, searchid, sincetime);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
    
    /**
     * 获取id
     * @return long
     */
    public long getId() {
        return this.id;
    }
    
    /**
     * 获取标题
     * @return String
     */
    public String getTitle() {
        return this.title;
    }
    
    /**
     * 获取图片地址
     * @return String
     */
    public String getImgUrl() {
        return this.imgUrl;
    }
    
    /**
     * 获取描述
     * @return String
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * 获取最后更新时间
     * @return String
     */
    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }
    
    /**
     * 获取计数信息
     * @return String
     */
    public String getCountInfo() {
        return this.countInfo;
    }
    
    /**
     * 设置ID
     * @param id long
     */
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * 设置标题
     * @param title String
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * 设置图片地址
     * @param imgUrl String
     */
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    
    /**
     * 设置描述
     * @param description String
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * 设置最后更新时间
     * @param lastUpdateTime String
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
    
    /**
     * 设置信息
     * @param countInfo String
     */
    public void setCountInfo(String countInfo) {
        this.countInfo = countInfo;
    }
}
