/*
 * Binds a private copy of MyMessage rows to my_message_lv_item views and, when type is "comment",
 * gives each row a delete button. A delete runs one DelCommentTask at a time and removes the held
 * message only when the task reports OK and isDel(). If that leaves the list empty, the list view
 * is swapped for the guide image passed through setViews. Avatars come from the shared cache, and
 * any load redraws the whole list.
 */
package com.dravivex.biztechnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.MyMessage;
import com.dravivex.biztechnews.task.DelCommentTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论 (type "comment", 可删除) 与回复 (type "reply").
 */
public class MyMessageListAdapter extends BaseAdapter implements EBOAdapter {

	private Activity context;
	/**
	 * Fixed at construction. Only "comment" enables deletion; any other value, such as "reply",
	 * hides the button.
	 */
	private String type;
	private List<MyMessage> messages = new ArrayList<MyMessage>();
	private PullToRefreshListView listView;
	private ImageView ivGuid;
	/**
	 * Held from the start of the delete task until its callback; the running check in delete keeps
	 * it stable.
	 */
	private MyMessage deleting;
	private GenericTask mDelCommentTask;

	class Holder {
		ImageView avatar;
		TextView userName;
		TextView time;
		TextView content;
		View titleLayout;
		TextView title;
		View del;
	}

	public MyMessageListAdapter(Activity context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position > getCount() - 1) ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h;
		if (view == null) {
			h = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.my_message_lv_item, parent, false);
			h.avatar = (ImageView) view.findViewById(R.id.iv_user_avtar);
			h.userName = (TextView) view.findViewById(R.id.tv_username);
			h.time = (TextView) view.findViewById(R.id.tv_time);
			h.content = (TextView) view.findViewById(R.id.tv_action_message);
			h.titleLayout = view.findViewById(R.id.ll_msg_title);
			h.title = (TextView) view.findViewById(R.id.tv_content);
			h.del = view.findViewById(R.id.iv_del_msg);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		final MyMessage m = messages.get(position);
		h.userName.setText(m.getUserName());
		h.content.setText(m.getContent());
		h.time.setText(Utility.getRelativeDate(context, m.getAddDt()));
		// The article title comes first; without one the weibo text is used, and if both are empty
		// the title block is hidden.
		String title = TextUtils.isEmpty(m.getArticleTitle()) ? m.getWeibaoText() : m.getArticleTitle();
		h.titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		h.title.setText(title);
		// With no avatar URL or no bitmap yet, default_user is shown.
		Bitmap bm = TextUtils.isEmpty(m.getUserAvtar()) ? null : WeibaoApplication.mImageCacheManager.get(m.getUserAvtar(), callback);
		if (bm != null)
			h.avatar.setImageBitmap(bm);
		else
			h.avatar.setImageResource(R.drawable.default_user);
		int color = context.getResources().getColor(Preferences.isNightModel() ? R.color.night_title : R.color.black);
		h.userName.setTextColor(color);
		h.content.setTextColor(color);
		if ("comment".equals(type)) {
			h.del.setVisibility(View.VISIBLE);
			// Set again on every bind so that a recycled button deletes the message now in this
			// row.
			h.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(m);
				}
			});
		} else {
			h.del.setVisibility(View.GONE);
		}
		return view;
	}

	/** 删除后列表为空时隐藏 listView, 显示 ivGuid. */
	public void setViews(PullToRefreshListView listView, ImageView ivGuid) {
		// Both must be set non-null together, because the empty check tests only listView before
		// it touches ivGuid.
		this.listView = listView;
		this.ivGuid = ivGuid;
	}

	private void delete(MyMessage m) {
		// Clicks while a delete is running are ignored.
		if (mDelCommentTask != null && mDelCommentTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		deleting = m;
		TaskParams params = new TaskParams();
		params.put("id", String.valueOf(m.getId()));
		// A nonzero article id sends type "article"; zero sends "news".
		params.put("type", m.getArticleId() != 0 ? "article" : "news");
		mDelCommentTask = new DelCommentTask(context);
		mDelCommentTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// An OK result alone is not enough; the task must also report isDel().
				if (result == TaskResult.OK && ((DelCommentTask) task).isDel()) {
					// The held message is removed through List.remove(Object), which takes out the
					// first equal entry.
					messages.remove(deleting);
					refresh();
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// For example, deleting the only message leaves getCount() at 0, which hides
					// the list and shows the guide; without setViews nothing is swapped.
					if (getCount() == 0 && listView != null) {
						listView.setVisibility(View.GONE);
						ivGuid.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public String getName() {
				return "DelCommentTask";
			}
		});
		mDelCommentTask.execute(params);
	}

	private ImageCacheCallback callback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			MyMessageListAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<MyMessage> list) {
		// Replaces all rows; the empty-guide swap happens only after a delete, not here.
		messages.clear();
		messages.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<MyMessage> list) {
		messages.addAll(list);
		refresh();
	}
}
