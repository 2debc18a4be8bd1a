package com.dravivex.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskTest {

	@Test
	public void listenerGetsResultWhileTaskStillRunning() throws Exception {
		final Object[] seen = new Object[2];
		GenericTask task = new GenericTask() {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				return TaskResult.NO_DATA;
			}
		};
		task.setListener(new TaskAdapter() {
			@Override
			public String getName() {
				return "test";
			}

			@Override
			public void onPostExecute(GenericTask t, TaskResult result) {
				seen[0] = result;
				seen[1] = t.getStatus();
			}
		});
		task.execute(new TaskParams());
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TaskResult.NO_DATA, seen[0]);
		assertEquals(AsyncTask.Status.RUNNING, seen[1]);
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}
}
