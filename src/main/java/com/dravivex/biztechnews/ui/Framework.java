/*
 * Builds the home screen's bottom tab bar and announces tab switches to the tab content handlers.
 * Clicking a tab calls setContentType, which disables the chosen tab's button and fires a
 * contentType PropertyChangeEvent, carrying the content container view, to the five listeners
 * registered at construction. refreshNewMessage then updates the new-message badges from one
 * boolean per tab in WeibaoApplication.mCheckUpdatePref, clearing the flag of the tab being
 * opened. The constructors must run initLayout first, since it creates the buttons and the
 * PropertyChangeSupport that the later steps use.
 */
package com.dravivex.biztechnews.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.ui.listener.TabInterestChangeListener;
import com.dravivex.biztechnews.ui.listener.TabMyCenterChangeListener;
import com.dravivex.biztechnews.ui.listener.TabNewsChangeListener;
import com.dravivex.biztechnews.ui.listener.TabPopularChangeListener;
import com.dravivex.biztechnews.ui.listener.TabSubscribeChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Framework extends LinearLayout {
	/**
	 * Sub-types of the popular tab; both setContentType and refreshNewMessage treat them like
	 * TAB_POPULAR.
	 */
	public static final int TYPE_POPULAR_ARTICLE = 11;
	public static final int TYPE_POPULAR_SUBJECT = 12;
	public static final int TYPE_POPULAR_VIDEO=13;
	public static final int TAB_POPULAR = 10;
	public static final int TAB_INTEREST = 20;
	public static final int TAB_NEWS = 30;	
	public static final int TAB_SUBSCRIBE= 40;
	public static final int TAB_SETTINGS= 50;
	public static final int TYPE_MY_MESSAGE=51;
	public static final int TYPE_SYS_MESSAGE=52;
	
	// 检测更新提示
	private final String CheckUpdatePopular = "10";
	private final String CheckUpdateInterest = "20";
	private final String CheckUpdateNews = "30";
	private final String CheckUpdateSubscribe="40";
	private final String CheckUpdateSettings="50";
	
	private Button btnPopular;
	private Button btnInterest;
	private Button btnNews;
	private Button btnSubscribe;
	private Button btnSettings;
	private ImageView newMsgPopular;
	private ImageView newMsgInterest;
	private ImageView newMsgNews;
	private ImageView newMsgSubscribe;
	private ImageView newMsgSettings;
	
	/**
	 * Created in initLayout; every addPropertyChangeListener call depends on it already existing.
	 */
	protected PropertyChangeSupport propertyChangeSupport;
	public Framework(Context context) {
		super(context);
		this.initLayout();
		this.initEvent();
		initPropertyChangeListener(context);
	}
	
	public Framework(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initLayout();
		this.initEvent();
		initPropertyChangeListener(context);
	}
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home, this, true);
		propertyChangeSupport = new PropertyChangeSupport(this);
		btnPopular = (Button)this.findViewById(R.id.btn_popular);
		btnInterest = (Button)this.findViewById(R.id.btn_interest);
		btnNews = (Button) this.findViewById(R.id.btn_news);
		btnSubscribe= (Button) this.findViewById(R.id.btn_subscribe);
		btnSettings = (Button)this.findViewById(R.id.btn_my_center);
		newMsgPopular=(ImageView)this.findViewById(R.id.popular_new_msg);
		newMsgInterest=(ImageView)this.findViewById(R.id.interest_new_msg);
		newMsgNews=(ImageView)this.findViewById(R.id.news_new_msg);
		newMsgSubscribe=(ImageView)this.findViewById(R.id.subscribe_new_msg);
		newMsgSettings=(ImageView)this.findViewById(R.id.more_new_msg);
	}

	private void initEvent() {
		// The popular button starts disabled like a selected tab, while contentType stays 0 until
		// the first setContentType call.
		this.btnPopular.setEnabled(false);
		this.btnPopular.setOnClickListener(btnListener);
		this.btnInterest.setOnClickListener(btnListener);
		this.btnNews.setOnClickListener(btnListener);
		this.btnSubscribe.setOnClickListener(btnListener);
		this.btnSettings.setOnClickListener(btnListener);
	}

	/**
	 * Last type passed to setContentType; 0 before any call.
	 */
	private int contentType;
	void setContentType(int newContentType) {
		int oldContentType = contentType;
		// 点击当前页面时将旧类型置0，使属性变更事件仍会触发
		if(newContentType == contentType){
			oldContentType=0;
		}
		// All buttons are re-enabled, then only the target tab's button is disabled; a value
		// outside the switch, such as TYPE_MY_MESSAGE, leaves all five enabled.
		btnPopular.setEnabled(true);
		btnInterest.setEnabled(true);
		btnNews.setEnabled(true);
		btnSubscribe.setEnabled(true);
		btnSettings.setEnabled(true);
		// 设置底端按钮的不可点击状态
		switch (newContentType) {
			case TAB_POPULAR :
			case TYPE_POPULAR_ARTICLE:
			case TYPE_POPULAR_SUBJECT:			
			case TYPE_POPULAR_VIDEO:
				btnPopular.setEnabled(false);
				
				break;				
			case TAB_INTEREST :				
				btnInterest.setEnabled(false);
				break;
			case TAB_NEWS :				
				btnNews.setEnabled(false);
				break;
			case TAB_SUBSCRIBE :
				btnSubscribe.setEnabled(false);
				break;
			case TAB_SETTINGS :
				btnSettings.setEnabled(false);
				break;
		}
		contentType = newContentType;
		View container = findViewById(R.id.home_ll_container);
		// Listeners receive the content container in the event along with the old and new types.
		PropertyChangeEvent event = new ViewChangeEvent(this, "contentType", oldContentType, newContentType, container);
		propertyChangeSupport.firePropertyChange(event);
		
		
	}
	/**
	 * Each of the five listeners receives every contentType change, whichever tab it was made for.
	 */
	public void initPropertyChangeListener(Context context) {
		TabPopularChangeListener popularChangeListener = new TabPopularChangeListener(context);
		TabInterestChangeListener interestChangeListener = new TabInterestChangeListener(context);
		TabNewsChangeListener newsChangeListener = new TabNewsChangeListener(context);
		TabSubscribeChangeListener subscribeChangeListener=new TabSubscribeChangeListener(context);
		TabMyCenterChangeListener settingsChangeListener = new TabMyCenterChangeListener(context);
		addPropertyChangeListener(popularChangeListener);
		addPropertyChangeListener(interestChangeListener);
		addPropertyChangeListener(newsChangeListener);
		addPropertyChangeListener(subscribeChangeListener);
		addPropertyChangeListener(settingsChangeListener);
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public int getContentType() {
		return contentType;
	}
	View.OnClickListener btnListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The type is switched before badges are refreshed; the current tab's button is
			// disabled and so sends no clicks.
			switch (v.getId()) {
				case R.id.btn_popular:
					setContentType(TAB_POPULAR);
					refreshNewMessage(TAB_POPULAR);
					break;
					
				case R.id.btn_interest:
					setContentType(TAB_INTEREST);
					refreshNewMessage(TAB_INTEREST);
					break;
					
				case R.id.btn_news:
					setContentType(TAB_NEWS);
					refreshNewMessage(TAB_NEWS);
					break;
					
				case R.id.btn_subscribe:
					setContentType(TAB_SUBSCRIBE);
					refreshNewMessage(TAB_SUBSCRIBE);
					break;
					
				case R.id.btn_my_center:
					setContentType(TAB_SETTINGS);
					refreshNewMessage(TAB_SETTINGS);
					break;
			}
		}
	};
	
	/**
	 * Reads all five flags, clears the flag of the tab being shown both in preferences and
	 * locally, then shows a badge for each flag still true. For example, with popular and news
	 * true and contentType TAB_NEWS, the news flag is committed false, the popular badge shows and
	 * the other four are hidden. Keys are the tab numbers as strings, such as "30" for news.
	 */
	public void refreshNewMessage(int contentType) {
		//首先获取状态，总是知道的，便于在切换过程中状态的获取
		SharedPreferences prefCheck=WeibaoApplication.mCheckUpdatePref;
		boolean uppopular=prefCheck.getBoolean(CheckUpdatePopular, false);
		boolean upinterest=prefCheck.getBoolean(CheckUpdateInterest, false);
		boolean upnews=prefCheck.getBoolean(CheckUpdateNews, false);
		boolean upsubscribe=prefCheck.getBoolean(CheckUpdateSubscribe, false);		
		boolean upsettings=prefCheck.getBoolean(CheckUpdateSettings, false);		

		//其次，如果是当前点击栏，则无论是否有消息，都使其变成false
		switch (contentType) {
		// Popular sub-types clear the popular flag too.
		case TAB_POPULAR:
		case TYPE_POPULAR_ARTICLE:
		case TYPE_POPULAR_SUBJECT:
		case TYPE_POPULAR_VIDEO:								
			// commit() writes synchronously, so later reads of the preference see the cleared
			// flag.
			prefCheck.edit().putBoolean(CheckUpdatePopular, false).commit();
			uppopular=false;
			break;	
			
		case TAB_INTEREST:
			prefCheck.edit().putBoolean(CheckUpdateInterest, false).commit();
			upinterest=false;
			break;
					
		case TAB_NEWS:
			prefCheck.edit().putBoolean(CheckUpdateNews, false).commit();
			upnews=false;
			break;
			
		case TAB_SUBSCRIBE:
			prefCheck.edit().putBoolean(CheckUpdateSubscribe, false).commit();
			upsubscribe=false;
			break;
					
		case TAB_SETTINGS:
			prefCheck.edit().putBoolean(CheckUpdateSettings, false).commit();
			upsettings=false;
			break;
		}
		
		//再次，判断当前状态，如为true，显示；为false，则因在上面已将正在点击的置false，则直接不可见
		if(uppopular){
			newMsgPopular.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the badge's space in the layout, so the tab bar does not shift.
			newMsgPopular.setVisibility(View.INVISIBLE);
		}
		if(upinterest){
			newMsgInterest.setVisibility(View.VISIBLE);
		}else {
			newMsgInterest.setVisibility(View.INVISIBLE);
		}

		if(upnews) {
			newMsgNews.setVisibility(View.VISIBLE);
		}else {
			newMsgNews.setVisibility(View.INVISIBLE);
		}
		
		if(upsubscribe) {
			newMsgSubscribe.setVisibility(View.VISIBLE);
		}else {
			newMsgSubscribe.setVisibility(View.INVISIBLE);
		}			
		if(upsettings) {
			newMsgSettings.setVisibility(View.VISIBLE);
		}else {
			newMsgSettings.setVisibility(View.INVISIBLE);
		}	
		refreshDrawableState();
	}

}
