/*
 * Drives the interest tab of the home screen. When a ViewChangeEvent for that tab arrives, it
 * fills the given container with one of two views: an onboarding view on a first visit with no
 * linked account, or a pull-to-refresh article list. Articles come from ArticleTask one page at a
 * time. A refresh replaces the list, caches the response to a file and starts an AdTask, while
 * scrolling to the bottom appends the next page behind a loading footer. The request methods and
 * the task callback share the paging cursors and the isRefresh flag, which tells the callback
 * whether to replace or append; item clicks mark an article read and open it.
 */
package com.dravivex.biztechnews.ui.listener;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.TaskResultHandler;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.adapter.ArticleAdapter;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.HttpRequestHelper;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.db.Biztech.Markread;
import com.dravivex.biztechnews.entity.Ad;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.ArticleWapper;
import com.dravivex.biztechnews.task.AdTask;
import com.dravivex.biztechnews.task.ArticleTask;
import com.dravivex.biztechnews.ui.ArticleActivity;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.MyInterestActivity;
import com.dravivex.biztechnews.ui.NewAccountActivity;
import com.dravivex.biztechnews.ui.SearchActivity;
import com.dravivex.biztechnews.ui.SpecialActivity;
import com.dravivex.biztechnews.ui.SubAuthorActivity;
import com.dravivex.biztechnews.ui.SubInterestActivity;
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

public class TabInterestChangeListener implements PropertyChangeListener,
		OnClickListener {

	/**
	 * Cast from the constructor argument; header views and the per-tab canRefresh flags are
	 * reached through it, so the listener only works with a HomeActivity.
	 */
	private HomeActivity context;

	private ViewGroup viewGroup;

	private PullToRefreshListView mArticleListView;
	private GenericTask mArticleTask;
	private ArticleAdapter mArticleAdapter;

	private Dialog loadingDialog;

	private View vArticle;
	private View vDefault;

	private GenericTask mAdTask;

	private LayoutInflater mInflater;
	private View mFooterView;

	private int currentType;
	/**
	 * Paging state copied from the last successful response or from the cache; a load-more asks
	 * for page + 1 with the same searchid and sincetime.
	 */
	private int page;
	/**
	 * Starts at 0, so before any response only page 0 passes the page <= totalPage check in
	 * doRetrieveArticle.
	 */
	private int totalPage;
	private int searchid;
	private String sincetime = "";
	
	/**
	 * True means the next result replaces the list and the cache; false means it is appended below
	 * the current items.
	 */
	private boolean isRefresh = true;
	/** isRefresh as the running task was started with; a dropped call puts it back. */
	private boolean taskRefresh = true;
	
	/**
	 * Records that the article list has been made visible, so later results do not set its
	 * visibility again.
	 */
	private boolean hasAddSearchHeader = false;
	
	private View bindSinaWeibo;
	private View bindQQWeibo;
	private View addKeyword;	
	
	public TabInterestChangeListener(Context context) {
		this.context = (HomeActivity) context;
		this.currentType = Framework.TAB_INTEREST;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events for any other tab type are ignored.
		if (event instanceof ViewChangeEvent) {
			int type = (Integer) event.getNewValue();
			if (type == Framework.TAB_INTEREST) {
				ViewChangeEvent changeEvent = (ViewChangeEvent) event;
				ViewGroup container = (ViewGroup) changeEvent.getView();
				viewChange(type, container);
			}
		}
	}

	private void viewChange(int type, ViewGroup container) {
		if (container == null)
			return;
		this.viewGroup = container;
		this.currentType = type;
		View view = null;
		// Redraws rows that are already bound before the view is attached again.
		if (mArticleAdapter != null) {
			mArticleAdapter.notifyDataSetChanged();
		}
		// The content view is built before updateViews runs, because building it creates
		// mArticleAdapter, which the cache restore in updateViews uses.
		switch (currentType) {
		case Framework.TAB_INTEREST:
			view = getArticleContentView();
			break;
		// 404 is the type this class uses for the onboarding view; updateViews has no case for it,
		// so it stops there.
		case 404:
			view = initDefaultContentView();
			break;
		}
		container.removeAllViews();
		container.addView(view);
		updateViews();
	}

	private void updateViews() {
		context.findViewById(R.id.home_ll_header_root).setVisibility(
				View.VISIBLE);
		// 隐藏一切，稍后根据需要打开
		context.findViewById(R.id.header_popular).setVisibility(View.GONE);
		context.findViewById(R.id.header_default).setVisibility(View.GONE);

		context.findViewById(R.id.header_search_icon).setVisibility(
				View.VISIBLE);
		context.findViewById(R.id.header_search_icon_second).setVisibility(
				View.INVISIBLE);

		if (Preferences.isNightModel()) {
			context.findViewById(R.id.header_search_icon)
					.setBackgroundResource(R.drawable.ic_topbar_night);
			if (vDefault != null) {
				((TextView) vDefault.findViewById(R.id.tv_sub_insterest_tip))
						.setTextColor(context.getResources().getColor(
								R.color.night_title));
				vDefault.setBackgroundResource(R.drawable.night_bg);
			}
		} else {
			if (vDefault != null) {
				((TextView) vDefault.findViewById(R.id.tv_sub_insterest_tip))
						.setTextColor(context.getResources().getColor(
								R.color.black));
				vDefault.setBackgroundResource(R.drawable.bg);
			}
			context.findViewById(R.id.header_search_icon)
					.setBackgroundResource(
							R.drawable.ic_topbar);
		}

		ImageView btnSearch = (ImageView) context
				.findViewById(R.id.header_search_icon_search);
		btnSearch.setImageResource(R.drawable.icon_search);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SearchActivity.class));
			}
		});

		TextView tvTitle = (TextView) context
				.findViewById(R.id.header_search_icon_title);
		tvTitle.setText("兴趣阅读");
		tvTitle.setOnClickListener(new TitlebarOnClickListener());

		switch (currentType) {
		case Framework.TAB_INTEREST:
			boolean isFirstTime = WeibaoApplication.mDefaultPref.getBoolean(
					"FirstIntoInterest", true);
			// On a first visit with no stored SNS type or token, the onboarding view replaces the
			// list. viewChange then calls updateViews again with type 404, which matches no case,
			// so the recursion ends after one step.
			if (isFirstTime
					&& Preferences.getSnsType() == null
					&& Preferences.getSnsAccesstoken() == null) {
				WeibaoApplication.mDefaultPref.edit()
						.putBoolean("HasShowInterestTab", true).commit();
				viewChange(404, viewGroup);
				break;
			}

			// HomeActivity keeps this flag per tab and it limits the cache restore and loading
			// dialog to one time; once cleared, later visits only refetch without the dialog.
			if (context.canRefresh(this.currentType)) {
				context.setCanRefresh(this.currentType, false);
				// The cache file is the storage path followed by the tab type and holds the last
				// serialized ArticleWapper, so cached articles show before the network result
				// arrives.
				String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") 
						+ this.currentType;
				Object obj = Utility
						.deserializationOfObject(new File(cachePath));
				if (obj != null && obj instanceof ArticleWapper) {
					ArticleWapper wapper = (ArticleWapper) obj;
					mArticleAdapter.refresh(wapper.getArticles());
					mArticleListView.setVisibility(View.VISIBLE);
					hasAddSearchHeader = true;
				}

				if (loadingDialog != null)
					loadingDialog.show();
			}
			// Every visit restarts from page 0 with empty searchid and sincetime, and the result
			// replaces the list.
			isRefresh = true;
			doRetrieveArticle(this.currentType, 0, 0, "");
			break;
		}
	}

	private View initDefaultContentView() {
		// Inflated and wired once; later calls only reapply colors and the visibility of the bind
		// buttons.
		if (vDefault == null) {
			vDefault = mInflater.inflate(R.layout.def_sub_interest, null);
			vDefault.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			bindSinaWeibo = vDefault.findViewById(R.id.btn_bind_sina_weibo);
			bindQQWeibo = vDefault.findViewById(R.id.btn_bind_qq_weibo);
			addKeyword = vDefault.findViewById(R.id.btn_add_keyword);
			bindSinaWeibo.setOnClickListener(this);
			bindQQWeibo.setOnClickListener(this);
			addKeyword.setOnClickListener(this);
		}

		if (Preferences.isNightModel()) {
			((TextView) vDefault.findViewById(R.id.tv_sub_insterest_tip))
					.setTextColor(context.getResources().getColor(
							R.color.night_title));
			vDefault.setBackgroundResource(R.drawable.night_bg);
		} else {
			((TextView) vDefault.findViewById(R.id.tv_sub_insterest_tip))
					.setTextColor(context.getResources().getColor(
							R.color.black));
			vDefault.setBackgroundResource(R.drawable.bg);
		}

		// The bind buttons are hidden only when both an SNS type and an access token are stored.
		if (Preferences.getSnsType() != null
				&& Preferences.getSnsAccesstoken() != null) {
			bindSinaWeibo.setVisibility(View.GONE);
			bindQQWeibo.setVisibility(View.GONE);
		} else {
			bindSinaWeibo.setVisibility(View.VISIBLE);
			bindQQWeibo.setVisibility(View.VISIBLE);
		}
		return vDefault;
	}

	private View getArticleContentView() {
		// btn_add belongs to the activity header rather than this view, so it is bound again on
		// every call.
		ImageView btnAdd = (ImageView) context.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		btnAdd.setVisibility(View.VISIBLE);
		if (mFooterView == null) {
			mFooterView = mInflater.inflate(R.layout.listview_footer_loading,
					null);
		}
		if (loadingDialog == null) {
			loadingDialog = Utility.createLoadingDialog(context, "加载中...");
		}
		// When vArticle already exists only the list reference is looked up again; the list,
		// adapter and listeners are created once, in the else branch.
		if (vArticle != null) {
			mArticleListView = (PullToRefreshListView) vArticle
					.findViewById(R.id.home_content_listview);
		} else {
			vArticle = mInflater.inflate(R.layout.home_content_article, null);
			vArticle.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			mArticleListView = (PullToRefreshListView) vArticle
					.findViewById(R.id.home_content_listview);
			// Kept hidden until a response or a cache restore makes it visible.
			mArticleListView.setVisibility(View.GONE);

			mArticleAdapter = new ArticleAdapter(context);

			mArticleListView.setAdapter(mArticleAdapter);
			mArticleListView.setOnItemClickListener(articleOnItemClickListener);
			mArticleListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// A pull-down resets paging to page 0 and marks the result as a
							// replacement.
							isRefresh = true;
							doRetrieveArticle(currentType, 0, 0, "");
						}
					});
			mArticleListView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        	mArticleListView.setOnScrollListener(new OnScrollListener(){

        		@Override
        		public void onScrollStateChanged(AbsListView view, int scrollState) {
        			switch (scrollState) {
        				case OnScrollListener.SCROLL_STATE_FLING:
        					break;
        				case OnScrollListener.SCROLL_STATE_IDLE:
        					Context c = view.getContext();
        					WeibaoApplication weibao = (WeibaoApplication) c.getApplicationContext();
        					// At rest with the final row visible and auto-load enabled, ask for
        					// the next page. doRetrieveArticle refuses when page + 1 exceeds
        					// totalPage or a task is running: for example, at page 3 of 3 it would
        					// ask for page 4, so nothing is sent.
        					if (view.getLastVisiblePosition() == view.getCount() - 1 && weibao.isAutoLoadMore()) {
        						isRefresh = false;
        						doRetrieveArticle(
        								currentType, page + 1, searchid,
        								sincetime);
        					}
        					break;
        				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        					break;
        				
        			}
        		}

        		@Override
        		public void onScroll(AbsListView view, int firstVisibleItem,
        				int visibleItemCount, int totalItemCount) {
        			
        		}});
		}

		// Colors are applied again on every call, so a night-mode change shows when the tab is
		// reopened.
		if (Preferences.isNightModel()) {
			vArticle.setBackgroundColor(context.getResources().getColor(
					R.color.night_bg));
			mArticleListView.setBackgroundColor(context.getResources().getColor(
					R.color.night_bg));
			mArticleListView
					.getRefreshableView()
					.setDivider(
							context.getResources().getDrawable(
									R.drawable.divider_line_night));
			mArticleListView
					.getRefreshableView()
					.setSelector(
							context.getResources().getDrawable(
									R.color.selector_list_item_night));
			((TextView) mFooterView.findViewById(R.id.tvLoading))
					.setTextColor(context.getResources().getColor(
							R.color.night_title));
		} else {
			vArticle.setBackgroundResource(R.drawable.bg);
			mArticleListView.setBackgroundResource(R.drawable.bg);
			mArticleListView
					.getRefreshableView()
					.setDivider(
							context.getResources().getDrawable(
									R.drawable.divider_line));
			mArticleListView
					.getRefreshableView()
					.setSelector(
							context.getResources().getDrawable(
									R.color.selector_list_item));
			((TextView) mFooterView.findViewById(R.id.tvLoading))
					.setTextColor(context.getResources().getColor(
							R.color.black));
		}
		return vArticle;
	}

	/**
	 * 获取文章列表
	 */
	private void doRetrieveArticle(int contenttype, int page, int searchid,
			String sincetime) {
		// A request starts only when no article task is running and the requested page is within
		// totalPage. A load-more attaches the footer, which onPostExecute removes; a refresh also
		// fetches the ad.
		if ((mArticleTask == null || mArticleTask.getStatus() != Status.RUNNING)
				&& page <= totalPage) {
			taskRefresh = isRefresh;
			if (!isRefresh) {
				mArticleListView.getRefreshableView()
						.addFooterView(mFooterView);
			} else {
				doRetrieveAd();
			}
			TaskParams params = new TaskParams();
			params.put("type", contenttype);
			params.put("p", page);
			params.put("sid", searchid);
			params.put("st", sincetime);
			mArticleTask = new ArticleTask(context);
			mArticleTask.setListener(mArticleTaskListener);
			mArticleTask.execute(params);
		} else if (mArticleTask != null && mArticleTask.getStatus() == Status.RUNNING) {
			// For example, a pull refresh runs with isRefresh true; a scroll then sets it false
			// but its call is dropped here, so it goes back to true and the running result still
			// replaces the list.
			isRefresh = taskRefresh;
		}
	}

	private TaskListener mArticleTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Any exception from dismissing the dialog is swallowed so the result is still
			// applied.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}
			TaskResultHandler.handerMessage(context, result);
			ArticleTask at = (ArticleTask) task;
			
			if (TaskResult.OK == result) {
				if(isRefresh){
					// An empty page for a logged-in user shows the server's message in the error
					// view instead of an empty list, and the cache is left untouched.
					if(at.getArticles().size() == 0 && Preferences.getSnsType() != null && Preferences.getSnsAccesstoken() != null){
						setErrorView(at.getMessage());
					}else{
						mArticleAdapter.refresh(at.getArticles());
						String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") 
								+ currentType;
						if (cachePath != null) {
							File file = new File(cachePath);
							// The old cache is deleted before the new response is written, so the
							// file reflects the latest successful refresh.
							if (file.exists()) {
								file.delete();
							}
							Utility.serializationOfObject(at.getWapper(), file);
						}
					}
				}else{
					mArticleAdapter.add(at.getArticles());
				}
				// Drops the loading footer if present; this also runs after a refresh, when no
				// footer was added.
				if (mArticleListView.getRefreshableView().getFooterViewsCount() > 0) {
					mArticleListView.getRefreshableView().removeFooterView(
							mFooterView);
				}
				// The cursors for the next load-more come from this response: for example, page 1
				// of totalpage 5 makes the next scroll ask for page 2.
				page = at.getPage();
				totalPage = at.getTotalpage();
				searchid = at.getSearchid();
				sincetime = at.getSincetime();
				if (!hasAddSearchHeader) {
					mArticleListView.setVisibility(View.VISIBLE);
					hasAddSearchHeader = true;
				}
				// On the first successful load the guide is shown once through the handler, which
				// waits until the window is active; the saved preference stops it on later runs.
				if (!WeibaoApplication.mDefaultPref.getBoolean("HasShowInterestGuide", false)) {
					needShowGuide = true;
					handler.sendEmptyMessage(0);
					WeibaoApplication.mDefaultPref.edit()
					.putBoolean("HasShowInterestGuide", true).commit();
				}
			} else {
				// A failed refresh falls back to the cached response and restores its paging
				// cursors too; the error view appears only when there is no cache. A failed
				// load-more just removes the footer and keeps the current items and cursors.
				if(isRefresh){
					String cachePath = DirUtil.getStoragePath("/dravivex/btn/article/") 
							+ currentType;
					Object obj = Utility.deserializationOfObject(new File(
							cachePath));
					ArticleWapper wapper = null;
					if (obj != null && obj instanceof ArticleWapper) {
						wapper = (ArticleWapper) obj;
					}
					if (wapper == null) {
						setErrorView(context.getString(R.string.request_error));
					} else {
						mArticleAdapter.refresh(wapper.getArticles());
						page = wapper.getPage();
						searchid = wapper.getSearchId();
						totalPage = wapper.getTotalPage();
						sincetime = wapper.getSinceTime();
						if (mArticleListView.getRefreshableView().getFooterViewsCount() > 0) {
							mArticleListView.getRefreshableView()
									.removeFooterView(mFooterView);
						}
						if (!hasAddSearchHeader) {
							mArticleListView.setVisibility(View.VISIBLE);
							hasAddSearchHeader = true;
						}
					}
				}else{
					if (mArticleListView.getRefreshableView().getFooterViewsCount() > 0) {
						mArticleListView.getRefreshableView().removeFooterView(mFooterView);
					}
				}
			}
			// Ends the pull-to-refresh indicator on every outcome.
			mArticleListView.onRefreshComplete();
		}

		@Override
		public String getName() {
			return "ArticleTask";
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// While the window is inactive the message is sent again at once, so it keeps cycling
			// through its looper's queue until the activity's window becomes active.
			if (context.getWindow().isActive()) {
				if (needShowGuide) {
					Utility.createInfoDialog(
							context,
							context.getString(R.string.interest_tip_msg),
							context.getString(R.string.interest_tip_title));
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	private TaskListener mAdTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only an OK result with an ad that has an image reaches the adapter; anything else
			// leaves the current ad as it is.
			if (result == TaskResult.OK) {
				AdTask at = (AdTask) task;
				Ad ad = at.getAd();
				if (ad == null || TextUtils.isEmpty(ad.getImg()))
					return;
				mArticleAdapter.refreshAd(ad);
			}
		}

		@Override
		public String getName() {
			return "AdTask";
		}
	};

	public void setErrorView(String msg) {
		// Swaps the list for the activity's error view and wires its refresh button to retry from
		// page 0 with the loading dialog shown; a null msg keeps the text the error view already
		// had.
		final View showView = mArticleListView;
		final View errorView = context.findViewById(R.id.error_view);
		errorView.setVisibility(View.VISIBLE);
		showView.setVisibility(View.GONE);
		TextView msgView = (TextView) context.findViewById(R.id.error_msg);
		if(msg != null){
			msgView.setText(msg);
		}
		Button btn = (Button) context.findViewById(R.id.btn_refresh);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				errorView.setVisibility(View.GONE);
				showView.setVisibility(View.VISIBLE);
				doRetrieveAd();
				doRetrieveArticle(currentType, 0, 0, "");
				isRefresh = true;
			}
		});
	}

	/**
	 * 获取广告
	 */
	private void doRetrieveAd() {
		// As with articles, at most one ad task runs at a time; type 2 is the only parameter sent.
		if (mAdTask == null || mAdTask.getStatus() != Status.RUNNING) {
			TaskParams params = new TaskParams();
			params.put("type", 2);
			mAdTask = new AdTask(context);
			mAdTask.setListener(mAdTaskListener);
			mAdTask.execute(params);
		}
	}

	private OnItemClickListener articleOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is resolved against the list's own adapter rather than mArticleAdapter,
			// so the footer row can be clicked as well.
			Adapter adapter = parent.getAdapter();
			final Article a = (Article) adapter
					.getItem(position);
			// The loading footer has no article behind it.
			if (a == null) {
				return;
			}
			// mark read
			ContentValues values = new ContentValues();
			// Read state is keyed by the article id as text with isread set to 1. The insert
			// happens only when isExists finds no row, so opening an article again adds nothing,
			// and refresh() then redraws the rows.
			values.put("_id", a.getArticleId() + "");
			values.put("isread", 1);
			if (!isExists(a.getArticleId())) {
				context.getContentResolver().insert(Markread.CONTENT_URI,
						values);
			}
			mArticleAdapter.refresh();

			Intent intent = new Intent();
			// Type 4 opens SpecialActivity with only the id and title. Every other type gets the
			// article URL from HttpRequestHelper and the Article object, plus whether an offline
			// copy exists.
			if (a.getType() == 4) {
				intent.setClass(context, SpecialActivity.class);
				intent.putExtra("artid", a.getArticleId());
				intent.putExtra("title", a.getTitle());
			} else {
				String url = HttpRequestHelper.getInstance(
						context).buildArticleUrl(a.getArticleId());
				intent.setClass(context, ArticleActivity.class);
				intent.setAction("ACTION.BTN.BROWSER");
				intent.setData(Uri.parse(url));
				intent.putExtra("article", a);
				intent.putExtra("artid", a.getArticleId());
				intent.putExtra("title", a.getTitle());
				intent.putExtra("isoffline",
						Utility.isOfflineFile(a.getArticleId()));
			}
			context.startActivity(intent);
		}
	};

	private boolean isExists(long id) {
		// The selection is built from the numeric id directly; a row count of zero means the
		// article is unread. The cursor is closed before returning.
		String selection = "_id = " + id;
		Cursor c = context.getContentResolver().query(
				Markread.CONTENT_ID_URI, null, selection, null, null);
		boolean exists = c.getCount() != 0;
		c.close();
		return exists;
	}

	/**
	 * Set in onPostExecute before the handler message is sent and never cleared here, so only the
	 * preference check prevents a second guide.
	 */
	private boolean needShowGuide = false;
	
	@Override
	public void onClick(View v) {
		// Routes clicks from the header and onboarding buttons; both bind buttons open the same
		// NewAccountActivity without saying which platform.
		switch (v.getId()) {
		case R.id.btn_add:
			context.startActivity(new Intent(context, MyInterestActivity.class));
			break;
		case R.id.btn_bind_sina_weibo:
			Intent sinaIntent = new Intent(context,
					NewAccountActivity.class);
			context.startActivity(sinaIntent);
			break;
		case R.id.btn_bind_qq_weibo:
			Intent qqIntent = new Intent(context, NewAccountActivity.class);
			context.startActivity(qqIntent);
			break;
		case R.id.btn_add_keyword:
			context.startActivity(new Intent(context, SubInterestActivity.class));
			break;
		case R.id.header_btn_frist:
			 context.startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.btn_sub_author:
			 context.startActivity(new Intent(context, SubAuthorActivity.class));
			 break;
		default:
			break;
		}
	}
}
