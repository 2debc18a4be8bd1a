/*
 * Binds a private copy of Dynamic rows to dynamic_list_item views. Each row shows user, action
 * text, time and one of two content templates, and may carry a button tied to one of its
 * DynamicActions. On the user's own feed the delete action runs DoActionTask and removes the row
 * on success. On other feeds the reply action opens ReplyActivity with that action and the user
 * name. Only one delete task runs at a time, and the row being deleted is held in a field until
 * the task reports back.
 */
package com.dravivex.biztechnews.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Dynamic;
import com.dravivex.biztechnews.entity.DynamicAction;
import com.dravivex.biztechnews.task.DoActionTask;
import com.dravivex.biztechnews.ui.ReplyActivity;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表. 行的按钮执行动态自带的动作: 我的动态里是删除 (DoActionTask), 其他是回复 (ReplyActivity).
 */
public class DynamicAdapter extends BaseAdapter implements EBOAdapter {

	/**
	 * Typed as Activity because it starts ReplyActivity and is given to DoActionTask.
	 */
	private Activity context;
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	private boolean isMyDynamic;
	/**
	 * Set just before the delete task starts and read in its callback; the running check in delete
	 * keeps it from being replaced while the task runs.
	 */
	private Dynamic deleting;
	private GenericTask mDoActionTask;

	class Holder {
		ImageView avatar;
		TextView userName;
		TextView action;
		TextView message;
		View template1;
		ImageView contentIcon;
		TextView content1;
		View template2;
		TextView content2;
		ImageView contentImage;
		TextView time;
		View btnAction;
	}

	public DynamicAdapter(Activity context) {
		this.context = context;
	}

	public void setIsMyDynamic(boolean isMyDynamic) {
		// Does not redraw; it changes which action and icon each row uses from the next bind on.
		this.isMyDynamic = isMyDynamic;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || position > getCount() - 1) ? null : dynamics.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.dynamic_list_item, parent, false);
			h.avatar = (ImageView) view.findViewById(R.id.iv_user_avtar);
			h.userName = (TextView) view.findViewById(R.id.tv_username);
			h.action = (TextView) view.findViewById(R.id.tv_action);
			h.message = (TextView) view.findViewById(R.id.tv_action_message);
			h.template1 = view.findViewById(R.id.ll_template1);
			h.contentIcon = (ImageView) view.findViewById(R.id.iv_content_icon);
			h.content1 = (TextView) view.findViewById(R.id.tv_content1);
			h.template2 = view.findViewById(R.id.ll_template2);
			h.content2 = (TextView) view.findViewById(R.id.tv_content2);
			h.contentImage = (ImageView) view.findViewById(R.id.iv_content_image);
			h.time = (TextView) view.findViewById(R.id.tv_time);
			h.btnAction = view.findViewById(R.id.btn_dynamic_action);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		final Dynamic d = dynamics.get(position);
		// A dynamic without a user shows an empty name and passes an empty name to ReplyActivity.
		final String userName = d.getUser() == null ? "" : d.getUser().getUsername();
		h.userName.setText(userName);
		h.action.setText(d.getAction());
		h.message.setText(d.getContent());
		h.time.setText(Utility.getRelativeDate(context, d.getDate()));
		setImage(h.avatar, d.getUser() == null ? null : d.getUser().getAvater(), R.drawable.default_user);
		// Template 1 shows an icon with text and template 2 text with an image; any other value
		// hides both blocks.
		h.template1.setVisibility(d.getTemplate() == 1 ? View.VISIBLE : View.GONE);
		h.template2.setVisibility(d.getTemplate() == 2 ? View.VISIBLE : View.GONE);
		if (d.getTemplate() == 1) {
			h.content1.setText(d.getContentText());
			setImage(h.contentIcon, d.getContentIcon(), R.drawable.ic_default);
		} else if (d.getTemplate() == 2) {
			h.content2.setText(d.getContentText());
			setImage(h.contentImage, d.getContentImage(), R.drawable.ic_default);
		}
		view.setBackgroundResource(Preferences.isNightModel() ? R.drawable.ll_dynamic_selector_night : R.drawable.ll_dynamic_selector);
		int title = context.getResources().getColor(Preferences.isNightModel() ? R.color.night_title : R.color.black);
		h.userName.setTextColor(title);
		h.message.setTextColor(title);
		// The user's own feed looks for the delete action and any other feed looks for reply; a
		// row without that action gets no button.
		final DynamicAction a = findAction(d, isMyDynamic ? Constants.DYNAMIC_ACTION_DEL : Constants.DYNAMIC_ACTION_REPLY);
		if (a == null) {
			h.btnAction.setVisibility(View.GONE);
		} else {
			h.btnAction.setVisibility(View.VISIBLE);
			h.btnAction.setBackgroundResource(isMyDynamic ? R.drawable.del_comment_btn : R.drawable.ic_reply_comment);
			// A new listener is made on every bind because it captures this row's dynamic, action
			// and name.
			h.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMyDynamic) {
						delete(d, a);
					} else {
						Intent intent = new Intent(context, ReplyActivity.class);
						// The action travels as an intent extra, so DynamicAction must be
						// Serializable or Parcelable.
						intent.putExtra("dynamic_action", a);
						intent.putExtra("user_name", userName);
						context.startActivity(intent);
					}
				}
			});
		}
		return view;
	}

	private static DynamicAction findAction(Dynamic d, String type) {
		// Returns the first action whose type matches; getActions() must not be null.
		for (DynamicAction a : d.getActions()) {
			if (type.equals(a.getType()))
				return a;
		}
		return null;
	}

	private void setImage(ImageView iv, String url, int def) {
		// An empty URL or a missing bitmap shows the given default drawable; the callback redraws
		// the list when the cache refreshes.
		Bitmap bm = TextUtils.isEmpty(url) ? null : WeibaoApplication.mImageCacheManager.get(url, callback);
		if (bm != null)
			iv.setImageBitmap(bm);
		else
			iv.setImageResource(def);
	}

	private void delete(Dynamic d, DynamicAction a) {
		// A second delete click while a task is still running is ignored, not queued.
		if (mDoActionTask != null && mDoActionTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		deleting = d;
		TaskParams params = new TaskParams();
		// The request goes to the action's own URL, with action_type set to the delete constant.
		params.put("url", a.getUrl());
		params.put("action_type", Constants.DYNAMIC_ACTION_DEL);
		mDoActionTask = new DoActionTask(context);
		mDoActionTask.setListener(new TaskAdapter() {
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					// By id: a pull refresh that finished meanwhile has replaced the row objects.
					for (int i = dynamics.size() - 1; i >= 0; i--) {
						if (dynamics.get(i).getId() == deleting.getId())
							dynamics.remove(i);
					}
					refresh();
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public String getName() {
				return "DoActionTask";
			}
		});
		mDoActionTask.execute(params);
	}

	private ImageCacheCallback callback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			DynamicAdapter.this.refresh();
		}
	};

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void refresh(List<Dynamic> list) {
		dynamics.clear();
		dynamics.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<Dynamic> list) {
		// Appends the next page after the existing rows.
		dynamics.addAll(list);
		refresh();
	}
}
