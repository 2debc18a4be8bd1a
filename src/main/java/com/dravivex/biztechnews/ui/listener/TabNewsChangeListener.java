/*
 * Shows the home screen's news tab and keeps its list filled from the network, with a disk cache
 * as a fallback. When a ViewChangeEvent selects the news tab, the listener builds or reuses the
 * news view, puts it into the given container and sets up the shared header. On the first visit it
 * also shows the cached page and starts the ad and news tasks. The task listeners then fill the
 * adapter and rewrite the cache, or fall back to the cache or an error view. One shared Page
 * object and the isRefresh flag carry paging state and the replace-or-append choice between the UI
 * callbacks and the task results.
 */
package com.dravivex.biztechnews.ui.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.adapter.NewsAdapter;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.biztechnews.entity.Page;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.NewsTask;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.NewsActivity;
import com.dravivex.biztechnews.ui.SearchActivity;
import com.dravivex.biztechnews.ui.ViewChangeEvent;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;
import com.dravivex.util.Utility;
import com.dravivex.widget.pulltorefresh.PullToRefreshBase;
import com.dravivex.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * 首页TabMenu菜单View变更Listener
 */
public class TabNewsChangeListener implements PropertyChangeListener {

	private HomeActivity context;
	private View footer;
	private LayoutInflater mInflater;
	private NewsAdapter mNewsListAdapter;
	private PullToRefreshListView mNewsListView;
	private Dialog loadingDialog;
	/**
	 * Shared paging state: reset by initPage() before a refresh, read by doRetrieveNews for the
	 * request parameters, and overwritten with the server's page when a task succeeds.
	 */
	Page<News> page = new Page<News>();
	private GenericTask mNewsTask;
	private GenericTask mAdTask;
	/**
	 * Tab type from the last matching event; it is appended to the cache path, so each tab type
	 * gets its own cache file.
	 */
	private int currentType;
	/**
	 * Tells the news listener to replace the list (true) or append to it (false). It must be set
	 * before each doRetrieveNews call. A call dropped while a request runs puts it back to that
	 * request's value.
	 */
	private boolean isRefresh = true;
	/** isRefresh as the running request was started with; a dropped call puts it back. */
	private boolean taskRefresh = true;
	/**
	 * Inflated once and reused on later tab switches, so the adapter, footer and listeners are
	 * only attached the first time.
	 */
	private View vNews;

	/**
	 * The context must be a HomeActivity, because it is cast here and its header views and refresh
	 * flags are used later.
	 */
	public TabNewsChangeListener(Context context) {
		this.context = (HomeActivity) context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only news-tab events are handled; other tabs' events reach other listeners and are
		// ignored here.
		if (event instanceof ViewChangeEvent) {
			int type = (Integer) event.getNewValue();
			if (type == Framework.TAB_NEWS) {
				// 保存当前tab
				currentType = type;
				ViewChangeEvent changeEvent = (ViewChangeEvent) event;
				ViewGroup container = (ViewGroup) changeEvent.getView();

				viewChange(container);
			}
		}
	}

	/**
	 * View切換
	 * 
	 * @param container
	 *            放置新闻View的容器
	 */
	private void viewChange(ViewGroup container) {
		if (null != container) {
			// 取得新闻View
			View view = getNewChangeView();

			// The container may still hold another tab's view, so it is emptied before the news
			// view goes in.
			container.removeAllViews();
			container.addView(view);

			updateViews();
		}
	}

	/**
	 * 更新状态
	 */
	private void updateViews() {
		context.findViewById(R.id.home_ll_header_root).setVisibility(
				View.VISIBLE);
		context.findViewById(R.id.header_popular).setVisibility(View.GONE);
		context.findViewById(R.id.header_default).setVisibility(View.GONE);

		context.findViewById(R.id.header_search_icon).setVisibility(
				View.VISIBLE);
		context.findViewById(R.id.header_search_icon_second).setVisibility(
				View.INVISIBLE);
		context.findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);

		if (Preferences.isNightModel()) {
			context.findViewById(R.id.header_search_icon)
					.setBackgroundResource(R.drawable.ic_topbar_night);
		} else {
			context.findViewById(R.id.header_search_icon)
					.setBackgroundResource(R.drawable.ic_topbar);
		}

		ImageView btnSearch = (ImageView) context
				.findViewById(R.id.header_search_icon_search);
		btnSearch.setImageResource(R.drawable.icon_search);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SearchActivity.class));
			}
		});

		TextView tvTitle = (TextView) context
				.findViewById(R.id.header_search_icon_title);
		tvTitle.setText("行业微报");
		tvTitle.setOnClickListener(new TitlebarOnClickListener());

		// The activity's per-tab flag is cleared at once, so later switches back to this tab reuse
		// the loaded list instead of fetching again.
		if (context.canRefresh(currentType)) {
			// 設置是否可刷新
			context.setCanRefresh(currentType, false);

			// 加载缓存
			String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;
			// Cached items are shown at once while the network request runs; a missing or
			// unreadable file leaves the list hidden until the task returns.
			Object obj = Utility.deserializationOfObject(new File(cachePath));
			Page<News> pageCache = null;
			if (obj != null && obj instanceof Page) {
				pageCache = (Page<News>) obj;
				mNewsListAdapter.refresh(pageCache.getList());
				mNewsListView.setVisibility(View.VISIBLE);
			}

			isRefresh = true;
			page.initPage();
			doRetrieveAd();
			doRetrieveNews(page);
		}
	}

	/**
	 * 新的View
	 * 
	 * @return 新闻View
	 */
	private View getNewChangeView() {

		// The dialog is created and shown only on the first call; later calls rely on the task
		// listener to dismiss it.
		if (loadingDialog == null) {
			loadingDialog = Utility.createLoadingDialog(context, "加载中...");
			loadingDialog.show();
		}

		if (footer == null) {
			footer = mInflater.inflate(R.layout.listview_footer_loading, null);
		}

		if (vNews != null) {
			mNewsListView = (PullToRefreshListView) vNews
					.findViewById(R.id.home_content_listview);
		} else {
			vNews = mInflater.inflate(R.layout.home_content_news, null);
			vNews.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			mNewsListView = (PullToRefreshListView) vNews
					.findViewById(R.id.home_content_listview);
			// The list stays hidden until cached or fetched data arrives, so an empty list is
			// never shown.
			mNewsListView.setVisibility(View.GONE);

			// The footer counts in getCount(), so the scroll listener sees the last position only
			// when the footer itself is visible.
			mNewsListView.getRefreshableView().addFooterView(footer);
			mNewsListAdapter = new NewsAdapter(context);
			mNewsListView.setAdapter(mNewsListAdapter);
			mNewsListView.setOnItemClickListener(newsOnItemClickListener);
			mNewsListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(PullToRefreshBase<ListView> refreshView) {
							isRefresh = true;

							doRetrieveAd();

							page.initPage();
							doRetrieveNews(page);
						}
					});

			mNewsListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Load-more starts only when scrolling stops with the final row (the
							// footer) in view and the page reports more data; for example, with 21
							// rows, last visible position 20 triggers it.
							if (scrollState == SCROLL_STATE_IDLE
									&& view.getLastVisiblePosition() == view
											.getCount() - 1 && page.hasMore()) {
								isRefresh = false;

								doRetrieveNews(page);
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});
		}

		// Theme colors are reapplied on every switch, so a night-mode change made elsewhere takes
		// effect when the tab is shown again.
		if (Preferences.isNightModel()) {
			vNews.setBackgroundColor(context.getResources().getColor(
					R.color.night_bg));

			mNewsListView.setBackgroundColor(context.getResources().getColor(
					R.color.night_bg));
			mNewsListView.getRefreshableView().setDivider(
					context.getResources()
							.getDrawable(R.drawable.divider_line_night));
			mNewsListView.getRefreshableView().setSelector(
					context.getResources().getDrawable(
							R.color.selector_list_item_night));
			((TextView) footer.findViewById(R.id.tvLoading))
					.setTextColor(context.getResources().getColor(
							R.color.night_title));
		} else {
			vNews.setBackgroundResource(R.drawable.bg);

			mNewsListView.setBackgroundResource(R.drawable.bg);
			mNewsListView.getRefreshableView().setDivider(
					context.getResources().getDrawable(R.drawable.divider_line));
			mNewsListView.getRefreshableView().setSelector(
					context.getResources().getDrawable(
							R.color.selector_list_item));
			((TextView) footer.findViewById(R.id.tvLoading))
					.setTextColor(context.getResources().getColor(R.color.black));
		}
		return vNews;
	}

	/**
	 * 新闻列表点击，打开新闻详情
	 */
	private AdapterView.OnItemClickListener newsOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The loading footer has no news behind it.
			if (mNewsListAdapter.getItem(position - 1) == null) {
				return;
			}

			Intent intent = new Intent(context, NewsActivity.class);
			intent.putExtra("news", (News) mNewsListAdapter
					.getItem(position - 1));
			// The position handed to the detail screen is counted after the list's header views.
			intent.putExtra(
					"intoPosition",
					position
							- mNewsListView.getRefreshableView()
									.getHeaderViewsCount());
			context.startActivity(intent);
		}
	};

	/**
	 * 加載行業微報内容
	 * 
	 * @param page
	 *            分页参数
	 */
	private void doRetrieveNews(Page<News> page) {
		// Only one news request runs at a time. A refresh or load-more asked for while one is
		// running is dropped, not queued, and isRefresh goes back to the running request's value.
		if (mNewsTask == null
				|| mNewsTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Recorded so a call dropped while this task runs can put isRefresh back to this
			// request's value.
			taskRefresh = isRefresh;

			// 更多数据加载
			if (!isRefresh) {
				footer.setVisibility(View.VISIBLE);
			}

			// A new task is created each time because an AsyncTask can be executed only once.
			mNewsTask = new NewsTask(context);
			mNewsTask.setListener(mNewsTaskListener);
			mNewsTask.execute(page.getParams());
		} else {
			isRefresh = taskRefresh;
		}
	}

	private TaskListener mNewsTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			try {
				// Dismissal errors are ignored so a dialog whose window is gone cannot stop the
				// result from being handled.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}

			TaskResultHandler.handerMessage(context, result);

			NewsTask newsTask = (NewsTask) task;
			if (TaskResult.OK == result) {

				// The fetched page replaces the shared one, so its list holds only the new batch
				// and later hasMore() and getParams() calls follow the server's paging.
				page.initPage(newsTask.getPage());

				// isRefresh still matches the request that just finished, because dropped calls
				// restore it in doRetrieveNews.
				if (isRefresh) {
					mNewsListAdapter.refresh(page.getList());

					String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;
					if (null != cachePath) {
						File file = new File(cachePath);
						// The old file is removed before writing, so the cache always holds the
						// latest first page and never appended pages.
						if (file.exists()) {
							file.delete();
						}
						Utility.serializationOfObject(page, file);
					}
				} else {
					mNewsListAdapter.addNews(page.getList());
				}

				footer.setVisibility(View.GONE);
				mNewsListView.setVisibility(View.VISIBLE);
			} else {
				// On failure, only a refresh falls back to the cache; a failed load-more leaves
				// the list as it was.
				if (page.isRefresh()) {// 下拉刷新获取失败时
					String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") + currentType;
					Object obj = Utility.deserializationOfObject(new File(
							cachePath));

					Page<News> pageCache = null;
					if (obj != null && obj instanceof Page) {
						pageCache = (Page<News>) obj;
					}

					// With neither network data nor a cache there is nothing to show, so the error
					// view replaces the list.
					if (pageCache == null) {
						setErrorView();
					} else {
						page.initPage(pageCache);
						mNewsListAdapter.refresh(page.getList());
						mNewsListView.setVisibility(View.VISIBLE);
					}
				}
			}

			// 通知刷新完成
			mNewsListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "NewsTask";
		}
	};

	/**
	 * 設置出错画面
	 */
	public void setErrorView() {
		// The error view and retry button belong to the activity layout, not the news view, so
		// they are looked up through the activity.
		final View showView = mNewsListView;
		final View errorView = context.findViewById(R.id.error_view);
		errorView.setVisibility(View.VISIBLE);
		showView.setVisibility(View.GONE);

		Button btn = (Button) context.findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Retry resets the views and runs the same ad and first-page news requests as a
				// pull-down refresh.
				loadingDialog.show();
				errorView.setVisibility(View.GONE);
				showView.setVisibility(View.VISIBLE);

				isRefresh = true;

				doRetrieveAd();

				page.initPage();
				doRetrieveNews(page);
			}
		});
	}

	/**
	 * retrieve ad execute.
	 */
	private void doRetrieveAd() {
		// Like the news task, only one ad request runs at a time, and a request made while one is
		// running is dropped.
		if (mAdTask == null
				|| mAdTask.getStatus() != AsyncTask.Status.RUNNING) {
			TaskParams params = new TaskParams();
			params.put("type", 6);
			mAdTask = new AdTask(context);
			mAdTask.setListener(mAdTaskListener);
			mAdTask.execute(params);
		}
	}

	private TaskListener mAdTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				AdTask at = (AdTask) task;
				Ad ad = at.getAd();
				// An ad is passed to the adapter only when it has an image; otherwise the list
				// keeps its current ad state.
				if (ad != null && !TextUtils.isEmpty(ad.getImg())) {
					mNewsListAdapter.refreshAd(ad);
				}
			}
		}

		@Override
		public String getName() {
			return "AdTask";
		}
	};
}
