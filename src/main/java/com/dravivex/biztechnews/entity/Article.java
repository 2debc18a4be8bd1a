/*
 * Parses one article JSON object into fields for display, including a nested Author, a Video and a
 * list of ImageBean images. constructWapperArticle builds an ArticleWapper page from a list
 * answer. Dates come from add_dt through BaseEntity's yyyy-MM-dd HH:mm:ss parser. After parsing,
 * only fav can change, through setFav.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章. id and title are required; every other key is optional. type 4 is a special (专题).
 */
public class Article extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3346372305839406577L;

	private long articleId;
	private String title;
	private String summary;
	private String imgUrl;
	private int type;
	private String typeText;
	private String source;
	private Date date;
	private String shareAbstract;
	private String shareLink;
	private String originalUrl;
	private int cntComments;
	private boolean fav;
	private Author author;
	private boolean video;
	private Video videoInfo;
	private ArrayList<ImageBean> imgs;

	public Article(JSONObject obj) throws Exception {
		// getLong and getString throw when id or title is missing, so one bad item fails the whole
		// page in constructWapperArticle.
		this.articleId = obj.getLong("id");
		this.title = obj.getString("title");
		this.summary = opt(obj, "abstract");
		this.imgUrl = opt(obj, "imgurl");
		this.type = obj.optInt("type");
		// typeText stays null when type_info is absent or has no text.
		if (!obj.isNull("type_info")) {
			this.typeText = opt(obj.getJSONObject("type_info"), "text");
		}
		this.source = opt(obj, "source");
		// A string that does not parse gives null instead of throwing, so date can be null even
		// when add_dt is present.
		if (!obj.isNull("add_dt")) {
			this.date = parseCommentDate(obj.getString("add_dt"));
		}
		this.shareAbstract = opt(obj, "share_abstract");
		this.shareLink = opt(obj, "share_link");
		this.originalUrl = opt(obj, "original_url");
		// optInt and optBoolean give 0 and false for missing keys.
		this.cntComments = obj.optInt("cnt_comment");
		this.fav = obj.optBoolean("is_favoured");
		if (!obj.isNull("author")) {
			this.author = new Author(obj.getJSONObject("author"));
		}
		this.video = obj.optBoolean("is_video");
		if (!obj.isNull("video")) {
			this.videoInfo = new Video(obj.getJSONObject("video"));
		}
		// imgs stays null when absent (ArticleActivity checks for null).
		if (!obj.isNull("imgs")) {
			JSONArray arr = obj.getJSONArray("imgs");
			imgs = new ArrayList<ImageBean>();
			for (int i = 0; i < arr.length(); i++) {
				imgs.add(new ImageBean(arr.getJSONObject(i)));
			}
		}
	}

	/**
	 * Treats a missing key and JSON null alike and returns null for both.
	 */
	private static String opt(JSONObject obj, String key) throws Exception {
		return obj.isNull(key) ? null : obj.getString(key);
	}

	/** list, p, totalpage and searchid are required; sincetime defaults to "". */
	public static ArticleWapper constructWapperArticle(JSONObject obj) throws Exception {
		// Items keep the server's order, and an empty list gives a page with no articles.
		JSONArray arr = obj.getJSONArray("list");
		List<Article> articles = new ArrayList<Article>();
		for (int i = 0; i < arr.length(); i++) {
			articles.add(new Article(arr.getJSONObject(i)));
		}
		return new ArticleWapper(articles, obj.getInt("p"), obj.getInt("totalpage"),
				obj.getInt("searchid"), obj.isNull("sincetime") ? "" : obj.getString("sincetime"));
	}

	public long getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getType() {
		return type;
	}

	public String getTypeText() {
		return typeText;
	}

	public String getSource() {
		return source;
	}

	public Date getDate() {
		return date;
	}

	public String getShareAbstract() {
		return shareAbstract;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getCntComments() {
		return cntComments;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}

	public Author getAuthor() {
		return author;
	}

	public boolean isVideo() {
		return video;
	}

	public Video getVideo() {
		return videoInfo;
	}

	public ArrayList<ImageBean> getImgs() {
		return imgs;
	}
}
