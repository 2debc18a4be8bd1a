package com.dravivex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravivex.biztechnews.common.DirUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void charCountCountsTwoAsciiCharsAsOne() {
		assertEquals(4, Utility.charCount("abc中文"));
	}

	@Test
	public void relativeDateBuckets() {
		Context c = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		assertEquals("刚刚", Utility.getRelativeDate(c, new Date(now - 10 * 1000)));
		assertEquals("5分钟前", Utility.getRelativeDate(c, new Date(now - 5 * 60 * 1000 - 1000)));
		assertEquals("3小时前", Utility.getRelativeDate(c, new Date(now - 3 * 3600 * 1000 - 1000)));
		assertEquals("2020-01-02 03:04", Utility.getRelativeDate(c, new Date(120, 0, 2, 3, 4)));
		assertEquals("", Utility.getRelativeDate(c, null));
	}

	@Test
	public void offlineFileIsFoundByArticleId() throws Exception {
		File f = new File(DirUtil.getStoragePath(DirUtil.OFFLINE_PATH), "art_7.mht");
		f.getParentFile().mkdirs();
		f.createNewFile();
		assertTrue(Utility.isOfflineFile(7));
		assertFalse(Utility.isOfflineFile(8));
	}

	@Test
	public void serialisationRoundTripAndMissingFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obj");
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		Utility.serializationOfObject(list, f);
		assertEquals(list, Utility.deserializationOfObject(f));
		assertNull(Utility.deserializationOfObject(new File(f.getPath() + "-missing")));
	}
}
