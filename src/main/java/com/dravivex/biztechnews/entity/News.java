/*
 * Maps one JSON news item into a News, including a nested read-later block, a comment list, type
 * info and a sina_user author object, and builds paged results from list responses. Every key is
 * read only when it is present and non-null, so missing data leaves 0, false or null. getPage
 * wraps the items in a Page with lenient paging defaults. constructWapperNews and
 * constructWapperCollectionNews run the same item constructor but require p, totalpage and
 * searchid. Dates go through three different BaseEntity parsers, chosen by key.
 */
package com.dravivex.biztechnews.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends BaseEntity implements Serializable {
	private static final long	serialVersionUID	= -7098892807608991822L;
	/**
	 * id and the count fields start at 0, so a response without those keys still yields usable
	 * numbers.
	 */
	public long					id									= 0;
	public long					sinaBlogId						= 0;
	public String				sinaText;
	
	public String				sinaUserName;
	public String				sinaUserGender;
	public String				sinaUserScreenName;
	public String				sinaUserLocation;
	public String				sinaUserDescription;
	public String				sinaUserProfileUrl;
	public String				profileImageUrl;
	public int					sinaUserFollowers;
	public boolean				sinaUserVerified;
	public String				verifiedReason;

	public String				thumbnailPic;
	public String				sinaMiddlePic;
	public String				sinaOriginalPic;

	public String				sinaAppSource;
	public int					sinaCntForward					= 0;
	public int					sinaCntComment					= 0;

	public int					cntComment						= 0;

	public boolean				isRemoved;
	public Date					sinaCreateDate;

	public Date					addDate;
	public Date					updateDate;
	/**
	 * Filled from the JSON key is_favoured.
	 */
	public boolean				isColleted;

	private String				shareLink;
	/**
	 * Read from image_width and image_height; both stay 0 when the keys are absent.
	 */
	private int					imageWidth;
	private int					imageHeight;
	
	private int                 type;//类型
	/**
	 * type, typeColor and typeText come only from the nested type_info object and stay 0 or null
	 * without it.
	 */
	private int                 typeColor;
	private String              typeText;

	/**
	 * Both stay null unless the JSON has comment_list or read_later; an empty comment_list gives
	 * an empty list instead of null.
	 */
	List<Comment>				comments;
	ReaderLater					readerLater;

	/**
	 * Reads only id and created_at, the latter through parseSinaDate; every other field keeps its
	 * default whatever the boolean argument is.
	 */
	public News(JSONObject json, boolean newNews) throws Exception {
		if (!json.isNull("id")) {
			this.id = json.getLong("id");
		}
		if (!json.isNull("created_at")) {
			sinaCreateDate = parseSinaDate(json.getString("created_at"));
		}

	}

	/**
	 * Each key is optional, but a present key whose value has the wrong type makes its getter
	 * throw and aborts construction.
	 */
	public News(JSONObject json) throws Exception {
		if (!json.isNull("id")) {
			this.id = json.getLong("id");
		}
		if (!json.isNull("sina_blog_id")) {
			this.sinaBlogId = json.getLong("sina_blog_id");
		}
		if (!json.isNull("sina_text")) {
			this.setSinaText(json.getString("sina_text"));
		}

		if (!json.isNull("sina_thumbnail_pic")) {
			this.thumbnailPic = json.getString("sina_thumbnail_pic");
		}
		if (!json.isNull("sina_bmiddle_pic")) {
			this.sinaMiddlePic = json.getString("sina_bmiddle_pic");
		}
		if (!json.isNull("sina_original_pic")) {
			this.sinaOriginalPic = json.getString("sina_original_pic");
		}

		if (!json.isNull("sina_app_source")) {
			this.sinaAppSource = json.getString("sina_app_source");
		}
		if (!json.isNull("sina_cnt_forward")) {
			this.sinaCntForward = json.getInt("sina_cnt_forward");
		}
		if (!json.isNull("sina_cnt_comment")) {
			this.sinaCntComment = json.getInt("sina_cnt_comment");
		}
		if (!json.isNull("cnt_comment")) {
			this.cntComment = json.getInt("cnt_comment");
		}
		if (!json.isNull("is_removed")) {
			this.isRemoved = json.getBoolean("is_removed");
		}

		// The three timestamps use different parsers: sina_create_dt goes through parseSinaDate,
		// add_dt through parseCommentDate and update_dt through parseDate. Changing one server
		// date format means changing the matching parser call.
		if (!json.isNull("sina_create_dt")) {
			this.sinaCreateDate = parseSinaDate(json.getString("sina_create_dt"));
		}
		if (!json.isNull("image_height")) {
			this.imageHeight = json.getInt("image_height");
		}
		if (!json.isNull("image_width")) {
			this.imageWidth = json.getInt("image_width");
		}
		if (!json.isNull("add_dt")) {
			this.addDate = parseCommentDate(json.getString("add_dt"));
		}
		if (!json.isNull("update_dt")) {
			this.updateDate = parseDate(json.getString("update_dt"));
		}
		if (!json.isNull("is_favoured")) {
			this.isColleted = json.getBoolean("is_favoured");
		}
		if (!json.isNull("share_link")) {
			this.setShareLink(json.getString("share_link"));
		}

		// A ReaderLater is created whenever read_later is present, and each missing subfield is
		// passed as an empty string rather than null.
		if (!json.isNull("read_later")) {
			JSONObject readLater = json.getJSONObject("read_later");
			String title = "";
			if (!readLater.isNull("title")) {
				title = readLater.getString("title");
			}
			String text = "";
			if (!readLater.isNull("text")) {
				text = readLater.getString("text");
			}
			String url = "";
			if (!readLater.isNull("url")) {
				url = readLater.getString("url");
			}
			String source = "";
			if (!readLater.isNull("source")) {
				source = readLater.getString("source");
			}
			String share_link = "";
			if (!readLater.isNull("share_link")) {
				share_link = readLater.getString("share_link");
			}
			setReaderLater(new ReaderLater(title, text, url, source, share_link));
		}

		if (!json.isNull("comment_list")) {
			JSONArray commentArr = json.getJSONArray("comment_list");
			List<Comment> comments = new ArrayList<Comment>();
			for (int i = 0; i < commentArr.length(); i++) {
				// The cast assumes every element is an object; any other element type throws
				// ClassCastException and fails the whole News.
				comments.add(new Comment((JSONObject) commentArr.get(i)));
			}
			setComments(comments);
		}
		if(!json.isNull("type_info")){
			JSONObject typeInfo = json.getJSONObject("type_info");
			if(!typeInfo.isNull("type")){
				type = typeInfo.getInt("type");
			}
			if(!typeInfo.isNull("color")){
				typeColor = typeInfo.getInt("color");
			}
			if(!typeInfo.isNull("text")){
				typeText = typeInfo.getString("text");
			}
		}
		// User Info

		String usermsg = "";
		// usermsg stays empty when sina_user is missing or null, and that skips the whole author
		// block below.
		if (!json.isNull("sina_user")) {
			usermsg = json.getString("sina_user");
		}
		if (!TextUtils.isEmpty(usermsg)) {
			// Re-reads sina_user as text and parses it. This works whether the server sends a
			// nested object or a string holding JSON, since getString yields the JSON text in
			// either case.
			JSONObject sinaUser = new JSONObject(json.getString("sina_user"));
			if (!sinaUser.isNull("screen_name")) {
				this.sinaUserName = sinaUser.getString("screen_name");
			}
			if (!sinaUser.isNull("gender")) {
				String gender = sinaUser.getString("gender");
				// Only the exact value m gives the 男 label; any other value, including f or an
				// empty string, gives 女.
				if ("m".equals(gender)) {
					setSinaUserGender("男");
				} else {
					setSinaUserGender("女");
				}
			}

			// screen_name is stored in both sinaUserName and sinaUserScreenName, and
			// profile_image_url below likewise fills both sinaUserProfileUrl and profileImageUrl,
			// so each pair of getters returns the same value.
			if (!sinaUser.isNull("screen_name")) {
				this.sinaUserScreenName = sinaUser.getString("screen_name");
			}
			if (!sinaUser.isNull("location")) {
				this.sinaUserLocation = sinaUser.getString("location");
			}
			if (!sinaUser.isNull("description")) {
				this.sinaUserDescription = sinaUser.getString("description");
			}
			if (!sinaUser.isNull("profile_image_url")) {
				this.sinaUserProfileUrl = sinaUser.getString("profile_image_url");
			}
			if (!sinaUser.isNull("profile_image_url")) {
				this.profileImageUrl = sinaUser.getString("profile_image_url");
			}
			if (!sinaUser.isNull("location")) {
				this.sinaUserLocation = sinaUser.getString("location");
			}
			if (!sinaUser.isNull("followers_count")) {
				this.sinaUserFollowers = sinaUser.getInt("followers_count");
			}
			if (!sinaUser.isNull("verified")) {
				this.sinaUserVerified = sinaUser.getBoolean("verified");
			}
			if (!sinaUser.isNull("verified_reason")) {
				this.verifiedReason = sinaUser.getString("verified_reason");
			}
		}
	}

	/**
	 * list is required here, but each paging key has a default: p and totalpage 1, searchid 0,
	 * totalcount 0 and sincetime "0". For example, {"list":[],"p":3} yields an empty page numbered
	 * 3 with a total of 1 page.
	 */
	public static Page<News> getPage(JSONObject obj) throws Exception {
		Page<News> pageResult = null;
		try {
			JSONArray arr = obj.getJSONArray("list");
			int length = arr.length();
			List<News> newses = new ArrayList<News>();
			for (int i = 0; i < length; i++) {
				newses.add(new News(arr.getJSONObject(i)));
			}
			int currentPage = 1;
			int totalPage = 1;
			int searchId = 0;
			int totalSize = 0;
			String sincetime = "0";
			if (!obj.isNull("p")) {
				currentPage = obj.getInt("p");
			}
			if (!obj.isNull("totalpage")) {
				totalPage = obj.getInt("totalpage");
			}
			if (!obj.isNull("searchid")) {
				searchId = obj.getInt("searchid");
			}
			if (!obj.isNull("sincetime")) {
				sincetime = obj.getString("sincetime");
			}
			if (!obj.isNull("totalcount")) {
				totalSize = obj.getInt("totalcount");
			}
			pageResult = new Page<News>(currentPage, totalPage, searchId, sincetime, newses);
			// totalSize is not a constructor argument, so it is set after the Page is created.
			pageResult.setTotalSize(totalSize);
		} catch (Exception ex) {
			// Failures, including a missing list, come back as a plain Exception that wraps the
			// original.
			throw new Exception(ex);
		}
		return pageResult;
	}

	/**
	 * Stricter than getPage: p, totalpage and searchid must be present or getInt throws, sincetime
	 * defaults to an empty string rather than "0", and no total count is read.
	 */
	public static NewsWapper constructWapperNews(JSONObject obj) throws Exception {
		NewsWapper wrapper = null;
		try {
			JSONArray arr = obj.getJSONArray("list");
			int length = arr.length();
			List<News> newsList = new ArrayList<News>();
			for (int i = 0; i < length; i++) {
				newsList.add(new News(arr.getJSONObject(i)));
			}
			int currentPage = obj.getInt("p");
			int totalPage = obj.getInt("totalpage");
			int searchId = obj.getInt("searchid");
			String sincetime = "";
			if (!obj.isNull("sincetime")) {
				sincetime = obj.getString("sincetime");
			}
			wrapper = new NewsWapper(newsList, currentPage, totalPage, searchId, sincetime);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
		return wrapper;
	}

	/**
	 * Same parsing as constructWapperNews, so any change to the response shape has to be made in
	 * both.
	 */
	public static NewsWapper constructWapperCollectionNews(JSONObject obj) throws Exception {
		NewsWapper wrapper = null;
		try {
			JSONArray arr = obj.getJSONArray("list");
			int length = arr.length();
			List<News> newsList = new ArrayList<News>();
			for (int i = 0; i < length; i++) {
				newsList.add(new News(arr.getJSONObject(i)));
			}
			int currentPage = obj.getInt("p");
			int totalPage = obj.getInt("totalpage");
			int searchId = obj.getInt("searchid");
			String sincetime = "";
			if (!obj.isNull("sincetime")) {
				sincetime = obj.getString("sincetime");
			}
			wrapper = new NewsWapper(newsList, currentPage, totalPage, searchId, sincetime);
		} catch (Exception ex) {
			throw new Exception(ex);
		}
		return wrapper;
	}

	public String getVerifiedReason() {
		return verifiedReason;
	}

	public void setVerifiedReason(String verifiedReason) {
		this.verifiedReason = verifiedReason;
	}

	public String getSinaUserGender() {
		return sinaUserGender;
	}

	public void setSinaUserGender(String sinaUserGender) {
		this.sinaUserGender = sinaUserGender;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getSinaOriginalPic() {
		return sinaOriginalPic;
	}

	public void setSinaOriginalPic(String sinaOriginalPic) {
		this.sinaOriginalPic = sinaOriginalPic;
	}

	public String getSinaMiddlePic() {
		return sinaMiddlePic;
	}

	public void setSinaMiddlePic(String sinaMiddlePic) {
		this.sinaMiddlePic = sinaMiddlePic;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSinaBlogId() {
		return sinaBlogId;
	}

	public void setSinaBlogId(long sinaBlogId) {
		this.sinaBlogId = sinaBlogId;
	}

	public String getSinaText() {
		return sinaText;
	}

	public void setSinaText(String sinaText) {
		this.sinaText = sinaText;
	}

	public String getSinaUserName() {
		return sinaUserName;
	}

	public void setSinaUserName(String sinaUserName) {
		this.sinaUserName = sinaUserName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getSinaAppSource() {
		return sinaAppSource;
	}

	public void setSinaAppSource(String sinaAppSource) {
		this.sinaAppSource = sinaAppSource;
	}

	public int getSinaCntForward() {
		return sinaCntForward;
	}

	public void setSinaCntForward(int sinaCntForward) {
		this.sinaCntForward = sinaCntForward;
	}

	public int getSinaCntComment() {
		return sinaCntComment;
	}

	public void setSinaCntComment(int sinaCntComment) {
		this.sinaCntComment = sinaCntComment;
	}

	public int getCntComment() {
		return cntComment;
	}

	public void setCntComment(int cntComment) {
		this.cntComment = cntComment;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public Date getSinaCreateDate() {
		return sinaCreateDate;
	}

	public void setSinaCreateDate(Date sinaCreateDate) {
		this.sinaCreateDate = sinaCreateDate;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getSinaUserScreenName() {
		return sinaUserScreenName;
	}

	public void setSinaUserScreenName(String sinaUserScreenName) {
		this.sinaUserScreenName = sinaUserScreenName;
	}

	public String getSinaUserLocation() {
		return sinaUserLocation;
	}

	public void setSinaUserLocation(String sinaUserLocation) {
		this.sinaUserLocation = sinaUserLocation;
	}

	public String getSinaUserDescription() {
		return sinaUserDescription;
	}

	public void setSinaUserDescription(String sinaUserDescription) {
		this.sinaUserDescription = sinaUserDescription;
	}

	public String getSinaUserProfileUrl() {
		return sinaUserProfileUrl;
	}

	public void setSinaUserProfileUrl(String sinaUserProfileUrl) {
		this.sinaUserProfileUrl = sinaUserProfileUrl;
	}

	public int getSinaUserFollowers() {
		return sinaUserFollowers;
	}

	public void setSinaUserFollowers(int sinaUserFollowers) {
		this.sinaUserFollowers = sinaUserFollowers;
	}

	public boolean isSinaUserVerified() {
		return sinaUserVerified;
	}

	public void setSinaUserVerified(boolean sinaUserVerified) {
		this.sinaUserVerified = sinaUserVerified;
	}

	public boolean isColleted() {
		return isColleted;
	}

	public void setColleted(boolean isColleted) {
		this.isColleted = isColleted;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public ReaderLater getReaderLater() {
		return readerLater;
	}

	public void setReaderLater(ReaderLater readerLater) {
		this.readerLater = readerLater;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getTypeColor() {
		return typeColor;
	}

	public void setTypeColor(int typeColor) {
		this.typeColor = typeColor;
	}

	public String getTypeText() {
		return typeText;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
