/*
 * Drives a video player built from views in the host Activity. setPlayer looks up and wires the
 * views, registers a battery receiver and shows a cover image with a middle play button. A tap on
 * that button, or surface creation with auto-play on Wi-Fi, calls playVideo, which builds a
 * MediaPlayer and prepares it asynchronously; onPrepared starts playback and the first progress
 * tick. One Handler runs two self-rescheduling loops: message 60 refreshes the clock each minute,
 * and message 0 updates progress, hides the menu and detects stalls about once a second.
 * Full-screen and small-screen modes swap orientation, window flags, page bars and the extra
 * overlay views, and releaseMediaPlayer ends the player, both loops and the receiver.
 */
package com.dravivex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Video;
import com.dravivex.imgcache.ImageCacheCallback;
import com.dravivex.widget.VerticalSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "MediaPlayer";

    /**
     * Null until playVideo runs, and null again after onError or releaseMediaPlayer, so most
     * callers test it before use.
     */
    public MediaPlayer mMediaPlayer;

    private Video bean;

    public SurfaceView mPreview;

    private SurfaceHolder holder;

    private ImageView btnPlay, btnFullScreen, ivVoice;

    private ImageView btnPlayMid, loadingBg;

    private LinearLayout loadingProgress;

    public RelativeLayout allMenu;

    private TextView nowTime, playCurrenTime, playAllTime, power, tvShowLoadProgress;

    public TextView title;

    private SimpleDateFormat formatter;

    private Date curDate;

    private SeekBar playProgress;

    private VerticalSeekBar sbVoice;

    private ImageView btnBack;

    private LinearLayout llVoice;

    private Activity context;

    private int mVideoWidth;

    private int mVideoHeight;

    public boolean mIsVideoSizeKnown = false;

    public boolean mIsVideoReadyToBePlayed = false;

    private LinearLayout.LayoutParams videoLayouParams;

    private LinearLayout llMain;

    /**
     * Overlay views shown only in full-screen mode; the list is built in init, and before that
     * showSmallPlayer and showFullPlayer do nothing because of their null checks.
     */
    private ArrayList<View> views;

    /**
     * Used as the player height in full-screen landscape mode; it stays 0 unless setWidth is
     * called before fullScreenPlay.
     */
    private int width;

    /**
     * Target of the last user seek in milliseconds; 0 means no seek is pending.
     */
    private long seekPos = 0;

    /**
     * Position seen on the last accepted progress tick; if the next tick reads the same position,
     * playback counts as stalled.
     */
    private long prePos = 0;

    /**
     * True until the first tick where the position moves; that tick keeps the screen on and sets
     * the starting volume, once for the life of this object.
     */
    private boolean firstHide = true;

    private BatteryReceiver receiver = null;

    public boolean isFullScreenPlaying = false;

    /**
     * Number of moving progress ticks, about one second each, that the menu stays visible before
     * it fades out.
     */
    private int hideMenuTotalSecond = 6;

    /**
     * Read by surfaceCreated and cleared there once auto-play has started.
     */
    public boolean isAutoPlay = false;

    public boolean isSurfaceCreated = false;

    /**
     * Nothing is shown or registered until setPlayer supplies the video and the Activity.
     */
    public Player(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * The order matters: context must be set before findViews because view lookups go through it,
     * init needs the views and the bean, and showSmallPlayer needs the list that init builds. The
     * cover shows the video's image when it has a URL, otherwise the bg_3 drawable.
     */
    public void setPlayer(Video bean, Activity context) {
        this.bean = bean;
        this.context = context;
        //注册广播接收，读取电量
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The receiver is registered on every call and unregistered only in releaseMediaPlayer.
        context.registerReceiver(receiver, filter);
        findViews();
        init();
        showSmallPlayer();
        allMenu.setVisibility(View.GONE);
        btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_play));
        btnPlayMid.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bean.getUrlImage())) {
            loadingBg.setImageBitmap(WeibaoApplication.mImageCacheManager.get(bean.getUrlImage(), profileCallback));
        } else {
            loadingBg.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_3));
        }
        loadingProgress.setVisibility(View.GONE);
        loadingBg.setVisibility(View.VISIBLE);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Looks views up in the Activity's own layout, so the Activity must contain all the ids used
     * in findViews.
     */
    private View findViewById(int viewId) {
        return context.findViewById(viewId);
    }

    //背景图加载完成后显示到加载图上
    ImageCacheCallback profileCallback = new ImageCacheCallback() {
        @Override
        public void refresh(String url, Bitmap bitmap) {
            loadingBg.setImageBitmap(bitmap);
        }
    };

    private void findViews() {
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        // Small-screen height comes from Utility; smallScreenPlay sets the same value when leaving
        // full screen.
        llMain.getLayoutParams().height = Utility.getPlayerHeight(context);
        btnPlayMid = (ImageView) findViewById(R.id.btn_play_middle);
        btnPlayMid.setOnClickListener(this);
        loadingBg = (ImageView) findViewById(R.id.loading_bg);
        mPreview = (SurfaceView) findViewById(R.id.surface);
        loadingProgress = (LinearLayout) findViewById(R.id.load_progress_view);
        allMenu = (RelativeLayout) findViewById(R.id.rl_all_menu);
        title = (TextView) findViewById(R.id.title);
        power = (TextView) findViewById(R.id.power);
        nowTime = (TextView) findViewById(R.id.now_time);
        playCurrenTime = (TextView) findViewById(R.id.tv_video_current_time);
        playAllTime = (TextView) findViewById(R.id.tv_video_all_time);
        playProgress = (SeekBar) findViewById(R.id.sb_progress);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnFullScreen = (ImageView) findViewById(R.id.btn_fullscreen);
        sbVoice = (VerticalSeekBar) findViewById(R.id.sb_voice);
        ivVoice = (ImageView) findViewById(R.id.iv_voice);
        btnBack = (ImageView) findViewById(R.id.btn_back_player);
        llVoice = (LinearLayout) findViewById(R.id.ll_voice);
        tvShowLoadProgress = (TextView) findViewById(R.id.tv_show_load_progress);
        holder = mPreview.getHolder();
        // Registering this callback lets surfaceCreated record the surface and start auto-play.
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
        btnPlay.setOnClickListener(this);
        btnFullScreen.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Taps on the video toggle the menu with a fade, but only once the cover is gone, that is,
        // after frames have been shown.
        mPreview.setOnTouchListener(new View.OnTouchListener() {

            private Animation animation;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //启动视频的时候播放菜单不显示隐藏
                if (loadingBg.getVisibility() == View.GONE) {
                    if (allMenu.getVisibility() == View.VISIBLE) {
                        animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
                    } else {
                        animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
                    }

                    // The same animation runs on the menu and the middle button, and its end
                    // listener flips their visibility from whatever state it finds then.
                    allMenu.startAnimation(animation);
                    btnPlayMid.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (allMenu.getVisibility() == View.VISIBLE) {
                                allMenu.setVisibility(View.GONE);
                                btnPlayMid.setVisibility(View.GONE);
                            } else {
                                allMenu.setVisibility(View.VISIBLE);
                                btnPlayMid.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        // A range of 0 to 100 with a start of 50 matches the 0.5 volume set on the first moving
        // progress tick.
        sbVoice.setMax(100);
        sbVoice.setProgress(50);
        sbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar to the player's 0.0 to 1.0 volume on both channels, for example 50
                // gives 0.5; 0 switches the icon to the muted one.
                mMediaPlayer.setVolume(progress / 100f, progress / 100f);
                if (progress == 0) {
                    ivVoice.setImageDrawable(context.getResources().getDrawable(R.drawable.player_btn_volume_no));
                } else {
                    ivVoice.setImageDrawable(context.getResources().getDrawable(R.drawable.player_btn_volume));
                }
            }
        });

        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onProgressChanged(SeekBar sb, int dest, boolean user) {
                // The user flag filters out the setProgress calls made by the progress loop, so
                // only drags seek; dest is in milliseconds because the bar's max is the duration.
                if (user && mMediaPlayer != null) {
                    seekTo(dest);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //播放和暂停
            case R.id.btn_play:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
                break;
            //全屏播放
            case R.id.btn_fullscreen:
                if (isFullScreenPlaying) {
                    smallScreenPlay();
                } else {
                    fullScreenPlay();
                }
                break;
            //返回小屏播放
            case R.id.btn_back_player:
                smallScreenPlay();
                break;
            // With no player yet, the pause icon is shown at once and loading starts; with a
            // player, the button toggles like btn_play.
            case R.id.btn_play_middle:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                } else {
                    btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
                    playVideo();
                }
                break;
        }

    }

    /**
     * Builds the overlay list, shows a placeholder battery value until the receiver reports, sets
     * the title when one exists and starts the clock loop.
     */
    public void init() {
        views = new ArrayList<View>();
        views.add(btnBack);
        views.add(nowTime);
        views.add(power);
        views.add(llVoice);
        views.add(playCurrenTime);
        views.add(playAllTime);
        power.setText("23%");
        if (!TextUtils.isEmpty(bean.getTitle())) {
            title.setText(bean.getTitle());
        }
        formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
        curDate = new Date(System.currentTimeMillis());
        nowTime.setText(formatter.format(curDate));
        // Sends the first clock message at once; handleMessage then reschedules it every 60000 ms.
        handler.sendEmptyMessage(60);
    }

    /**
     * Changes only the FULLSCREEN flag on a copy of the window attributes; setAttributes applies
     * it.
     */
    private void toggleFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        context.getWindow().setAttributes(attrs);
    }

    /**
     * 全屏播放
     */
    private void fullScreenPlay() {
        btnFullScreen.setImageDrawable(context.getResources().getDrawable(R.drawable.player_btn_smallscreen));
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        findViewById(R.id.footer_bar).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.GONE);
        toggleFullscreen(true);
        isFullScreenPlaying = true;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoLayouParams = (android.widget.LinearLayout.LayoutParams) llMain.getLayoutParams();
        videoLayouParams.topMargin = 0;
        videoLayouParams.height = width;
        videoLayouParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayouParams.weight = 1;
        llMain.setLayoutParams(videoLayouParams);
        showFullPlayer();
    }

    //返回小屏播放
    public void smallScreenPlay() {
        btnFullScreen.setImageDrawable(context.getResources().getDrawable(R.drawable.player_btn_fullscreen));
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.footer_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        toggleFullscreen(false);
        isFullScreenPlaying = false;
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLayouParams = (android.widget.LinearLayout.LayoutParams) llMain.getLayoutParams();
        videoLayouParams.height = Utility.getPlayerHeight(context);
        videoLayouParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        videoLayouParams.weight = 0;
        llMain.setLayoutParams(videoLayouParams);
        showSmallPlayer();
    }

    /**
     * 把毫秒数格式化为 时:分:秒，不足一小时时为 分:秒
     */
    private String getTime(long millis) {

        String strHour;
        String strMinute;
        String strSecond;

        long second = millis / 1000;

        long minute = second / 60;
        minute = minute % 60;

        long hour = second / 3600;


        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }

        if (minute < 10) {
            strMinute = "0" + minute;
        } else {
            strMinute = "" + minute;
        }

        // The two remainders together leave the seconds within the current minute.
        second = second % 3600;
        second = second % 60;
        if (second < 10) {
            strSecond = "0" + second;
        } else {
            strSecond = "" + second;
        }
        String result;

        // The padded string "00" means hour is 0, which drops the hour field.
        if (strHour.equals("00")) {
            result = strMinute + ":" + strSecond;
        } else {
            result = strHour + ":" + strMinute + ":" + strSecond;
        }

        return result;
    }

    /**
     * Shows the battery charge as a whole percentage in the overlay; for example level 45 of scale
     * 50 gives 45 * 100 / 50 = 90%.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");// 获得当前电量
            int scale = intent.getExtras().getInt("scale");// 获得总电量
            int percent = level * 100 / scale;
            // 当前电池电量
            power.setText(percent + "%");
        }
    }

    /**
     * 播放视频
     */
    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
            btnPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
        }
    }

    /**
     * 暂停视频
     */
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_play));
            btnPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
        }
    }

    /**
     * Same teardown as releaseMediaPlayer, including unregistering the battery receiver.
     */
    public void stop() {
        releaseMediaPlayer();
    }

    /**
     * 从指定的位置开始播放
     */
    public void seekTo(long postion) {
        if (mMediaPlayer != null) {
            // Recorded so the progress handler ignores positions more than 20 ms before this target
            // until the seek lands.
            seekPos = postion;
            mMediaPlayer.seekTo((int) postion);
        }
    }

    public void showSmallPlayer() {
        goneViews(views);
    }

    public void showFullPlayer() {
        visibleViews(views);
    }

    private void goneViews(ArrayList<View> viewList) {
        if (viewList != null) {
            for (View view : viewList) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void visibleViews(ArrayList<View> viewList) {
        if (viewList != null) {
            for (View view : viewList) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each call resets the size and ready flags, builds a new MediaPlayer on the video URL and
     * attaches it to the surface holder, then shows the cover with the spinner. Any setup
     * exception is passed to onError, which brings back the play button.
     */
    public void playVideo() {

        doCleanUp();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(bean.getUrl());
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Prepares off the UI thread; onPrepared starts playback, onError reports a failure.
            mMediaPlayer.prepareAsync();
            // Volume keys then adjust the music stream while this Activity is in front.
            context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            hideMenuLoading();
            btnPlayMid.setVisibility(View.GONE);
            loadingBg.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Replaces the cover set in setPlayer with the bg_3 drawable and shows the spinner until the
     * first moving tick hides both.
     */
    private void hideMenuLoading() {
        allMenu.setVisibility(View.GONE);
        loadingBg.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_3));
        loadingBg.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        Log.d(TAG, "onCompletion called");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The source cannot be prepared or played: the player is dropped and the cover with the
        // play button comes back, so a tap on it starts again.
        handler.removeMessages(0);
        mMediaPlayer.release();
        mMediaPlayer = null;
        allMenu.setVisibility(View.GONE);
        loadingBg.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_play));
        btnPlayMid.setVisibility(View.VISIBLE);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion for
        // it.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed) {

        }

    }

    private boolean firstPlay = false;

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {

        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        handler.sendEmptyMessageDelayed(0, 1000);
        startVideoPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called , isAutoPlay=" + isAutoPlay);
        isSurfaceCreated = true;
        if (isAutoPlay && Utility.isWifi(context)) {
            playVideo();
            isAutoPlay = false;
        }
    }

    /**
     * Clears the size and ready state of the previous player before a new one is built.
     */
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Sizes the surface buffer to the recorded video size, which is 0 by 0 if onVideoSizeChanged
     * has not yet reported, then starts playback.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
        firstPlay = true;
    }

    /**
     * The receiver is unregistered here without a guard, so this must run once for each setPlayer;
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Both loops stop, the clock too when nothing was played; a new setPlayer starts them again.
        handler.removeMessages(0);
        handler.removeMessages(60);
        //取消电量接收
        context.unregisterReceiver(receiver);
    }

    /**
     * Counts moving ticks while the menu is visible; reset when the menu hides or is already
     * hidden.
     */
    private int hideMenuSecond = 0;

    /**
     * Counts ticks in a row where the position did not move; reset on any moving tick.
     */
    private int loadSecond = 0;
    /**
     * Both loops share this Handler: message 60 is the clock and message 0 is the progress tick.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Clears any duplicate pending progress tick; the clock message leaves it pending.
            if (msg.what == 0)
                handler.removeMessages(0);
            if (msg.what == 60) {
                curDate.setTime(System.currentTimeMillis());
                nowTime.setText(formatter.format(curDate));
                handler.sendEmptyMessageDelayed(60, 60000);
            } else {
                // Rescheduled before any work, so the early return after a seek and the idle
                // branch still keep the loop running.
                handler.sendEmptyMessageDelayed(0, 1000);
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    final long now = mMediaPlayer.getCurrentPosition();
                    final long all = mMediaPlayer.getDuration();
                    // The icons are set again on every playing tick, so they follow playback even
                    // when it was started outside play.
                    btnPlayMid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_pause));
                    btnPlay.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));

                    // A changed position means playback is moving; the same position means it is
                    // buffering or stalled.
                    if (now != prePos) {
                        // Example: after seekTo(30000), a tick at 12000 returns early, while one
                        // at 29980 or later is accepted and clears seekPos.
                        if (seekPos != 0 && seekPos - now > 20) {
                            return;
                        }
                        seekPos = 0;

						//播放几秒后隐藏菜单和中间的播放按钮
						if (allMenu.getVisibility() == View.VISIBLE) {
							hideMenuSecond++;

							// With hideMenuTotalSecond at 6, the menu fades after six moving
							// ticks, about six seconds.
							if (hideMenuSecond == hideMenuTotalSecond) {
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
								allMenu.startAnimation(animation);
								btnPlayMid.startAnimation(animation);
								animation.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										allMenu.setVisibility(View.GONE);
										btnPlayMid.setVisibility(View.GONE);
									}
								});
								hideMenuSecond = 0;
							}
						} else {
							hideMenuSecond = 0;
						}

                        // The first moving tick removes the cover and spinner that playVideo
                        // showed.
                        loadingBg.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                        //首次播放时保持屏幕常亮并设置初始音量
                        if (firstHide) {
                            mMediaPlayer.setScreenOnWhilePlaying(true);
                            firstHide = false;
                            mMediaPlayer.setVolume(0.5f, 0.5f);
                        }
                        playCurrenTime.setText(getTime(now));
                        playAllTime.setText(getTime(all));
                        // The bar's max is the duration in milliseconds, so its progress value is
                        // the play position and drag values can go straight to seekTo.
                        playProgress.setMax((int) all);
                        playProgress.setProgress((int) now);

                        prePos = now;
                        loadSecond = 0;
                    } else {
                        // While stalled the spinner shows; loadSecond reaches 10 and is reset only
                        // when the back button is visible, so in small-screen mode it keeps
                        // counting past 10.
                        loadingProgress.setVisibility(View.VISIBLE);
                        loadSecond++;
                        if (loadSecond == 10) {
                            if (btnBack.getVisibility() == View.VISIBLE) {
                                loadSecond = 0;
                            }
                        }
                    }
                } else {
                    System.out.println("media player is null");
                }
            }
        }
    };
}
