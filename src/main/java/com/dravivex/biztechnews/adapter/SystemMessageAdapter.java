/*
 * Shows system messages as rows with the sender's avatar, name, relative date and content,
 * coloured for night or day mode. Avatars come from the shared image cache, and profileCallback
 * refreshes the list once a bitmap loads. A delete goes through delComment, which starts a
 * DelCommentTask whose listener removes the message with the matching id, shows a toast and, once
 * the list is empty, swaps the ListView for the ivGuid image. setViews must therefore have been
 * called before a delete can empty the list. New messages from add go to the front of the list.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.SystemMessage;
import com.dravivex.biztechnews.task.DelCommentTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统新消息列表
 */
public class SystemMessageAdapter extends BaseAdapter implements EBOAdapter {
		
	private Activity context;
	private List<SystemMessage> messageList;
	/**
	 * Id of the message being deleted. The listener matches against it after the task finishes, so
	 * each delComment call overwrites it.
	 */
	private long delCommentId;
	/**
	 * Both views stay null until setViews is called.
	 */
	private ListView listView;
	private ImageView ivGuid;

	class Holder {
		public TextView tvUserName;
		public TextView tvDate;
		public View line;
		public TextView tvContent;
		public ImageView ivImage;
	}

	public SystemMessageAdapter(Activity context) {
		this.context = context;
		messageList = new ArrayList<SystemMessage>();
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			// With a null parent, the layout params declared on the item layout's root are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.system_message_list_item, null);

			holder.ivImage = (ImageView) view.findViewById(R.id.iv_user_avtar);
			holder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_action_message);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		SystemMessage bean = messageList.get(position);
		
		holder.tvContent.setText(bean.getContent());
		// A sender with an empty username is shown with the fixed label instead of a blank name.
		if(TextUtils.isEmpty(bean.getFromUser().getUsername())){
			holder.tvUserName.setText("我");
		}else{
			holder.tvUserName.setText(bean.getFromUser().getUsername());
		}
		holder.tvDate.setText(Utility.getRelativeDate(context,bean.getDate()));

		String imageUrl = bean.getFromUser().getAvater();
		if(!TextUtils.isEmpty(imageUrl)){
			// The bitmap may be null until the image has loaded; profileCallback then refreshes
			// the list so this row is bound again.
			Bitmap bm = WeibaoApplication.mImageCacheManager.get(imageUrl,
					profileCallback);
			holder.ivImage.setImageBitmap(bm);
		}else{
			holder.ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user));
		}
		// Each branch sets all three colours, so a recycled row never keeps a colour from the
		// other mode.
		if(Preferences.isNightModel()){
			holder.tvContent.setTextColor(context.getResources().getColor(R.color.night_content));
			holder.tvDate.setTextColor(context.getResources().getColor(R.color.night_content));
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.night_title));
		}else{
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.black));
			holder.tvContent.setTextColor(context.getResources().getColor(R.color.black));
			holder.tvDate.setTextColor(context.getResources().getColor(R.color.gray));
		}
		return view;
	}
	
	public void setViews(ListView listView,ImageView ivGuid){
		this.listView = listView;
		this.ivGuid = ivGuid;
	}
	
	GenericTask mDelCommentTask;
	private TaskListener mDelCommentTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The cast holds because this listener is only attached to DelCommentTask instances,
			// in delComment.
			DelCommentTask dct = (DelCommentTask)task;
			if(dct.isDel()){
				// Only the first message with the matching id is removed, and the loop stops
				// there.
				for(int i=0;i < messageList.size();i++){
					if(messageList.get(i).getId() == delCommentId){
						messageList.remove(i);
						SystemMessageAdapter.this.notifyDataSetChanged();
						break;
					}
				}
				Toast.makeText(context,"删除成功",Toast.LENGTH_LONG).show();
				// When the last message is gone, the list is hidden and the ivGuid image is shown
				// in its place.
				if(getCount() == 0){
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listView.setVisibility(View.GONE);
							ivGuid.setVisibility(View.VISIBLE);
						}
					});
				}
			}else{
				// When the task reports no deletion, the same id is requested again.
				delComment(delCommentId);
			}
		}

		@Override
		public String getName() {

			return "DelCommentTask";
		}
	};
	
	private void delComment(long id){
		this.delCommentId = id;
		// A new task starts only if none exists yet or the last one is not RUNNING. While one is
		// running, the call only overwrites delCommentId and starts nothing.
		if (mDelCommentTask == null || mDelCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
			TaskParams params = new TaskParams();
			params.put("id", String.valueOf(id));
			// The request carries the id as a string and a fixed type of "article".
			params.put("type", "article");
			mDelCommentTask = new DelCommentTask(context);
			mDelCommentTask.setListener(mDelCommentTaskListener);
			mDelCommentTask.execute(params);
		}
	}
	ImageCacheCallback profileCallback = new ImageCacheCallback() {

		@Override
		public void refresh(String url, Bitmap bitmap) {
			SystemMessageAdapter.this.refresh();
		}

	};

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Copies the elements, so later changes to the caller's list do not reach the adapter.
	 */
	public void refresh(List<SystemMessage> list) {
		messageList.clear();
		messageList.addAll(list);
		notifyDataSetChanged();
	}

	public void add(List<SystemMessage> list) {
		// Inserting at index 0 keeps the given order ahead of the old entries: adding [c, d] to
		// [a, b] gives [c, d, a, b].
		messageList.addAll(0,list);
		refresh();
	}
	
}
