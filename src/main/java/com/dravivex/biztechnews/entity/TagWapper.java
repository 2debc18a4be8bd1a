package com.dravivex.biztechnews.entity;

import java.util.List;

/**
 * 描述Tag wrap等json解析业务类
 */
public class TagWapper {
    /**
     * Package-private with no accessor, and the list is stored as passed.
     */
    List<Tag> tags;

    /**
     * 构造方法
     * @param tags List
     */
    public TagWapper(List<Tag> tags) {
        this.tags = tags;
    }
}
