/*
 * Shows a search screen with a keyword box and three search-type tabs (article, weibao, author),
 * each with a grid of suggested keywords. Picking a tab sets searchType. The grid is then redrawn
 * from that tab's cached list, or, when the list is empty, the list is fetched through
 * getSearchKeys with the tab's type code "3", "2" or "1". The task listener files each result into
 * the matching list and refreshes the grid only when the result's tab is still selected. Pressing
 * search passes the typed keyword and searchType to SearchResultActivity and closes this screen.
 */
package com.dravivex.biztechnews.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.adapter.SearchKeywordAdapter;
import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.SearchKeyword;
import com.dravivex.biztechnews.task.SearchKeywordTask;
import com.dravivex.task.GenericTask;
import com.dravivex.task.TaskAdapter;
import com.dravivex.task.TaskListener;
import com.dravivex.task.TaskParams;
import com.dravivex.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBack, btnSearch;
    private EditText etSearchKey;
    private GridView gvHotKey;
    /**
     * Keyword caches for the three tabs. They start empty in onCreate and only the task listener
     * appends to them; an empty list is what makes a tab trigger a fetch.
     */
    List<SearchKeyword> articleSearchKeys, authorSearchKeys, weibaoSearchKeys;
    private SearchKeywordAdapter adapter;
    private Dialog dialog;
    private Context context;
    private RadioButton btnSearchTypeArticle, btnSearchTypeWeibao, btnSearchTypeAuthor;
    private ImageView btnDeleteSearchKey;
    // 100 = article, 103 = weibao, 101 = author
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        context = this;
        // The lists must exist before getSearchKeys runs, since the listener appends to them when
        // the fetch returns.
        articleSearchKeys = new ArrayList<SearchKeyword>();
        weibaoSearchKeys = new ArrayList<SearchKeyword>();
        authorSearchKeys = new ArrayList<SearchKeyword>();
        // Article is the starting tab, which matches the first fetch below using type code "3".
        searchType = Constants.SEARCH_POPULAR_ARTICLE;
        // findViews must run before initNightModel, because initNightModel sets backgrounds on the
        // radio button fields that findViews assigns; in the other order those fields would still
        // be null.
        findViews();
        initNightModel();
        getSearchKeys("3");
    }

    private void findViews() {
        gvHotKey = (GridView) findViewById(R.id.gv_hot_keys);
        adapter = new SearchKeywordAdapter(this);
        gvHotKey.setAdapter(adapter);
        btnBack = (Button) findViewById(R.id.header_btn_frist);
        btnSearch = (Button) findViewById(R.id.header_btn_second);
        btnSearchTypeArticle = (RadioButton) findViewById(R.id.rb_article);
        btnSearchTypeAuthor = (RadioButton) findViewById(R.id.rb_author);
        btnSearchTypeWeibao = (RadioButton) findViewById(R.id.rb_weibao);

        // Only the article label starts white because article is the initial searchType; the other
        // two get the current mode's plain text color.
        if (Preferences.isNightModel()) {
            btnSearchTypeArticle.setTextColor(getResources().getColor(R.color.white));
            btnSearchTypeWeibao.setTextColor(getResources().getColor(R.color.night_title));
            btnSearchTypeAuthor.setTextColor(getResources().getColor(R.color.night_title));
        } else {
            btnSearchTypeArticle.setTextColor(getResources().getColor(R.color.white));
            btnSearchTypeWeibao.setTextColor(getResources().getColor(R.color.black));
            btnSearchTypeAuthor.setTextColor(getResources().getColor(R.color.black));
        }
        btnDeleteSearchKey = (ImageView) findViewById(R.id.iv_delete_searchkey);
        RadioGroup rgSearch = (RadioGroup) findViewById(R.id.rg_search);
        rgSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Every label is first reset to the mode's plain color, and then only the checked
                // one is set white, so exactly one label is highlighted after each change.
                if (Preferences.isNightModel()) {
                    btnSearchTypeArticle.setTextColor(getResources().getColor(R.color.night_title));
                    btnSearchTypeWeibao.setTextColor(getResources().getColor(R.color.night_title));
                    btnSearchTypeAuthor.setTextColor(getResources().getColor(R.color.night_title));
                } else {
                    btnSearchTypeArticle.setTextColor(getResources().getColor(R.color.black));
                    btnSearchTypeWeibao.setTextColor(getResources().getColor(R.color.black));
                    btnSearchTypeAuthor.setTextColor(getResources().getColor(R.color.black));
                }
                // Each branch maps a tab to its searchType constant and fetch code: article uses
                // "3", weibao uses "2", and any other checked id falls through to author with "1".
                if (checkedId == R.id.rb_article) {
                    btnSearchTypeArticle.setTextColor(getResources().getColor(R.color.white));
                    searchType = Constants.SEARCH_POPULAR_ARTICLE;
                    // An empty cache means the tab never loaded, or its last fetch failed or
                    // returned nothing, so a fetch is requested; otherwise the grid is redrawn
                    // from the cache without a new fetch.
                    if (articleSearchKeys.size() == 0) {
                        getSearchKeys("3");
                    } else{
                        adapter.refresh(articleSearchKeys, searchType);
                    }
                } else if (checkedId == R.id.rb_weibao) {
                    btnSearchTypeWeibao.setTextColor(getResources().getColor(R.color.white));
                    searchType = Constants.SEARCH_NEWS;
                    if(weibaoSearchKeys.size() == 0){
                        getSearchKeys("2");
                    } else {
                        adapter.refresh(weibaoSearchKeys, searchType);
                    }
                } else {
                    btnSearchTypeAuthor.setTextColor(getResources().getColor(R.color.white));
                    searchType = Constants.SEARCH_POPULAR_AUTHOR;
                    if (authorSearchKeys.size() == 0) {
                        getSearchKeys("1");
                    } else {
                        adapter.refresh(authorSearchKeys, searchType);
                    }
                }

            }
        });

        etSearchKey = (EditText) findViewById(R.id.et_search_key);
        // The activity itself handles these three clicks in onClick.
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnDeleteSearchKey.setOnClickListener(this);
    }

    private void initNightModel() {
        TextView tvSearchTip = (TextView) findViewById(R.id.tv_search_tip);
        if (Preferences.isNightModel()) {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar_night);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back_night);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok_night);
            findViewById(R.id.search_layout).setBackgroundColor(
                    getResources().getColor(R.color.night_bg));
            tvSearchTip.setTextColor(getResources().getColor(R.color.night_title));
            findViewById(R.id.v_search_line).setBackgroundResource(R.drawable.divider_line_night);
            btnSearchTypeArticle.setBackgroundResource(R.drawable.selector_rg_left_night);
            btnSearchTypeAuthor.setBackgroundResource(R.drawable.selector_rg_mid_night);
            btnSearchTypeWeibao.setBackgroundResource(R.drawable.selector_rg_right_night);
        } else {
            findViewById(R.id.title_bar).setBackgroundResource(R.drawable.ic_topbar);
            findViewById(R.id.header_btn_frist).setBackgroundResource(R.drawable.selector_btn_back);
            findViewById(R.id.header_btn_second).setBackgroundResource(R.drawable.selector_btn_ok);
            findViewById(R.id.search_layout).setBackgroundResource(R.drawable.bg);
            tvSearchTip.setTextColor(getResources().getColor(R.color.black));
            findViewById(R.id.v_search_line).setBackgroundResource(R.drawable.divider_line);
            btnSearchTypeArticle.setBackgroundResource(R.drawable.selector_rg_left);
            btnSearchTypeAuthor.setBackgroundResource(R.drawable.selector_rg_mid);
            btnSearchTypeWeibao.setBackgroundResource(R.drawable.selector_rg_right);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_frist:
                // Back closes the screen without searching.
                finish();
                break;
            case R.id.iv_delete_searchkey:
                // Clearing only empties the text field; searchType and the keyword grid stay as
                // they are.
                etSearchKey.setText("");
                break;
            case R.id.header_btn_second:
                String searchKey = etSearchKey.getText().toString();
                // An empty keyword keeps the user on this screen and shows a centered toast
                // instead.
                if (!TextUtils.isEmpty(searchKey)) {
                    Intent intent = new Intent(this, SearchResultActivity.class);
                    intent.putExtra("search_keyword", etSearchKey.getText()
                            .toString());
                    intent.putExtra("search_type", searchType);
                    startActivity(intent);
                    // Finishing after startActivity removes this screen, so going back from the
                    // results does not return here.
                    finish();
                } else {
                    showToastCenter("关键词为空");
                }

                break;
            default:
                break;
        }

    }

    /**
     * The most recent keyword fetch; getSearchKeys reads its status to decide whether a new fetch
     * may start.
     */
    private SearchKeywordTask mSearchKeywordTask;
    private TaskListener mSearchKeywordListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Results are filed by the task's own type code rather than by the current tab,
            // because the user may have switched tabs while the task ran.
            SearchKeywordTask skt = (SearchKeywordTask) task;
            // Any result other than OK stores and shows nothing, so that tab's list stays empty.
            if (result == TaskResult.OK) {
                if (skt.getCurrentType().equals("3")) {
                    articleSearchKeys.addAll(skt.getKeywords());
                } else if (skt.getCurrentType().equals("2")) {
                    weibaoSearchKeys.addAll(skt.getKeywords());
                } else {
                    authorSearchKeys.addAll(skt.getKeywords());
                }
                // The grid shows the just-fetched keywords only when they belong to the tab
                // selected now. A tab chosen while this fetch ran had its own fetch dropped, so
                // that fetch starts here when the tab has nothing cached.
                String type = searchType == Constants.SEARCH_POPULAR_ARTICLE ? "3" : searchType == Constants.SEARCH_NEWS ? "2" : "1";
                // Example: the user is on weibao (SEARCH_NEWS) when an article fetch with code "3"
                // returns. Here type is "2", so the grid is left alone, and because
                // weibaoSearchKeys is still empty a "2" fetch starts.
                if (type.equals(skt.getCurrentType())) {
                    // The fresh keywords are shown directly, and they match the cache, which was
                    // empty before this result was appended.
                    adapter.refresh(skt.getKeywords(), searchType);
                } else if ((searchType == Constants.SEARCH_POPULAR_ARTICLE ? articleSearchKeys
                        : searchType == Constants.SEARCH_NEWS ? weibaoSearchKeys : authorSearchKeys).isEmpty()) {
                    // This task still reports RUNNING, which would make getSearchKeys drop the call.
                    mSearchKeywordTask = null;
                    getSearchKeys(type);
                }
            }
        }

        @Override
        public String getName() {
            // Name this listener reports for the keyword task.
            return "searchKeywordTask";
        }

    };

    /**
     * Only one keyword fetch runs at a time. A request made while another is still RUNNING is
     * dropped, not queued. When the running fetch comes back OK for another tab, the listener
     * starts the selected tab's fetch; after a failed one the tab stays empty until it is
     * selected again, because its cached list is still empty.
     */
    private void getSearchKeys(String type) {
        // A null task means no fetch has started yet, and any status other than RUNNING means the
        // last one has ended. A new task object is built for each fetch, since an AsyncTask can be
        // executed only once.
        if (mSearchKeywordTask == null
                || mSearchKeywordTask.getStatus() != AsyncTask.Status.RUNNING) {
            TaskParams params = new TaskParams();
            // The type code is the task's only parameter; the listener later sorts the result by
            // getCurrentType.
            params.put("type", type);
            mSearchKeywordTask = new SearchKeywordTask(context);
            // The listener is attached before execute, so that the task's completion reaches
            // mSearchKeywordListener.
            mSearchKeywordTask.setListener(mSearchKeywordListener);
            mSearchKeywordTask.execute(params);
        }
    }
}
