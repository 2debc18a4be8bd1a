/*
 * Pins how the JSON entities parse and what side effects they cause. It covers which fields each
 * constructor requires, that ids beyond the int range survive, date parsing, and the paging cursor
 * that builds request parameters. It also checks that an Account response writes preferences plus
 * an action cache file, and that a later response without actions removes that file.
 */
package com.dravivex.biztechnews.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.task.TaskParams;
import com.dravivex.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataEntityTest {

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	@Test
	public void messageRequiresResultOnly() throws Exception {
		Message m = new Message(json("{\"result\":false,\"msg\":\"no\"}"));
		assertFalse(m.isResult());
		assertNull(m.getData());
		// Only result is required; data and code come back null when absent.
		assertNull(m.getCode());
		try {
			new Message(json("{\"msg\":\"no\"}"));
			// Reaching fail means the constructor accepted JSON without result.
			fail("result is required");
		} catch (Exception expected) {
		}
	}

	@Test
	public void articleRequiresIdAndTitleAndDefaultsTheRest() throws Exception {
		Article a = new Article(json("{\"id\":12345678901,\"title\":\"t\"}"));
		// 12345678901 is larger than Integer.MAX_VALUE, so an int field would lose it.
		assertEquals(12345678901L, a.getArticleId());
		assertNull(a.getImgs());
		assertNull(a.getAuthor());
		assertFalse(a.isFav());
		try {
			new Article(json("{\"title\":\"t\"}"));
			fail("id is required");
		} catch (Exception expected) {
		}
	}

	@Test
	public void idsPastTheIntRangeAreKept() throws Exception {
		// The News id and both MyMessage ids use values beyond the int range.
		assertEquals(12345678901L, new News(json("{\"id\":12345678901}"), true).id);
		MyMessage m = new MyMessage(json("{\"weibao_id\":12345678901,\"article_id\":12345678902}"));
		assertEquals(12345678901L, m.getWeibaoId());
		assertEquals(12345678902L, m.getArticleId());
	}

	@Test
	public void dynamicWrapperIsNullWithoutList() throws Exception {
		// Without a list key the factory returns null rather than an empty wrapper.
		assertNull(Dynamic.constructWapper(json("{\"p\":1}")));
		MyDynamicWapper w = Dynamic.constructWapper(json(
				"{\"list\":[{\"id\":1}],\"p\":1,\"totalpage\":2,\"searchid\":3,\"sincetime\":null}"));
		assertEquals(1, w.getDynamics().size());
		// A JSON null sincetime becomes an empty string, not null and not the text null.
		assertEquals("", w.getSinceTime());
	}

	@Test
	public void datesParseAndBadDatesGiveNull() {
		BaseEntity e = new BaseEntity();
		// The +0800 offset fixes the instant whatever the machine's time zone: 09:46:55 UTC on
		// that day is 1306835215000 ms.
		assertEquals(1306835215000L, e.parseSinaDate("Tue May 31 17:46:55 +0800 2011").getTime());
		// Comment dates are read in the default time zone, as the expected GregorianCalendar is;
		// month 0 is January.
		assertEquals(new GregorianCalendar(2014, 0, 2, 3, 4, 5).getTime(),
				e.parseCommentDate("2014-01-02 03:04:05"));
		// Text that cannot be parsed gives null instead of throwing.
		assertNull(e.parseCommentDate("yesterday"));
	}

	@Test
	public void pageAsksForTheNextPageAndResets() throws Exception {
		Page<String> page = new Page<String>();
		assertTrue(page.isRefresh());
		// A new page asks for page 1 with sid 0 and an empty st.
		assertParams(page.getParams(), "1", "0", "");

		// initPage takes over another page's state. After loading page 2 of 3, hasMore holds and
		// the next request is p 3 with sid 7 and st s.
		page.initPage(new Page<String>(2, 3, 7, "s", new ArrayList<String>()));
		assertFalse(page.isRefresh());
		assertTrue(page.hasMore());
		assertParams(page.getParams(), "3", "7", "s");

		page.initPage(new Page<String>(3, 3, 7, "s", new ArrayList<String>()));
		// Once the loaded page reaches the total, 3 of 3, there is nothing more.
		assertFalse(page.hasMore());

		page.initPage();
		// initPage with no arguments returns to the first-page request and empties the list.
		assertParams(page.getParams(), "1", "0", "");
		assertEquals(0, page.getList().size());
	}

	private static void assertParams(TaskParams p, String page, String sid, String st) {
		// All three parameters are read as strings, even the numeric ones.
		assertEquals(page, p.getString("p"));
		assertEquals(sid, p.getString("sid"));
		assertEquals(st, p.getString("st"));
	}

	@Test
	public void accountStoresWhatTheAppReadsLater() throws Exception {
		Account account = new Account(json("{\"result\":true,\"data\":{\"keys\":\"k1\","
				+ "\"config_ver\":9,\"need_load_ad\":true,\"account_id\":\"a1\",\"account_type\":2,"
				+ "\"user_name\":\"u\",\"hasaccount\":true,\"cnt_author\":4,\"session_id\":5,"
				+ "\"versionCode\":6,\"push_topic\":\"t1\",\"push_domain\":\"127.0.0.1\","
				+ "\"actions\":[{\"action\":2},{\"action\":10,\"target\":\"x\"}],"
				+ "\"uiupdate\":[{\"target\":\"51\",\"value\":1,\"updated\":true}]}}"));
		assertEquals("k1", account.getKeys());
		assertEquals(9L, account.getConfig_ver());
		assertTrue(account.isNeedCallLoadAd());
		// Most account fields are not kept on the object; they are written to Preferences, and the
		// asserts read them back from there.
		assertEquals("a1", Preferences.getAccountId());
		assertEquals(2, Preferences.getAccountType());
		assertEquals("u", Preferences.getUserName());
		assertTrue(Preferences.getHasAccount());
		assertEquals(4, Preferences.getCntAuthor());
		assertEquals(5L, Preferences.getSessiconId());
		// config_ver is kept on the object and also saved.
		assertEquals(9L, Preferences.getConfigVer());
		// versionCode is stored under VER_CODE, the same key the version-check test sets as the
		// newest version.
		assertEquals(6, WeibaoApplication.mDefaultPref.getInt(Preferences.VER_CODE, 0));
		assertEquals("t1", WeibaoApplication.mContext.getSharedPreferences(
				"push_service_preference", Context.MODE_PRIVATE).getString("push_topic", null));
		// Each uiupdate entry marked updated is stored as a true flag under its target.
		assertTrue(WeibaoApplication.mCheckUpdatePref.getBoolean("51", false));
		// The action list is serialized to a cache file and read back; the second action keeps its
		// code 10.
		File file = new File(DirUtil.getStoragePath("/dravivex/btn/cache/") + "actions");
		Action cached = (Action) Utility.deserializationOfObject(file);
		assertEquals(10, cached.getActions().get(1).getAction());

		new Account(json("{\"result\":true,\"data\":{}}"));
		// A response without actions deletes the cached file.
		assertFalse(file.exists());
	}
}
