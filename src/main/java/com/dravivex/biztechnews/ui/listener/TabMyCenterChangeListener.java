/*
 * Builds and maintains the personal-center tab of the home screen. When a ViewChangeEvent selects
 * the settings tab, propertyChange swaps the container's content for a layout that is inflated
 * once and then reused. That layout is restyled for night or day mode and for the login state. The
 * shared header of the hosting HomeActivity is adjusted, the rows' clicks are wired back to this
 * object, and two badge icons are synced with flags kept in the application's update-check
 * preferences. onClick opens the matching activity for each row, clearing the message or settings
 * flag first where one applies. The badge views are looked up during updateViews, so
 * refreshNewMessage depends on a tab switch having run first.
 */
package com.dravivex.biztechnews.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.common.Preferences;
import com.dravivex.biztechnews.share.ShareBindActivity;
import com.dravivex.biztechnews.ui.CollectionActivity;
import com.dravivex.biztechnews.ui.Framework;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.MyAuthorActivity;
import com.dravivex.biztechnews.ui.MyDynamicActivity;
import com.dravivex.biztechnews.ui.MyInterestActivity;
import com.dravivex.biztechnews.ui.MyNewMessageActivity;
import com.dravivex.biztechnews.ui.NewAccountActivity;
import com.dravivex.biztechnews.ui.SettingsActivity;
import com.dravivex.biztechnews.ui.ViewChangeEvent;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.offline.OfflineActivity;
import com.dravivex.util.Utility;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Acts both as the listener for tab-change events and as the single click handler for every row it
 * registers. One instance keeps the inflated view and the badge references across tab switches.
 */
public class TabMyCenterChangeListener implements PropertyChangeListener, android.view.View.OnClickListener {

    /**
     * Both constants are keys in prefCheck. A true value under either one shows the matching badge
     * in refreshNewMessage, and the click handlers write false to clear it.
     */
    private final String SettingsNewVersion = "52";
    private final String SettingsNewMsg = "51";
    /**
     * Held as a HomeActivity so findViewById reaches the header and, once the layout is attached,
     * the rows of the personal-center layout.
     */
    private HomeActivity context;
    /**
     * Inflated on the first call to getMyCenterChangeView and reused on every later switch to this
     * tab.
     */
    private View myCenterView;
    private LayoutInflater mInflater;
    private SharedPreferences prefCheck;
    private ImageView vSettings;
    private ImageView vMyMsg;
    /**
     * Package-private and reassigned on each build, so the image-cache callback sets the avatar on
     * the current view.
     */
    ImageView ivUserAvatar;

    public TabMyCenterChangeListener(Context context) {
        // The cast throws ClassCastException when any context other than a HomeActivity is passed.
        this.context = (HomeActivity) context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is the same preferences object the application holds, so flags written through it
        // elsewhere are seen here.
        prefCheck = WeibaoApplication.mCheckUpdatePref;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event instanceof ViewChangeEvent) {
            // 50 identifies the personal center view
            if ((Integer) event.getNewValue() == Framework.TAB_SETTINGS) {
                ViewChangeEvent changeEvent = (ViewChangeEvent) event;
                ViewGroup container = (ViewGroup) changeEvent.getView();
                viewChange(container);
                // Must follow viewChange, because updateViews is where vSettings and vMyMsg are
                // looked up.
                refreshNewMessage();
            }
        }
    }

    private void viewChange(ViewGroup container) {
        if (container != null) {
            View view = getMyCenterChangeView();
            // When the cached view is still attached to this container from an earlier switch,
            // removing all views detaches it, so addView does not reject a child that already has
            // a parent.
            container.removeAllViews();
            container.addView(view);
            // Both calls run after addView because they search the activity's hierarchy, which
            // contains the rows only once the layout is attached.
            updateViews();
            setListeners();
        }
    }

    private void updateViews() {
        // Hides the popular header, the search icon and both header buttons, and shows the default
        // header, so this tab gets a plain titled bar.
        context.findViewById(R.id.home_ll_header_root).setVisibility(View.VISIBLE);
        context.findViewById(R.id.header_popular).setVisibility(View.GONE);
        context.findViewById(R.id.header_default).setVisibility(View.VISIBLE);
        context.findViewById(R.id.header_search_icon).setVisibility(View.GONE);
        context.findViewById(R.id.header_btn_second).setVisibility(View.GONE);
        context.findViewById(R.id.header_btn_frist).setVisibility(View.GONE);
        if (Preferences.isNightModel()) {
            context.findViewById(R.id.header_default).setBackgroundResource(R.drawable.ic_topbar_night);
        } else {
            context.findViewById(R.id.header_default).setBackgroundResource(R.drawable.ic_topbar);
        }

        ((TextView) context.findViewById(R.id.header_title))
                .setText("个人中心");
        vSettings = (ImageView) context.findViewById(R.id.iv_settings_new);
        vMyMsg = (ImageView) context.findViewById(R.id.iv_new_msg);
        // GINGERBREAD_MR1 is API 10, so the offline row and its divider show only on API 11 and
        // above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            context.findViewById(R.id.rl_offline).setVisibility(View.VISIBLE);
            context.findViewById(R.id.v_offline_line).setVisibility(View.VISIBLE);
        } else {
            context.findViewById(R.id.rl_offline).setVisibility(View.GONE);
            context.findViewById(R.id.v_offline_line).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        // account_info and rl_account both lead to NewAccountActivity. Only one of them is visible
        // at a time, chosen by login state in getMyCenterChangeView.
        context.findViewById(R.id.rl_account).setOnClickListener(this);
        context.findViewById(R.id.rl_sub).setOnClickListener(this);
        context.findViewById(R.id.rl_fav).setOnClickListener(this);
        context.findViewById(R.id.rl_interest).setOnClickListener(this);
        context.findViewById(R.id.rl_msg).setOnClickListener(this);
        context.findViewById(R.id.rl_settings).setOnClickListener(this);
        context.findViewById(R.id.rl_share_manager).setOnClickListener(this);
        context.findViewById(R.id.account_info).setOnClickListener(this);
        context.findViewById(R.id.rl_my_dynamic).setOnClickListener(this);
        context.findViewById(R.id.rl_offline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_second:
                context.startActivity(new Intent(context,
                        SettingsActivity.class));
                break;
            case R.id.account_info:
                context.startActivity(new Intent(context,
                        NewAccountActivity.class));
                break;
            case R.id.rl_account:
                context.startActivity(new Intent(context,
                        NewAccountActivity.class));
                break;
            case R.id.rl_my_dynamic:
                context.startActivity(new Intent(context,
                        MyDynamicActivity.class));
                break;
            case R.id.rl_msg:
                // The flag is committed before the badge check below, but vMyMsg still shows the
                // old state until refreshNewMessage runs. So hasReply reports whether the badge
                // was visible at the moment of the tap. For example, with the flag true and the
                // badge visible, hasReply is true, and the badge is then hidden.
                prefCheck.edit().putBoolean(SettingsNewMsg, false).commit();
                Intent i = new Intent(context, MyNewMessageActivity.class);
                if (vMyMsg.getVisibility() == View.VISIBLE) {
                    i.putExtra("hasReply", true);
                } else {
                    i.putExtra("hasReply", false);
                }
                refreshNewMessage();
                context.startActivity(i);
                break;
            case R.id.rl_fav:
                context.startActivity(new Intent(context, CollectionActivity.class));
                break;
            case R.id.rl_interest:
                context.startActivity(new Intent(context, MyInterestActivity.class));
                break;
            case R.id.rl_sub:
                context.startActivity(new Intent(context, MyAuthorActivity.class));
                break;
            case R.id.rl_share_manager:
                context.startActivity(new Intent(context, ShareBindActivity.class));
                break;
            case R.id.rl_offline:
                context.startActivity(new Intent(context, OfflineActivity.class));
                break;
            case R.id.rl_settings:
                // Clears the settings badge flag and refreshes the badges before opening
                // SettingsActivity, so the badge is already gone when the user returns.
                prefCheck.edit().putBoolean(SettingsNewVersion, false).commit();
                refreshNewMessage();
                context.startActivity(new Intent(context, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds or reuses the layout, then reapplies account info and theme colors on every call, so
     * changes to login or night mode appear after each switch.
     */
    private View getMyCenterChangeView() {
        Resources res = context.getResources();
        if (myCenterView == null) {
            // The layout is inflated without a parent, so the XML root's layout params are
            // dropped. MATCH_PARENT params are set here so it fills the container.
            myCenterView = mInflater.inflate(
                    R.layout.personal_center, null);
            myCenterView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LinearLayout centerLayout = (LinearLayout) myCenterView.findViewById(R.id.personal_center_layout);
        LinearLayout settinglayout = (LinearLayout) myCenterView.findViewById(R.id.personal_center_setting_layout);
        LinearLayout accountLayout = (LinearLayout) myCenterView.findViewById(R.id.personal_center_account_layout);
        LinearLayout collectionLayout = (LinearLayout) myCenterView.findViewById(R.id.personal_center_collection_layout);
        LinearLayout accountInfoLayout = (LinearLayout)myCenterView.findViewById(R.id.account_info);
        TextView tvAccountManager = (TextView) myCenterView.findViewById(R.id.tv_account_manager);
        TextView tvInterestManager = (TextView) myCenterView.findViewById(R.id.tv_interest_manager);
        TextView tvSubManager = (TextView) myCenterView.findViewById(R.id.tv_sub_manager);
        TextView tvColection = (TextView) myCenterView.findViewById(R.id.tv_colection);
        TextView tvMyMessage = (TextView) myCenterView.findViewById(R.id.tv_my_message);
        TextView tvMyDynamic = (TextView) myCenterView.findViewById(R.id.tv_my_dynamic);
        TextView tvOffLine = (TextView)myCenterView.findViewById(R.id.tv_onffline);
        TextView tvSetting = (TextView) myCenterView.findViewById(R.id.tv_setting);
        TextView tvShareManager = (TextView) myCenterView.findViewById(R.id.tv_share_manager);
        TextView tvUserName = (TextView) myCenterView.findViewById(R.id.tv_user_name);
        ivUserAvatar = (ImageView) myCenterView.findViewById(R.id.iv_user_avatar);
        ImageView ivUserType = (ImageView) myCenterView.findViewById(R.id.iv_user_type);

        View lineMyfav = myCenterView.findViewById(R.id.v_myfav_line);
        View lineInterest = myCenterView.findViewById(R.id.v_interest_line);
        View lineSub = myCenterView.findViewById(R.id.v_sub_line);
        View lineMyDynamic = myCenterView.findViewById(R.id.v_my_dynamic_line);
        View lineOffLine = myCenterView.findViewById(R.id.v_offline_line);


        // A non-null SNS type counts as logged in: account_info shows the name and avatar and the
        // login row is hidden. A null type shows the login row instead.
        if(Preferences.getSnsType()!=null) {
            accountInfoLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            tvUserName.setText(Preferences.getUserName());
            // The bitmap returned now is rounded and shown at once. The callback rounds and shows
            // any bitmap the cache delivers later for that URL.
            Bitmap bm = WeibaoApplication.mImageCacheManager.get(Preferences.getUserAvatar(), new ImageCacheCallback() {

                @Override
                public void refresh(String url, Bitmap bm) {
                    ivUserAvatar.setImageBitmap(Utility.getRoundedCornerBitmap(bm));
                }
            });
            ivUserAvatar.setImageBitmap(Utility.getRoundedCornerBitmap(bm));
            // "Sina" picks the Weibo badge, and any other non-null type gets the QQ Weibo badge.
            if(Preferences.getSnsType().equals("Sina")) {
                ivUserType.setImageResource(R.drawable.ic_weibo);
            } else  {
                ivUserType.setImageResource(R.drawable.ic_qq_weibo);
            }


        } else {
            accountInfoLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        }
        // Every panel, divider and label gets a night or day resource on each call, because the
        // cached view keeps whatever theme it was last given.
        if (Preferences.isNightModel()) {
            myCenterView.setBackgroundResource(R.color.night_bg);
            centerLayout.setBackgroundResource(R.drawable.panel_bg_night);
            settinglayout.setBackgroundResource(R.drawable.panel_bg_night);
            accountLayout.setBackgroundResource(R.drawable.panel_bg_night);
            collectionLayout.setBackgroundResource(R.drawable.panel_bg_night);
            accountInfoLayout.setBackgroundResource(R.drawable.panel_bg_night);
            lineMyfav.setBackgroundResource(R.drawable.divider_line_night);
            lineInterest.setBackgroundResource(R.drawable.divider_line_night);
            lineSub.setBackgroundResource(R.drawable.divider_line_night);
            lineOffLine.setBackgroundResource(R.drawable.divider_line_night);
            lineMyDynamic.setBackgroundResource(R.drawable.divider_line_night);
            tvAccountManager.setTextColor(res.getColor(R.color.night_title));
            tvInterestManager.setTextColor(res.getColor(R.color.night_title));
            tvSubManager.setTextColor(res.getColor(R.color.night_title));
            tvColection.setTextColor(res.getColor(R.color.night_title));
            tvMyMessage.setTextColor(res.getColor(R.color.night_title));
            tvSetting.setTextColor(res.getColor(R.color.night_title));
            tvShareManager.setTextColor(res.getColor(R.color.night_title));
            tvUserName.setTextColor(res.getColor(R.color.night_title));
            tvMyDynamic.setTextColor(res.getColor(R.color.night_title));
            tvOffLine.setTextColor(res.getColor(R.color.night_title));
        } else {
            centerLayout.setBackgroundResource(R.drawable.panel_bg);
            myCenterView.setBackgroundResource(R.drawable.bg);
            settinglayout.setBackgroundResource(R.drawable.panel_bg);
            accountLayout.setBackgroundResource(R.drawable.panel_bg);
            collectionLayout.setBackgroundResource(R.drawable.panel_bg);
            accountInfoLayout.setBackgroundResource(R.drawable.panel_bg);
            lineMyfav.setBackgroundResource(R.drawable.divider_line);
            lineInterest.setBackgroundResource(R.drawable.divider_line);
            lineSub.setBackgroundResource(R.drawable.divider_line);
            lineOffLine.setBackgroundResource(R.drawable.divider_line);
            lineMyDynamic.setBackgroundResource(R.drawable.divider_line);
            tvAccountManager.setTextColor(res.getColor(R.color.black));
            tvInterestManager.setTextColor(res.getColor(R.color.black));
            tvSubManager.setTextColor(res.getColor(R.color.black));
            tvColection.setTextColor(res.getColor(R.color.black));
            tvMyMessage.setTextColor(res.getColor(R.color.black));
            tvSetting.setTextColor(res.getColor(R.color.black));
            tvShareManager.setTextColor(res.getColor(R.color.black));
            tvUserName.setTextColor(res.getColor(R.color.black));
            tvMyDynamic.setTextColor(res.getColor(R.color.black));
            tvOffLine.setTextColor(res.getColor(R.color.black));
        }
        return myCenterView;
    }

    private void refreshNewMessage() {
        // A missing key reads as false, so each badge stays hidden until something writes true.
        boolean upNewVersion = prefCheck.getBoolean(SettingsNewVersion, false);
        boolean upNewMsg = prefCheck.getBoolean(SettingsNewMsg, false);
        if (upNewVersion) {
            vSettings.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the badge toggles.
            vSettings.setVisibility(View.INVISIBLE);
        }
        if (upNewMsg) {
            vMyMsg.setVisibility(View.VISIBLE);
        } else {
            vMyMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only for a non-empty stored token whose session Oauth2AccessToken judges valid.
     * A null or empty token returns false without building a token object.
     */
    private boolean checkToken() {
        boolean flag = false;
        String token = Preferences.getSnsAccesstoken();
        long expires_in = Preferences.getSnsExpiresIn();
        if (!TextUtils.isEmpty(token)) {
            // The stored expiry number is converted to a string, because the token constructor
            // takes it in that form.
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, String.valueOf(expires_in));
            if (accessToken.isSessionValid()) {
                flag = true;
            }
        }
        return flag;
    }


}
