package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 描述SubjectWapper等json解析业务类
 */
public class SubjectWapper implements Serializable {
    private static final long serialVersionUID = 2531039718091978246L;
    
    /**
     * The list is kept as passed, not copied, so a caller that changes it later changes this page
     * too.
     */
    private List<Subject> subjects;
    private int page;
    private int totalPage;  // 总页数
    private int searchId;
    
    /**
     * Empty rather than null when the response carried no sincetime, as built by
     * Subject.constructWapperSubject.
     */
    private String sincetime;
    /**
     * 构造方法
     * @param subjects List
     * @param page int
     * @param totalpage int
     * @param searchid int
     * @param sincetime String
     */
    public SubjectWapper(List<Subject> subjects, int page, int totalpage, int searchid, String sincetime) {
        // The parameters arrive as page, totalpage, searchid, so callers must pass totalpage
        // before searchid even though the fields are assigned in another order.
        this.subjects = subjects;
        this.page = page;
        this.searchId = searchid;
        this.totalPage = totalpage;
        this.sincetime = sincetime;
    }
    
    /**
     * 获取subjects
     * @return List
     */
    public List<Subject> getSubjects() {
        return subjects;
    }
    
    /**
     * 获取page
     * @return int
     */
    public int getPage() {
        return page;
    }
    
    /**
     * 获取总页数
     * @return int
     */
    public int getTotalPage() {
        return totalPage;
    }
    
    /**
     * 获取搜索ID
     * @return int
     */
    public int getSearchId() {
        return searchId;
    }
    
    /**
     * 设置专题
     * @param subjects List
     */
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }
    
    /**
     * 设置页数
     * @param page int
     */
    public void setPage(int page) {
        this.page = page;
    }
    
    /**
     * 设置总页数
     * @param totalPage int
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
    
    /**
     * 设置搜索ID
     * @param searchId int
     */
    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    /**
     * 获取sincetime
     * @return String
     */
    public String getSincetime() {
        return sincetime;
    }

    /**
     * 描述设置sincetime
     * @param sincetime String
     */
    public void setSincetime(String sincetime) {
        this.sincetime = sincetime;
    }
}
