package com.dravivex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskParamsTest {

	@Test
	public void valuesConvertToTheTypeRead() throws Exception {
		TaskParams p = new TaskParams("artid", 12345678901L);
		p.put("p", 2);
		p.put("autid", "42");
		p.put("isoffline", "true");
		assertEquals("12345678901", p.getString("artid"));
		assertEquals("2", p.getString("p"));
		assertEquals(42, p.getInt("autid"));
		assertEquals(2L, p.getLong("p"));
		assertEquals(12345678901L, p.getLong("artid"));
		assertTrue(p.getBoolean("isoffline"));
		assertNull(p.getString("missing"));
		assertFalse(p.has("missing"));
	}

	@Test(expected = Exception.class)
	public void nonNumericStringThrowsOnGetInt() throws Exception {
		new TaskParams("p", "abc").getInt("p");
	}
}
