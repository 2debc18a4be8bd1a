/*
 * Shows the profile of a Sina user carried in the intent's "news" extra: nickname, location,
 * gender, follower count, description, verification reason and avatar. onCreate does all the work
 * in one pass. It hides the verification row unless the user is verified, applies night or day
 * colours from Preferences, and then fills the fields only when news is non-null. The avatar comes
 * from the application's image cache, and profileCallback sets a later bitmap on ivHeader when the
 * cache calls refresh.
 */
package com.dravivex.biztechnews.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivex.biztechnews.BaseActivity;
import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.entity.News;
import com.dravivex.imgcache.ImageCacheCallback;

/**
 *新浪用户信息详情
 */
public class SinaUserDetailActivity extends BaseActivity {

	/**
	 * Kept as a field rather than a local because profileCallback writes to it after onCreate has
	 * returned.
	 */
	private ImageView ivHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail);
		// May be null when the extra is absent; each later use checks for that before reading from
		// it.
		News news = (News) getIntent().getSerializableExtra("news");

		// 返回键
		Button btnBack = (Button) findViewById(R.id.header_btn_frist);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 个人资料
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("个人资料");

		TextView tvUserName = (TextView) findViewById(R.id.tv_username); // 昵称
		TextView tvLocation = (TextView) findViewById(R.id.tv_location); // 地区
		TextView tvSex = (TextView) findViewById(R.id.tv_sex); // 性别
		TextView tvFlowers = (TextView) findViewById(R.id.tv_flowers); // 粉丝数
		TextView tvDesc = (TextView) findViewById(R.id.tv_desc); // 简介
		TextView tvVerified = (TextView) findViewById(R.id.tv_verified); // 认证

		TextView tvSexTip = (TextView) findViewById(R.id.tv_sina_user_detail_sex);
		TextView tvFlowersTip = (TextView) findViewById(R.id.tv_sina_user_detail_flowers);
		TextView tvDescTip = (TextView) findViewById(R.id.tv_sina_user_detail_desc);
		TextView tvVerifiedTip = (TextView) findViewById(R.id.tv_sina_user_detail_verified);

		View lineSex = findViewById(R.id.v_sina_user_sex_line);
		View lineFlowers = findViewById(R.id.v_sina_user_flowers_line);
		View lineDetail = findViewById(R.id.v_sina_user_detail_line);
		View lineVerified = findViewById(R.id.v_sina_user_detail_verified);

		// The verification row and its divider are hidden both when news is missing and when the
		// user is not verified, so the row appears only with a reason to show.
		if (news != null && news.isSinaUserVerified()) {
			tvVerified.setText(news.getVerifiedReason());
		} else {
			findViewById(R.id.ll_verified).setVisibility(View.GONE);
			lineVerified.setVisibility(View.GONE);
		}

		ivHeader = (ImageView) findViewById(R.id.iv_header); // 头像
		ImageView ivVip = (ImageView) findViewById(R.id.iv_vip); // 认证标识

		// 修改颜色
		if (Preferences.isNightModel()) {
			// Night branch: every value, tip label and divider gets a night resource. The day
			// branch below sets the same views, so a view added to one branch needs a matching
			// line in the other or it keeps the previous mode's look.
			findViewById(R.id.sina_user_detail_layout)
					.setBackgroundColor(
							getResources().getColor(R.color.night_bg));
			tvUserName.setTextColor(getResources().getColor(
					R.color.night_title));
			tvLocation.setTextColor(getResources().getColor(
					R.color.night_title));
			tvSex.setTextColor(getResources().getColor(R.color.night_title));
			tvFlowers.setTextColor(getResources().getColor(R.color.night_title));
			tvDesc.setTextColor(getResources().getColor(R.color.night_title));
			tvVerified.setTextColor(getResources().getColor(R.color.night_title));

			tvSexTip.setTextColor(getResources()
					.getColor(R.color.night_title));
			tvFlowersTip.setTextColor(getResources().getColor(R.color.night_title));
			tvDescTip.setTextColor(getResources().getColor(R.color.night_title));
			tvVerifiedTip.setTextColor(getResources()
					.getColor(R.color.night_title));

			lineSex.setBackgroundResource(R.drawable.divider_line_night);
			lineFlowers.setBackgroundResource(R.drawable.divider_line_night);
			lineDetail.setBackgroundResource(R.drawable.divider_line_night);
			lineVerified.setBackgroundResource(R.drawable.divider_line_night);

			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar_night); // 标题
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back_night); // 返回

		} else {
			// The day background is a drawable resource, whereas the night one is a plain colour.
			findViewById(R.id.sina_user_detail_layout).setBackgroundResource(R.drawable.bg);
			
			tvUserName.setTextColor(getResources().getColor(R.color.black));
			tvLocation.setTextColor(getResources().getColor(R.color.black));
			tvSex.setTextColor(getResources().getColor(R.color.black));
			tvFlowers.setTextColor(getResources().getColor(R.color.black));
			tvDesc.setTextColor(getResources().getColor(R.color.black));
			tvVerified.setTextColor(getResources().getColor(R.color.black));

			tvSexTip.setTextColor(getResources()
					.getColor(R.color.black));
			tvFlowersTip.setTextColor(getResources().getColor(R.color.black));
			tvDescTip.setTextColor(getResources().getColor(R.color.black));
			tvVerifiedTip.setTextColor(getResources().getColor(R.color.black));

			lineSex.setBackgroundResource(R.drawable.divider_line);
			lineFlowers.setBackgroundResource(R.drawable.divider_line);
			lineDetail.setBackgroundResource(R.drawable.divider_line);
			lineVerified.setBackgroundResource(R.drawable.divider_line);

			findViewById(R.id.title_bar).setBackgroundResource(
					R.drawable.ic_topbar); // 标题
			findViewById(R.id.header_btn_frist).setBackgroundResource(
					R.drawable.selector_btn_back); // 返回
		}

		// Without news the text views keep their layout defaults, but the colours above have
		// already been applied.
		if (news != null) {
			tvUserName.setText(news.getSinaUserName()); // 昵称
			tvSex.setText(news.getSinaUserGender()); // 性别
			// Concatenating with an empty string turns the count into text before it reaches
			// setText.
			tvFlowers.setText(news.getSinaUserFollowers() + ""); // 粉丝数
			tvLocation.setText(news.getSinaUserLocation()); // 地区
			tvDesc.setText(news.getSinaUserDescription()); // 简介
			if (news.isSinaUserVerified()) { // 认证标识
				ivVip.setVisibility(View.VISIBLE);
			} else {
				ivVip.setVisibility(View.GONE);
			}
			// 头像
			String imageUrl = news.getProfileImageUrl();
			// TextUtils.isEmpty is true for both null and "", and either case falls back to the
			// app icon.
			if (!TextUtils.isEmpty(imageUrl)) {
				// Whatever bitmap the cache returns now is shown at once; profileCallback can
				// replace it later.
				ivHeader.setImageBitmap(WeibaoApplication.mImageCacheManager
						.get(imageUrl, profileCallback));
			} else {
				ivHeader.setImageDrawable(getResources().getDrawable(
						R.drawable.icon));
			}
		}
	}

	/**
	 * 设置头像
	 */
	ImageCacheCallback profileCallback = new ImageCacheCallback() {

		// The url argument is ignored, so any refresh from the cache overwrites the current
		// avatar. The field initializer runs at construction, before onCreate, so the callback
		// exists when it is passed to the cache.
		@Override
		public void refresh(String url, Bitmap bitmap) {
			ivHeader.setImageBitmap(bitmap);
		}
	};

}
