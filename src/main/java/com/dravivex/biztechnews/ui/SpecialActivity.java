/*
 * Shows the article list of one special topic, identified by the "artid" extra. The list has an ad
 * carousel as its header and a loading view as its footer. initData sets the entry mode from the
 * intent action and starts three tasks: topic info, page 1 of articles and the carousel ads. When
 * the list stops scrolling with its last row visible and more pages remain, the scroll listener
 * requests the next page. mArticleTaskListener then appends the articles and stores the paging
 * values the server returned, which the following request sends back. The back button and back key
 * both return to SplashActivity or HomeActivity depending on mSource and isPush.
 */
package com.dravivex.biztechnews.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleInfoTask;
import com.dravivex.biztechnews.task.SpecialTask;
import com.dravivex.biztechnews.ui.listener.TitlebarOnClickListener;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.ad.CarouselAd;

/**
 * 专题资讯 显示界面
 */
public class SpecialActivity extends BaseActivity {

	/**
	 * Alias of this, used inside the anonymous listeners where this would mean the listener.
	 */
	private SpecialActivity self;
	private ListView mArticleListView;
	private View mFooterView;
	private Button btnBack;
	private TextView tvTitle;
	CarouselAd carouselAd;
	private ArticleAdapter mArticleAdapter;
	LayoutInflater mInflater;
	private GenericTask mArticleTask;
	private GenericTask mArticleInfoTask;
	private GenericTask mAdTask;
	/**
	 * Read from the "source" extra; the value 1 makes back open SplashActivity.
	 */
	private int mSource = 0;
	private long artid;
	/**
	 * True only for the push action; back then reopens HomeActivity with CLEAR_TOP and NEW_TASK.
	 */
	private boolean isPush = false;
	/**
	 * Chooses between replacing and appending in the article listener, and decides whether the
	 * loading footer is shown.
	 */
	private boolean isRefresh = false;

	// 上一页，下一页
	private int page;
	/**
	 * Starts at 0 like page, so 0 < 0 keeps the scroll listener from paging until a first response
	 * arrives.
	 */
	private int totalPage;
	/**
	 * The server's search id and since-time are echoed back as "sid" and "st" on the next page
	 * request.
	 */
	private int searchId;
	private String sinceTime;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			carouselAd.getViewPager().setCurrentItem(
					carouselAd.getViewPager().getCurrentItem() + 1, true);
			// Removing pending messages first keeps at most one tick queued, even if something
			// else also posts message 0.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.special);

		// Created before initViews, which adds its view as the list header.
		carouselAd = new CarouselAd(self);
		carouselAd.setHandler(handler);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initNightModel styles mFooterView and the list, so it must run after initViews creates
		// them.
		initViews();
		initNightModel();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// listview 加载
		mFooterView = mInflater
				.inflate(R.layout.listview_footer_loading, null);
		// Stays hidden until a next-page request starts.
		mFooterView.setVisibility(View.GONE);

		// 顶部返回
		btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnBack.setText(R.string.back);
		btnBack.setVisibility(View.VISIBLE);

		// 标题
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(getIntent().getStringExtra("title"));
		tvTitle.setOnClickListener(new TitlebarOnClickListener(0));

		mArticleListView = (ListView) findViewById(R.id.home_content_listview);
		// The header and footer count as list rows, so positions and counts seen by the listeners
		// include them.
		mArticleListView.addHeaderView(carouselAd.getAdView());
		mArticleListView.addFooterView(mFooterView);

		// 设置滚动监听
		mArticleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header and footer. With 10 articles the count is 12,
					// and last position 11 is the footer, so loading starts once the footer is
					// visible.
					if ((view.getLastVisiblePosition() == (view.getCount() - 1))) {
						if (page < totalPage) {
							isRefresh = false;
							// Incremented before the request; the article listener takes it back
							// if that load fails.
							page++;
							doRetrieveArticle(artid, page, searchId, sinceTime);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSource == 1) {
					// 启动
					Intent intent = new Intent(SpecialActivity.this,SplashActivity.class);
					startActivity(intent);
				} else if (isPush) {
					Intent intent = new Intent();
					intent.setClass(SpecialActivity.this, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				// Finishes in every case, including when neither navigation case applies.
				self.finish();
			}
		});
	}

	/**
	 * 设置日夜间样式
	 */
	private void initNightModel() {
		if (Preferences.isNightModel()) {
			findViewById(R.id.special_layout).setBackgroundColor(
					getResources().getColor(R.color.night_bg));
			mArticleListView.setBackgroundColor(getResources().getColor(
					R.color.night_bg));
			mArticleListView.setDivider(getResources().getDrawable(
					R.drawable.divider_line_night));
			mArticleListView.setSelector(getResources().getDrawable(
					R.color.selector_list_item_night));
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar_night);
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back_night);
			((TextView) mFooterView.findViewById(R.id.tvLoading))
					.setTextColor(getResources().getColor(R.color.night_title));
		} else {
			findViewById(R.id.special_layout).setBackgroundResource(
					R.drawable.bg);
			mArticleListView.setBackgroundColor(getResources().getColor(
					R.color.white));
			mArticleListView.setDivider(getResources().getDrawable(
					R.drawable.divider_line));
			mArticleListView.setSelector(getResources().getDrawable(
					R.color.selector_list_item));
			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar);
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back);
			((TextView) mFooterView.findViewById(R.id.tvLoading))
					.setTextColor(self.getResources().getColor(R.color.black));
		}
	}

	/**
	 * 加载信息
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// artid stays 0 when the intent has no extras.
			artid = b.getLong("artid");
		}

		// Any other action leaves mSource at 0 and isPush false, so back simply closes the screen.
		if ("ACTION.BTN.PUSH.SPECIAL".equals(getIntent().getAction())) {
			mSource = getIntent().getIntExtra("source", 0);
			isPush = true;
		} else if ("ACTION.BTN.INTENT.SPECIAL".equals(getIntent().getAction())) {
			mSource = getIntent().getIntExtra("source", 0);
			isPush = false;
		}

		mArticleAdapter = new ArticleAdapter(this);
		mArticleListView.setAdapter(mArticleAdapter);
		mArticleListView.setOnItemClickListener(articleOnItemClickListener);

		// 从网络上获取自信 资讯
		doRetrieveArticleInfo();

		isRefresh = true;
		// The first load asks for page 1 with sid 0 and since-time "0", replacing whatever the
		// adapter holds.
		doRetrieveArticle(artid, 1, 0, "0");

		// 获取广告
		doRetrieveAd();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When neither case applies, super.onKeyDown handles back as usual. When one does,
		// finish() runs here and super is still called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSource == 1) {
				Intent intent = new Intent(SpecialActivity.this,
						SplashActivity.class);
				startActivity(intent);
				finish();
			} else if (isPush) {
				Intent intent = new Intent();
				intent.setClass(SpecialActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The carousel's message schedules the next one, so it is removed with the screen.
		carouselAd.stopAd();
	}

	/**
	 * 资讯列表
	 */
	private TaskListener mArticleTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Called for every result, including failures.
			TaskResultHandler.handerMessage(self, result);
			ArticleWapper wapper = null;
			if (result == TaskResult.OK) {
				SpecialTask mTask = (SpecialTask) task;
				wapper = mTask.getWapper();

				if (isRefresh) {
					mArticleAdapter.refresh(wapper.getArticles());
				} else {
					mArticleAdapter.add(wapper.getArticles());
				}
			}
			// Paging state changes only after success. A failed next-page load takes back the page
			// the scroll listener added, so the next scroll asks for the same page again.
			if (wapper != null) {
				// The page comes from the response rather than the local counter, so the server
				// decides which page the list is on.
				page = wapper.getPage();
				totalPage = wapper.getTotalPage();
				searchId = wapper.getSearchId();
				sinceTime = wapper.getSinceTime();
			} else if (!isRefresh) {
				page--;
			}
			// The footer is hidden after every result, whether it succeeded or failed.
			mFooterView.setVisibility(View.GONE);
		}

		@Override
		public String getName() {
			return "SpecialTask";
		}
	};

	/**
	 * 从网络上获取 自信 资讯
	 */
	private TaskListener mArticleInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			TaskResultHandler.handerMessage(self, result);

			if (result == TaskResult.OK) {

			}

		}

		@Override
		public String getName() {
			return "ArticleInfoTask";
		}

	};

	/**
	 * 进入资讯详情
	 */
	private AdapterView.OnItemClickListener articleOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Because the list has a header and footer, this is the wrapping adapter, so position
			// can be passed straight to getItem.
			Adapter adapter = parent.getAdapter();
			Article article = (Article) adapter.getItem(position);
			// The carousel header and the loading footer hold no article.
			if (article == null) {
				return;
			}

			ContentValues values = new ContentValues();
			// The read mark stores the article id as a string together with isread = 1.
			values.put("_id", article.getArticleId() + "");
			values.put("isread", 1);

			if (!isExists(article.getArticleId())) {
				getContentResolver().insert(Biztech.Markread.CONTENT_URI,
						values);
			}

			// 修改已阅读的文章(界面)
			mArticleAdapter.refresh();

			Intent intent = new Intent();
			// The article page URL is built from the id; the extras also carry the article itself,
			// its title and whether an offline copy exists.
			String url = HttpRequestHelper.getInstance(self).buildArticleUrl(
					article.getArticleId());

			intent.setClass(self, ArticleActivity.class);
			intent.setAction("ACTION.BTN.BROWSER");
			intent.setData(Uri.parse(url));
			intent.putExtra("article", article);
			intent.putExtra("artid", article.getArticleId());
			intent.putExtra("title", article.getTitle());
			intent.putExtra("isoffline",
					Utility.isOfflineFile(article.getArticleId()));
			self.startActivity(intent);
		}

	};

	/**
	 * 广告返回
	 */
	private TaskListener mAdTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				AdTask adTask = (AdTask) task;
				if (adTask.getAds() != null) {
					// An empty ad list calls doRetrieveAd again instead of setting ads; a null
					// list changes nothing.
					if (adTask.getAds().size() == 0) {
						doRetrieveAd();
					} else {
						carouselAd.setAds(adTask.getAds());
					}
				}
			}
		}

		@Override
		public String getName() {
			return "AdTask";
		}
	};

	/**
	 * 展示 列表内容
	 */
	private void doRetrieveArticle(long artid, int page, int sid,
			String sinceTime) {
		// While a page request is running, another call returns without starting a task.
		if (mArticleTask != null
				&& mArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			// The footer appears only for next-page loads, not for the first load.
			if (!isRefresh) {
				mFooterView.setVisibility(View.VISIBLE);
			}
			TaskParams params = new TaskParams();
			params.put("artid", artid);
			params.put("p", page);
			params.put("sid", sid);
			params.put("st", sinceTime);

			mArticleTask = new SpecialTask(self);
			mArticleTask.setListener(mArticleTaskListener);
			mArticleTask.execute(params);
		}
	}

	/**
	 * 获取资讯信息
	 */
	private void doRetrieveArticleInfo() {
		// Same guard as the article request: a running info task blocks a second one.
		if (mArticleInfoTask != null
				&& mArticleInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {

			TaskParams params = new TaskParams();
			params.put("artid", artid);

			mArticleInfoTask = new ArticleInfoTask(self);
			mArticleInfoTask.setListener(mArticleInfoTaskListener);
			mArticleInfoTask.execute(params);
		}

	}

	/**
	 * 获取广告
	 */
	private void doRetrieveAd() {
		if (mAdTask != null
				&& mAdTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} else {
			mAdTask = new AdTask(self);
			TaskParams params = new TaskParams();
			// The ad request is scoped to this topic by passing artid as groupid.
			params.put("type", 4);
			params.put("groupid", artid);
			mAdTask.setListener(mAdTaskListener);
			mAdTask.execute(params);
		}
	}

}
