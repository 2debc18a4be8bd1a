/*
 * Checks two helpers under Robolectric. A read mark inserted through the content provider must be
 * found by BaseActivity.isExists for its id and not for another id. TaskResultHandler must show a
 * toast only for a network error.
 */
package com.dravivex.biztechnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.task.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

	@Test
	public void readMarkIsFoundAfterInsert() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
		ContentValues values = new ContentValues();
		// The id is stored as text while isExists takes a number, so this also checks that the
		// lookup matches across the two forms.
		values.put("_id", "42");
		values.put("isread", 1);
		activity.getContentResolver().insert(Biztech.Markread.CONTENT_URI, values);
		assertTrue(activity.isExists(42));
		assertFalse(activity.isExists(43));
	}

	@Test
	public void onlyNetworkErrorIsToasted() {
		TaskResultHandler.handerMessage(RuntimeEnvironment.getApplication(), TaskResult.OK);
		TaskResultHandler.handerMessage(RuntimeEnvironment.getApplication(), TaskResult.FAILED);
		// Neither OK nor FAILED may show any toast before the network error is sent.
		assertEquals(0, ShadowToast.shownToastCount());
		TaskResultHandler.handerMessage(RuntimeEnvironment.getApplication(), TaskResult.NETWORK_ERROR);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
