/*
 * Asks whether to follow an account and, on confirmation, sends a follow request through the Sina
 * Weibo SDK when the follow extra is 2, or the Tencent Weibo SDK when it is 3. The token and
 * account ids come from Preferences. The activity closes right after starting the request, and
 * both callbacks are empty, so the outcome is never reported. A missing or zero extra closes it at
 * once, and any other value makes the follow button simply close it.
 */
package com.dravivex.biztechnews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Preferences;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class FollowDialogActivity extends Activity {
	
	/**
	 * Target network read from the intent; 0 means none was given.
	 */
	private int follow=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_follow);
		Bundle extras=getIntent().getExtras();
		if(extras!=null) {
			follow=extras.getInt("follow");
			
			if(follow==0) {
				// finish() does not return from onCreate, so the buttons below are still looked up
				// and wired.
				finish();
			}
		}else {
			finish();
		}
		Button button=(Button) findViewById(R.id.btn_cancel);
		button.setOnClickListener(mCancelListener);
		button=(Button) findViewById(R.id.btn_follow);
		button.setOnClickListener(mFollowListener);
	}
	 private View.OnClickListener mCancelListener = new View.OnClickListener() {
	        public void onClick(View v) {
	           finish();
	        }
	    };
	    
	 private View.OnClickListener mFollowListener = new View.OnClickListener() {
			public void onClick(View v) {

	            // 2：新浪微博，3：腾讯微博
	            if(follow==2) {
	            	Oauth2AccessToken accessToken = new Oauth2AccessToken(Preferences.getSnsAccesstoken(),String.valueOf(Preferences.getSnsExpiresIn()));
	            	FriendshipsAPI api = new  FriendshipsAPI(accessToken);
	            	api.create(Preferences.getSinaWeiboId(), followSinaListener);
					finish();
	            }else if(follow==3){
	            	AccountModel account=new AccountModel(Preferences.getSnsAccesstoken());
	            	FriendAPI api=new FriendAPI(account);
	            	api.addFriend(FollowDialogActivity.this, "json", Preferences.getQQWeiboId(),null, mCallback, null, 4);
	            	finish();
	            }else {
	            	finish();
	            }
	        }
	    };
	    
	    /**
	     * The callbacks are empty, so success, API errors and I/O failures of the Sina request are
	     * all discarded.
	     */
	    RequestListener followSinaListener=new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
			}
			
			@Override
			public void onError(WeiboException e) {
			}
			
			@Override
			public void onComplete(String response) {
			}
		};
		
		HttpCallback mCallback=	new HttpCallback(){			
			@Override
			public void onResult(Object object) {
			}
		};
}
