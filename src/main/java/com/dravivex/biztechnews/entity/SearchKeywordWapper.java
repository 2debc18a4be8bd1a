/*
 * Holds a list of SearchKeyword items, storing the list reference it is given as is.
 */
package com.dravivex.biztechnews.entity;

import java.util.List;

public class SearchKeywordWapper {

	List<SearchKeyword> keywords;

	public SearchKeywordWapper(List<SearchKeyword> keywords) {
		this.keywords = keywords;
	}

	public List<SearchKeyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<SearchKeyword> keywords) {
		this.keywords = keywords;
	}

}
