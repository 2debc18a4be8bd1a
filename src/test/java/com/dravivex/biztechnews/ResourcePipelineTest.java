package com.dravivex.biztechnews;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void stringResolvesThroughItsRJavaId() {
		assertEquals("网络不可用，请检查网络设置",
				RuntimeEnvironment.getApplication().getString(R.string.no_network_label));
	}
}
