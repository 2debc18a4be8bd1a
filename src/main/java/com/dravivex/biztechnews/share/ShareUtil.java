/*
 * Gathers the app's sharing helpers: reading the saved share configuration, turning it into
 * per-target Share templates, building the share menu and popup, and sending content through
 * ShareSDK platforms. getShareInfo and getRecommendShareInfo both read the configuration through
 * readConfig and convert entries with toShares; getShareInfo then substitutes the item's title and
 * abstract. getShowShareItem and doShare work together: the popup grid shows that same ShowShare
 * list, and the position the listener receives indexes it. Each share* method maps to one ShareSDK
 * platform name.
 */
package com.dravivex.biztechnews.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.ReaderLater;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShareConfig;
import com.dravivex.biztechnews.entity.ShareConfigWraper;
import com.dravivex.biztechnews.entity.ShowShare;
import com.dravivex.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享: 模板来自 SplashActivity 保存的分享配置 (Utility.saveObj "shareConfig").
 */
public class ShareUtil {

	public static String sinaWeiboName;
	public static String tencentWeiboName;

	/**
	 * Menu order for each kind follows these arrays; the article menu is the only one offering
	 * SHARE_EVERNOTE.
	 */
	private static final int[] TYPES_ARTICLE = {Constants.SHARE_SINA_WEIBO, Constants.SHARE_QQ_WEIBO, Constants.SHARE_QZONE, Constants.SHARE_QQ, Constants.SHARE_WEIXIN, Constants.SHARE_WEIXIN_CIRCLE, Constants.SHARE_EMAIL, Constants.SHARE_EVERNOTE, Constants.SHARE_POCKET, Constants.SHARE_COPY};
	/**
	 * Same as the article list without SHARE_EVERNOTE.
	 */
	private static final int[] TYPES_WEIBAO = {Constants.SHARE_SINA_WEIBO, Constants.SHARE_QQ_WEIBO, Constants.SHARE_QZONE, Constants.SHARE_QQ, Constants.SHARE_WEIXIN, Constants.SHARE_WEIXIN_CIRCLE, Constants.SHARE_EMAIL, Constants.SHARE_POCKET, Constants.SHARE_COPY};
	/**
	 * Drops SHARE_POCKET as well, leaving the sharing targets plus copy link.
	 */
	private static final int[] TYPES_URL = {Constants.SHARE_SINA_WEIBO, Constants.SHARE_QQ_WEIBO, Constants.SHARE_QZONE, Constants.SHARE_QQ, Constants.SHARE_WEIXIN, Constants.SHARE_WEIXIN_CIRCLE, Constants.SHARE_EMAIL, Constants.SHARE_COPY};
	/**
	 * The app recommendation list has no copy-link entry, only the sharing targets.
	 */
	private static final int[] TYPES_APP = {Constants.SHARE_SINA_WEIBO, Constants.SHARE_QQ_WEIBO, Constants.SHARE_QZONE, Constants.SHARE_QQ, Constants.SHARE_WEIXIN, Constants.SHARE_WEIXIN_CIRCLE, Constants.SHARE_EMAIL};

	static ShareConfigWraper readConfig() {
		Object obj = Utility.deserializationOfObject(new File(DirUtil.getStoragePath(DirUtil.SHARE_CONFIG_APTH), "shareConfig"));
		// A deserialized object of any other type, or null, yields null, which the callers treat
		// as no configuration.
		return obj instanceof ShareConfigWraper ? (ShareConfigWraper) obj : null;
	}

	/**
	 * 以 target (sinaweibo, qweibo, weixin, weixintimeline, qq, qzone, email, evernote) 为键, 取 source 相同的模板;
	 * 分享链接和图片取自 item, 标题和摘要填入 {article_title}, {article_abstract}. 没有配置时为空 map.
	 */
	public static Map<String, Share> getShareInfo(String source, Object item) {
		// Fields the item type does not provide stay null: a News item gives no title or abstract,
		// a ReaderLater item gives no image or abstract, and any other type gives nothing.
		String link = null, image = null, title = null, summary = null;
		if (item instanceof Article) {
			link = ((Article) item).getShareLink();
			image = ((Article) item).getImgUrl();
			title = ((Article) item).getTitle();
			summary = ((Article) item).getShareAbstract();
		} else if (item instanceof News) {
			link = ((News) item).getShareLink();
			image = ((News) item).getSinaMiddlePic();
		} else if (item instanceof ReaderLater) {
			link = ((ReaderLater) item).getShareLink();
			title = ((ReaderLater) item).getTitle();
		}
		ShareConfigWraper w = readConfig();
		// Filtering by source happens in toShares, where the item's link and image override or
		// fill each template.
		Map<String, Share> map = toShares(w == null ? null : w.getShareConfigList(), source, link, image);
		for (Share s : map.values()) {
			// Placeholders are replaced in both subject and body; e.g. the body "{article_title}
			// {article_abstract}" with title "Foo" and abstract "Bar" becomes "Foo Bar".
			s.setSubject(fill(fill(s.getSubject(), "{article_title}", title), "{article_abstract}", summary));
			s.setBody(fill(fill(s.getBody(), "{article_title}", title), "{article_abstract}", summary));
		}
		return map;
	}

	private static String fill(String text, String key, String value) {
		// A null template or a null value leaves the text unchanged, so a placeholder with no
		// value stays in the text literally.
		return text == null || value == null ? text : text.replace(key, value);
	}

	public static Map<String, Share> getRecommendShareInfo() {
		ShareConfigWraper w = readConfig();
		// A null source keeps every recommendation entry, and with no link or image given the
		// configured link stands.
		return toShares(w == null ? null : w.getRecommendConfigList(), null, null, null);
	}

	private static Map<String, Share> toShares(List<ShareConfig> configs, String source, String link, String image) {
		Map<String, Share> map = new HashMap<String, Share>();
		// No saved configuration yields an empty map, never null.
		if (configs == null)
			return map;
		for (ShareConfig c : configs) {
			// Entries whose source differs are skipped; a null source keeps all entries.
			if (source != null && !source.equals(c.getSource()))
				continue;
			Share s = new Share();
			s.setEnable(true);
			s.setSource(c.getSource());
			s.setTarget(c.getTarget());
			s.setSubject(c.getSubject());
			s.setBody(c.getBody());
			s.setIncludePic(c.isIncludePic());
			// The item's own link wins; an empty or null link falls back to the link in the
			// configuration entry.
			s.setShareLink(TextUtils.isEmpty(link) ? c.getShareLink() : link);
			// The image is attached only when the entry asks for a picture; otherwise imageUrl is
			// left unset.
			if (c.isIncludePic())
				s.setImageUrl(image);
			// Keyed by target, so a later entry with the same target replaces an earlier one.
			map.put(c.getTarget(), s);
		}
		return map;
	}

	/** kind: 0 文章, 1 微报, 2 网页 */
	public static ArrayList<ShowShare> getShowShareItem(Context context, int kind) {
		// Any kind other than 0 or 1 gets the web page list.
		return items(kind == 0 ? TYPES_ARTICLE : kind == 1 ? TYPES_WEIBAO : TYPES_URL);
	}

	public static ArrayList<ShowShare> getShowShareItemAppRecommend(Context context) {
		return items(TYPES_APP);
	}

	private static ArrayList<ShowShare> items(int[] types) {
		ArrayList<ShowShare> list = new ArrayList<ShowShare>();
		for (int t : types) {
			// Types without a case here are skipped, so only the listed platforms can appear in
			// the menu.
			switch (t) {
				case Constants.SHARE_SINA_WEIBO: list.add(new ShowShare(t, "新浪微博", R.drawable.icon_share_sinaweibo)); break;
				case Constants.SHARE_QQ_WEIBO: list.add(new ShowShare(t, "腾讯微博", R.drawable.icon_share_tencentweibo)); break;
				case Constants.SHARE_WEIXIN: list.add(new ShowShare(t, "微信", R.drawable.icon_share_weichat)); break;
				case Constants.SHARE_WEIXIN_CIRCLE: list.add(new ShowShare(t, "朋友圈", R.drawable.icon_share_weichat_frend)); break;
				case Constants.SHARE_EMAIL: list.add(new ShowShare(t, "邮件", R.drawable.icon_share_email)); break;
				case Constants.SHARE_POCKET: list.add(new ShowShare(t, "Pocket", R.drawable.icon_share_pocket)); break;
				case Constants.SHARE_COPY: list.add(new ShowShare(t, "复制链接", R.drawable.icon_share_copy)); break;
				case Constants.SHARE_EVERNOTE: list.add(new ShowShare(t, "印象笔记", R.drawable.icon_share_evernote)); break;
				case Constants.SHARE_QQ: list.add(new ShowShare(t, "QQ", R.drawable.icon_share_qq)); break;
				case Constants.SHARE_QZONE: list.add(new ShowShare(t, "QQ空间", R.drawable.ic_share_qzone)); break;
			}
		}
		return list;
	}

	/** 分享面板; 点击的 position 即 items 的下标. */
	public static PopupWindow doShare(Context context, AdapterView.OnItemClickListener listener, final ArrayList<ShowShare> items) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.share_pop, null);
		GridView grid = (GridView) view.findViewById(R.id.gv_share);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the grid supplies one and inflates a new row only
				// otherwise.
				if (convertView == null)
					convertView = inflater.inflate(R.layout.share_item, parent, false);
				ShowShare ss = items.get(position);
				((ImageView) convertView.findViewById(R.id.btn_icon)).setImageResource(ss.getIcon());
				((TextView) convertView.findViewById(R.id.tv_share_name)).setText(ss.getName());
				return convertView;
			}
		});
		grid.setOnItemClickListener(listener);
		// The popup is focusable but not yet shown; the caller decides where to show it.
		PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that setOutsideTouchable lets a touch outside close the
		// popup.
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setOutsideTouchable(true);
		return pw;
	}

	private static void share(String platform, Platform.ShareParams sp, PlatformActionListener listener) {
		// Platforms are looked up with the application context held in WeibaoApplication.mContext,
		// not with a caller's Activity.
		Platform p = ShareSDK.getPlatform(WeibaoApplication.mContext, platform);
		// The listener is set before share() so this share's result reaches it; the QQ and WeChat
		// helpers pass null and get no result.
		p.setPlatformActionListener(listener);
		p.share(sp);
	}

	private static Platform.ShareParams params(String title, String url, String text, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		// The same url serves as both the title link and the content link.
		sp.setTitleUrl(url);
		sp.setUrl(url);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		return sp;
	}

	public static void shareToQQ(String title, String titleUrl, String text, String imageUrl) {
		share("QQ", params(title, titleUrl, text, imageUrl), null);
	}

	public static void shareToWechat(String title, String text, String url, String imageUrl) {
		share("Wechat", params(title, url, text, imageUrl), null);
	}

	public static void shareWechatMoments(String title, String text, String url, String imageUrl) {
		share("WechatMoments", params(title, url, text, imageUrl), null);
	}

	public static void shareToQzone(String title, String titleUrl, String site, String text, String imageUrl, PlatformActionListener listener) {
		Platform.ShareParams sp = params(title, titleUrl, text, imageUrl);
		// QZone also takes a site name; ShareWeibaoEditActivity passes an empty one.
		sp.setSite(site);
		share("QZone", sp, listener);
	}

	/** platformName: "SinaWeibo" 或 "TencentWeibo" */
	public static void shareToWeibo(String text, String imageUrl, String platformName, PlatformActionListener listener) {
		// Weibo posts carry only text and an optional image, so title and links are passed as
		// null.
		share(platformName, params(null, null, text, imageUrl), listener);
	}
}
