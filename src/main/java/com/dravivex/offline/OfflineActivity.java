/*
 * Lets the user pick up to three article lists for offline reading, fetches each selected list in
 * the background, then hands the combined articles to a batch web page download whose progress is
 * mirrored in the screen and in a custom notification. readyGo() resets the shared state and
 * starts one fetch per selected item; every fetch listener appends to the shared articles list,
 * saves its result to its own cache file, sets its flag and calls doOffline(). Unselected items
 * get their flag set at once, so the batch starts when the last selected list arrives. The handler
 * takes the download's progress, finish and network-error messages, and stop() cancels a run and
 * hides the panel one second later.
 */
package com.dravivex.offline;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Connectivity;
import com.dravivex.util.Utility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineActivity extends Activity {

	/**
	 * Private message code for the handler, posted only by stop() to hide the download panel and
	 * remove the notification.
	 */
	private static final int CANCEL = 11;

	/**
	 * 通知栏ID
	 */
	private static final int NOTIFICATION_ID = 14;
	/**
	 * Static handle to the latest created instance; the adapter, listeners and tasks all use it as
	 * their Context.
	 */
	private static OfflineActivity self = null;

	/** 是否下载完成(或已取消)标识 **/
	private boolean hasFinish = false;

	/** 热门文章是否已存至文件中 **/
	private boolean flagPopular = false;
	/** 兴趣阅读文章是否已存至文件中 **/
	private boolean flagInterest = false;
	/** 我的订阅文章是否已存至文件中 **/
	private boolean flagSubscribe = false;

	private ListView mListView;
	private Button btnOffline;
	private List<OfflineItem> items;
	private OfflineAdapter offlineAdapter;
	private LinearLayout mLayout;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private ImageView mIVStop;

	/**
	 * Filled in arrival order by the three fetch listeners and passed whole to the batch download,
	 * so its size is the denominator shown in every progress text.
	 */
	private List<Article> articles;
	/**
	 * Index of the article the download has reached, copied from arg2 of each progress message.
	 */
	private int curPosition;
	/**
	 * Created only in doOffline(); stays null until all flags are set, which is why stop() checks
	 * it.
	 */
	private WebArticleDownload mArticleDownload;

	/**
	 * Built once in onCreate() and then changed in place; each manager.notify() posts the same
	 * object again with its updated views.
	 */
	private Notification notification = null;
	private NotificationManager manager = null;

	/**
	 * Runs on the UI thread. For DOWNLOAD_PROGRESS, arg1 is the progress value and arg2 the index
	 * reached. Once that index reaches the article count, the run is treated as finished.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebArticleDownload.DOWNLOAD_PROGRESS:
				// Each progress message clears the flag again, so stop() can still cancel a
				// running download.
				hasFinish = false;
				mProgressBar.setProgress(msg.arg1);
				curPosition = msg.arg2;
				// Example: with 30 articles, arg2 = 12 shows "(12/30)" and sets the notification
				// bar to maximum 30; arg2 = 30 takes the else branch as completion.
				if (curPosition < articles.size()) {
					refreshViews();
					notification.contentView.setProgressBar(R.id.n_progress_bar, articles.size(), msg.arg1, false);
					notification.contentView.setTextViewText(R.id.n_text, "正在离线：(" + curPosition + "/" + articles.size() + ")");
					manager.notify(NOTIFICATION_ID, notification);
				} else {
					// On completion the header button goes back to starting a run, reversing the
					// swap made in offlineClick.
					btnOffline.setText("离线");
					btnOffline.setOnClickListener(offlineClick);
					notification.contentView.setViewVisibility(R.id.n_progress_bar, View.GONE);
					notification.contentView.setTextViewText(R.id.n_text, "离线下载完成.");
					manager.notify(NOTIFICATION_ID, notification);
					hasFinish = true;

					// Clearing the flags keeps a late list arrival from starting a second download
					// before the next readyGo().
					flagPopular = false;
					flagInterest = false;
					flagSubscribe = false;
				}
				break;
			// Same completion work as the last progress step, for a download that reports its end
			// directly.
			case WebArticleDownload.WHAT_FINISH:
				btnOffline.setText("离线");
				btnOffline.setOnClickListener(offlineClick);
				notification.contentView.setViewVisibility(R.id.n_progress_bar, View.GONE);
				notification.contentView.setTextViewText(R.id.n_text, "离线下载完成.");
				manager.notify(NOTIFICATION_ID, notification);
				hasFinish = true;

				flagPopular = false;
				flagInterest = false;
				flagSubscribe = false;
				break;
			// stop() sees hasFinish still false here, so it also marks the run cancelled and
			// schedules the CANCEL message.
			case WebArticleDownload.WHAT_NETERROR:
				manager.cancel(NOTIFICATION_ID);
				stop();
				break;
			// Arrives one second after stop(), giving the "已取消离线." text time to be seen before the
			// panel goes away.
			case CANCEL:
				mLayout.setVisibility(View.GONE);
				manager.cancel(NOTIFICATION_ID);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.offline);

		items = new ArrayList<OfflineItem>();
		articles = new ArrayList<Article>();

		// Items must exist before the adapter is made, since the adapter keeps this same list and
		// readyGo() reads selections from it.
		initOfflineData();
		offlineAdapter = new OfflineAdapter(self, items);

		initViews();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setAutoCancel(true); // 点击后是否自动清除。
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setSmallIcon(R.drawable.icon_push);
		// The content intent wraps an empty Intent, so tapping the notification only clears it
		// through setAutoCancel.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		mBuilder.setContentIntent(pendingIntent);
		notification = mBuilder.build();
		// A custom RemoteViews layout replaces the builder's default view; the handler later
		// updates its n_progress_bar and n_text ids.
		notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.offline_notify);
		notification.contentView.setProgressBar(R.id.n_progress_bar, 100, 0, false);
		// curPosition is still 0 here, so the first text reads "离线0%" on a bar with maximum 100.
		notification.contentView.setTextViewText(R.id.n_text, "离线" + curPosition + "%");
		manager = (NotificationManager) self.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Called only from the handler while curPosition is below the article count.
	 */
	private void refreshViews() {
		mTextView.setText("正在离线：(" + curPosition + "/" + articles.size() + ")");
	}

	/**
	 * Ids 1, 2 and 3 are the keys readyGo() and getArticleList() use to match items to flags and
	 * fetch methods; all start selected.
	 */
	private void initOfflineData() {
		OfflineItem item1 = new OfflineItem(1, "热门文章", true);
		OfflineItem item2 = new OfflineItem(2, "兴趣阅读", true);
		OfflineItem item3 = new OfflineItem(3, "我的订阅", true);
		items.add(item1);
		items.add(item2);
		items.add(item3);
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("离线下载");
		Button btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btnOffline = (Button) findViewById(R.id.header_btn_second);
		btnOffline.setBackgroundResource(R.drawable.selector_btn_ok);
		btnOffline.setText("离线");
		btnOffline.setVisibility(View.VISIBLE);
		// The same button toggles between offlineClick and offlineCancelClick to act as start and
		// cancel.
		btnOffline.setOnClickListener(offlineClick);

		mLayout = (LinearLayout) findViewById(R.id.rl_downloading);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mTextView = (TextView) findViewById(R.id.text);
		mIVStop = (ImageView) findViewById(R.id.iv_stop);
		mIVStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_article);
		mListView.setAdapter(offlineAdapter);
		// Must follow the findViewById calls above, since it restyles mListView and the header
		// views.
		initNightMode();
	}

	private void initNightMode() {
		// Picks night or day backgrounds, dividers and selectors from the shared preference at
		// creation time only.
		if (Preferences.isNightModel()) {
			findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.night_bg));
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
			mListView.setBackgroundColor(getResources().getColor(R.color.night_bg));
			mListView.setDivider(getResources().getDrawable(R.drawable.divider_line_night));
			mListView.setSelector(getResources().getDrawable(R.color.selector_list_item_night));
		} else {
			findViewById(R.id.ll_content).setBackgroundResource(R.drawable.bg);
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
			findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
			mListView.setBackgroundColor(getResources().getColor(R.color.white));
			mListView.setDivider(getResources().getDrawable(R.drawable.divider_line));
			mListView.setSelector(getResources().getDrawable(R.color.selector_list_item));
		}
	}

	private void stop() {
		if (!hasFinish) {
			// the download only exists once all article lists have been fetched
			if (mArticleDownload != null) {
				mArticleDownload.setCancel(true);
			}
			// until then this keeps doOffline() from starting it
			hasFinish = true;
			mTextView.setText("已取消离线.");
		}
		// Sent even when the run already finished, so the panel and notification are always
		// cleared after one second.
		mHandler.sendEmptyMessageDelayed(CANCEL, 1000);
	}

	private void readyGo() {
		articles.clear();
		// A new run waits again for every selected list, even after a cancelled or failed run.
		hasFinish = false;
		flagPopular = false;
		flagInterest = false;
		flagSubscribe = false;
		// This is the activity's own items list, so check box changes made in the list are read
		// here.
		List<OfflineItem> items = offlineAdapter.getItems();
		if (items == null || items.size() == 0) {
			return;
		}

		// Only warns: the fetches below still start with no connection, and a mobile connection
		// merely adds a Wi-Fi hint.
		if (!Connectivity.isConnected(getApplicationContext())) {
			Toast.makeText(self, "网络未连接.", Toast.LENGTH_LONG).show();
		} else {
			if (!Connectivity.MODE_WIFI.equals(Connectivity.getConnectionMode(self))) {
				Toast.makeText(self, "您使用的是移动网络，建议在WiFi网络下使用离线功能.", Toast.LENGTH_LONG).show();
			}
		}

		// Example: only "热门文章" selected sets flagInterest and flagSubscribe now, so the popular
		// list's arrival alone completes all three flags and starts the download.
		boolean anySelected = false;
		for (int i = 0; i < items.size(); i++) {
			OfflineItem item = items.get(i);
			if (item.isSelected()) {
				getArticleList(item);
				anySelected = true;
			} else {
				if (item.getId() == 1) {
					flagPopular = true;
				} else if (item.getId() == 2) {
					flagInterest = true;
				} else if (item.getId() == 3) {
					flagSubscribe = true;
				}
			}
		}

		// With nothing selected every flag becomes true but no listener ever calls doOffline(), so
		// no download starts.
		if (!anySelected) {
			Toast.makeText(self, "请选择需要离线的频道.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ids other than 1, 2 or 3 fetch nothing, and their flag is never set.
	 */
	private void getArticleList(OfflineItem item) {
		switch (item.getId()) {
		case 1:
			doGetPopularArticle();
			break;
		case 2:
			doGetInterestArticle();
			break;
		case 3:
			doGetSubscribeArticle();
			break;
		}
	}

	/**
	 * Runs after each list arrives. The batch download starts only when all three flags are true.
	 * If a fetch fails, its flag stays false and the download never starts; nor does it once the
	 * run was cancelled.
	 */
	private void doOffline() {
		if (flagPopular && flagInterest && flagSubscribe && !hasFinish) {
			mArticleDownload = new WebArticleDownload(self, mHandler, articles);
			mArticleDownload.batchDownloadWebpage();
		}
	}

	/**
	 * Checks the connection before readyGo(), then swaps the button to cancel whether or not any
	 * list was selected.
	 */
	View.OnClickListener offlineClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Connectivity.isConnected(self)) {
				Toast.makeText(self, "已启动离线,下载进度可以在通知栏查看.", Toast.LENGTH_LONG).show();
				readyGo();
				btnOffline.setText("取消离线");
				btnOffline.setOnClickListener(offlineCancelClick);
			} else {
				Toast.makeText(self, self.getString(R.string.no_network_label), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Swaps the button back here because stop() itself leaves the listener alone.
	 */
	View.OnClickListener offlineCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(self, "离线下载已取消.", Toast.LENGTH_SHORT).show();
			stop();
			btnOffline.setText("离线");
			btnOffline.setOnClickListener(offlineClick);
		}
	};

	/**
	 * One selectable list: id picks the fetch and flag, title is the row text, and isSelected is
	 * changed by the row and check box.
	 */
	class OfflineItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String title;
		private boolean isSelected;

		public OfflineItem() {
			super();
		}

		public OfflineItem(int id, String title, boolean isSelected) {
			this.id = id;
			this.title = title;
			this.isSelected = isSelected;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public boolean isSelected() {
			return isSelected;
		}
	}

	/**
	 * Shows one row per OfflineItem and writes check state straight into those items, so no
	 * separate selection list is kept.
	 */
	class OfflineAdapter extends BaseAdapter {

		private List<OfflineItem> items;
		SharedPreferences mPref;

		public OfflineAdapter(Context context, List<OfflineItem> items) {
			super();
			this.setItems(items);
			// Opens the "Offline" private preferences file, read only through isSubscribe().
			mPref = self.getSharedPreferences("Offline", MODE_PRIVATE);
		}

		@Override
		public int getCount() {
			return getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView and rebinds listeners on each call so they point at the item at
		 * this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(self, R.layout.offline_item, null);
			}
			final OfflineItem item = getItems().get(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			title.setText(item.getTitle());
			if (Preferences.isNightModel()) {
				title.setTextColor(self.getResources().getColor(R.color.night_title));
			} else {
				title.setTextColor(self.getResources().getColor(R.color.black));
			}
			check.setChecked(item.isSelected());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setSelected(isChecked);
				}
			});
			// Tapping anywhere on the row toggles both the check box and the item, so selection
			// does not need the box to be hit exactly.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (check.isChecked()) {
						check.setChecked(false);
						item.setSelected(false);
					} else {
						check.setChecked(true);
						item.setSelected(true);
					}
				}
			});
			return convertView;
		}

		private boolean isSubscribe(String key) {
			return mPref.contains(key);
		}

		public List<OfflineItem> getItems() {
			return items;
		}

		public void setItems(List<OfflineItem> items) {
			this.items = items;
		}
	}

	/**
	 * Images are only requested ahead for offline use; nothing on this screen redraws when one
	 * loads, so the callback is empty.
	 */
	private ImageCacheCallback photoCallback = new ImageCacheCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
		}
	};

	/**
	 * Handles the popular list; the interest and subscribe listeners below repeat these steps with
	 * their own cache file and flag.
	 */
	private TaskListener mPopularArticleTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "ArticleTask";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On any other result the flag stays false and a toast is shown.
			if (TaskResult.OK == result) {
				ArticleTask at = (ArticleTask) task;

				// A null list still saves the wrapper and sets the flag, so an empty result does
				// not block the download.
				List<Article> list = at.getArticles();
				if (list != null) {
					for (Article article : list) {
						articles.add(article);
						if (!TextUtils.isEmpty(article.getImgUrl())) {
							// Only articles with a non-empty image address queue an image request.
							WeibaoApplication.mImageCacheManager.get(true, article.getImgUrl(), photoCallback);
						}
					}
				}

				// The number appended to the storage path names this list's cache file; 20 and 140
				// below keep the other two lists' files apart.
				String cachePath = DirUtil.getStoragePath(DirUtil.ARTICLE_PATH) + 11;
				if (cachePath != null) {
					File file = new File(cachePath);
					// The old file is deleted first so the new serialized wrapper replaces it
					// rather than mixing with stale data.
					if (file.exists()) {
						file.delete();
					}
					Utility.serializationOfObject(at.getWapper(), file);
				}
				// Set after the articles are appended, so doOffline() sees this list's articles if
				// it starts the download.
				flagPopular = true;
				doOffline();
			} else {
				Toast.makeText(self, "获取离线数据失败.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Interest list: same flow as the popular listener, writing the file ending in 20 and setting
	 * flagInterest.
	 */
	private TaskListener mInterestArticleTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "ArticleTask";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				ArticleTask at = (ArticleTask) task;

				List<Article> list = at.getArticles();
				if (list != null) {
					for (Article article : list) {
						articles.add(article);
						if (!TextUtils.isEmpty(article.getImgUrl())) {
							WeibaoApplication.mImageCacheManager.get(true, article.getImgUrl(), photoCallback);
						}
					}
				}

				String cachePath = DirUtil.getStoragePath(DirUtil.ARTICLE_PATH) + 20;
				if (cachePath != null) {
					File file = new File(cachePath);
					if (file.exists()) {
						file.delete();
					}
					Utility.serializationOfObject(at.getWapper(), file);
				}
				flagInterest = true;
				doOffline();
			} else {
				Toast.makeText(self, "获取离线数据失败.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Subscribe list: same flow, writing the file ending in 140 and setting flagSubscribe.
	 */
	private TaskListener mSubscribeArticleTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "ArticleTask";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				ArticleTask at = (ArticleTask) task;

				List<Article> list = at.getArticles();
				if (list != null) {
					for (Article article : list) {
						articles.add(article);
						if (!TextUtils.isEmpty(article.getImgUrl())) {
							WeibaoApplication.mImageCacheManager.get(true, article.getImgUrl(), photoCallback);
						}
					}
				}

				String cachePath = DirUtil.getStoragePath(DirUtil.ARTICLE_PATH) + 140;
				if (cachePath != null) {
					File file = new File(cachePath);
					if (file.exists()) {
						file.delete();
					}
					Utility.serializationOfObject(at.getWapper(), file);
				}
				flagSubscribe = true;
				doOffline();
			} else {
				Toast.makeText(self, "获取离线数据失败.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Starts an asynchronous fetch; its result comes back only through
	 * mPopularArticleTaskListener.
	 */
	private void doGetPopularArticle() {
		ArticleTask mArticleTask = new ArticleTask(self);
		mArticleTask.setListener(mPopularArticleTaskListener);

		TaskParams params = new TaskParams();
		params.put("type", ArticleTask.TYPE_HOT_ARTICLE);
		params.put("p", 1);
		params.put("sid", 0);
		params.put("st", "");
		params.put("isoffline", true);
		mArticleTask.execute(params);
	}

	private void doGetInterestArticle() {
		ArticleTask mArticleTask = new ArticleTask(self);
		mArticleTask.setListener(mInterestArticleTaskListener);

		TaskParams params = new TaskParams();
		params.put("type", ArticleTask.TYPE_INTEREST_ARTICLE);
		params.put("p", 1);
		params.put("sid", 0);
		params.put("st", "");
		params.put("isoffline", true);
		mArticleTask.execute(params);
	}

	private void doGetSubscribeArticle() {
		ArticleTask mArticleTask = new ArticleTask(self);
		mArticleTask.setListener(mSubscribeArticleTaskListener);

		TaskParams params = new TaskParams();
		params.put("type", ArticleTask.TYPE_SUBSCRIBED_ARTICLE);
		// Unlike the other two fetches, this one passes 0 for "p".
		params.put("p", 0);
		params.put("sid", 0);
		params.put("st", "");
		params.put("isoffline", true);
		mArticleTask.execute(params);
	}

}
