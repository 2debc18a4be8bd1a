/*
 * Reads hot search words from JSON; constructWapperKeyword builds a SearchKeywordWapper from every
 * object in the list array, in array order.
 */
package com.dravivex.biztechnews.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门搜索词 {"id":int,"word":str}; word is required.
 */
public class SearchKeyword {
	private int id;
	private String word;

	public SearchKeyword(JSONObject obj) throws Exception {
		// id defaults to 0 when missing, while a missing word throws.
		this.id = obj.optInt("id");
		this.word = obj.getString("word");
	}

	public static SearchKeywordWapper constructWapperKeyword(JSONObject obj) throws Exception {
		// Unlike Dynamic.constructWapper, a missing list throws here instead of returning null.
		JSONArray arr = obj.getJSONArray("list");
		List<SearchKeyword> keywords = new ArrayList<SearchKeyword>();
		for (int i = 0; i < arr.length(); i++) {
			keywords.add(new SearchKeyword(arr.getJSONObject(i)));
		}
		return new SearchKeywordWapper(keywords);
	}

	public int getId() {
		return id;
	}

	public String getWord() {
		return word;
	}
}
