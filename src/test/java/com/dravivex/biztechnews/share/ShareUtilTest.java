/*
 * Checks that ShareUtil.getShareInfo builds one Share for each stored config whose source matches
 * the requested kind, and keys each Share by that config's target. The configs are first saved
 * under the name "shareConfig" with Utility.saveObj, so the lookup is expected to read them from
 * there rather than receive them as an argument.
 */
package com.dravivex.biztechnews.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Share;
import com.dravivex.biztechnews.entity.ShareConfig;
import com.dravivex.biztechnews.entity.ShareConfigWraper;
import com.dravivex.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	/**
	 * Builds a ShareConfig from the JSON shape its constructor reads: source, target, and a
	 * template object holding the body text and the includepic flag.
	 */
	private static ShareConfig config(String source, String target, String body, boolean pic) throws Exception {
		return new ShareConfig(new JSONObject().put("source", source).put("target", target)
				.put("template", new JSONObject().put("body", body).put("includepic", pic)));
	}

	@Test
	public void templatesArePickedBySourceAndKeyedByTarget() throws Exception {
		ArrayList<ShareConfig> list = new ArrayList<ShareConfig>();
		list.add(config("article", "sinaweibo", "A", false));
		list.add(config("article", "evernote", "E", true));
		list.add(config("weibao", "sinaweibo", "W", false));
		ShareConfigWraper w = new ShareConfigWraper();
		w.setShareConfigList(list);
		Utility.saveObj(w, "shareConfig", RuntimeEnvironment.getApplication());

		Article article = new Article(new JSONObject().put("id", 1).put("title", "t")
				.put("imgurl", "http://img/1.png").put("share_link", "http://s/1"));
		Map<String, Share> shares = ShareUtil.getShareInfo("article", article);
		assertEquals(2, shares.size());
		assertEquals("A", shares.get("sinaweibo").getBody());
		// The sinaweibo entry has includepic false, so no image URL is expected even though the
		// article has one; the evernote entry sets the flag and gets the article's imgurl and
		// share_link.
		assertNull(shares.get("sinaweibo").getImageUrl());
		assertEquals("http://img/1.png", shares.get("evernote").getImageUrl());
		assertEquals("http://s/1", shares.get("evernote").getShareLink());

		// A News source selects only the single weibao config, so neither article entry may appear
		// in this map.
		Map<String, Share> weibao = ShareUtil.getShareInfo("weibao", new News(new JSONObject().put("id", 2)));
		assertEquals(1, weibao.size());
		assertEquals("W", weibao.get("sinaweibo").getBody());
	}
}
