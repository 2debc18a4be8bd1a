/*
 * Static helpers for dialogs built from fixed layouts, file serialization, display math, text
 * formatting, app and device checks, and a persistent device identifier. The dialog builders share
 * buildDialog, which wires the OK and cancel buttons. getUUID and saveObj sit on top of the
 * serialization pair, and isWifi relies on Connectivity's mode text.
 */
package com.dravivex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.DirUtil;
import com.dravivex.biztechnews.common.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类.
 */
public class Utility {

	/** 加载对话框, 不自动显示. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.process_dialog, null);
		((TextView) v.findViewById(R.id.tvLoading)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// The back key may cancel it.
		dialog.setCancelable(true);
		dialog.setContentView(v);
		return dialog;
	}

	/** 确认对话框, 自己显示; 确定执行listener, 取消关闭. */
	public static Dialog createConfirmDialog(Context context, String msg, View.OnClickListener onOk) {
		Dialog dialog = buildDialog(context, R.layout.confirm_dialog, R.style.confirm_dialog, msg, onOk);
		dialog.show();
		return dialog;
	}

	/** 单按钮确认对话框, 由调用者显示. */
	public static Dialog createConfirmDialog3(Context context, String msg, View.OnClickListener onOk) {
		return buildDialog(context, R.layout.confirm_dialog_new, R.style.confirm_dialog_new, msg, onOk);
	}

	/** 提示对话框, 自己显示; 标题为空时隐藏. */
	public static Dialog createInfoDialog(Context context, String msg, String title) {
		Dialog dialog = buildDialog(context, R.layout.info_dialog, R.style.info_dialog, msg, null);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		dialog.show();
		return dialog;
	}

	private static Dialog buildDialog(Context context, int layout, int style, String msg, View.OnClickListener onOk) {
		final Dialog dialog = new Dialog(context, style);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_context)).setText(msg);
		View.OnClickListener dismiss = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		// Given a listener, OK no longer dismisses the dialog by itself, so that listener must
		// dismiss it when needed; with null, OK just closes it.
		dialog.findViewById(R.id.btn_ok).setOnClickListener(onOk != null ? onOk : dismiss);
		// The layout must contain dialog_context and btn_ok; btn_cancel is optional, and layouts
		// without it get only OK.
		View cancel = dialog.findViewById(R.id.btn_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(dismiss);
		}
		return dialog;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 反序列化; 文件不存在或不可读时返回null. */
	public static Object deserializationOfObject(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Any read or class failure, including a file of another format, gives null; the
			// stream is closed either way.
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 序列化到文件. */
	public static boolean serializationOfObject(Object obj, File file) {
		ObjectOutputStream out = null;
		try {
			// Missing parent directories are created first; failures are printed and return false.
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 保存对象到 DirUtil.SHARE_CONFIG_APTH 下的文件 name. */
	public static void saveObj(Object obj, String name, Context context) {
		serializationOfObject(obj, new File(DirUtil.getStoragePath(DirUtil.SHARE_CONFIG_APTH), name));
	}

	/** 微博字数: 两个半角字符算一个字, 全角字符算一个字, 向上取整. */
	public static long charCount(String s) {
		if (s == null) {
			return 0;
		}
		long len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Chars below 128 add 1 and others add 2, then the halves round up: "ab中" gives 1+1+2
			// = 4 and (4+1)/2 = 2, while "a" gives 1.
			len += s.charAt(i) < 128 ? 1 : 2;
		}
		return (len + 1) / 2;
	}

	/** 文章是否已离线下载 (同 WebArticleDownload 的文件名). */
	public static boolean isOfflineFile(long articleId) {
		// The extension follows the SDK level: .mht above JELLY_BEAN_MR2, .xml at or below it.
		String name = "art_" + articleId + (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? ".mht" : ".xml");
		return new File(DirUtil.getStoragePath(DirUtil.OFFLINE_PATH), name).exists();
	}

	public static boolean validateApp(Context context, String packageName) {
		try {
			// Any installed package with this name counts; only NameNotFoundException maps to
			// false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 播放assets中的声音. */
	public static void ring(Context context, String asset) throws Exception {
		AssetFileDescriptor fd = context.getAssets().openFd(asset);
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		// MediaPlayer allows the descriptor to be closed once setDataSource returns; the player
		// releases itself when playback completes.
		fd.close();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// prepare blocks the calling thread until the sound is ready; its errors propagate to the
		// caller.
		player.prepare();
		player.start();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A radius of half the shorter side turns a square into a circle and gives a rectangle
		// fully rounded ends.
		float r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps the source bitmap only where the rounded shape was drawn, leaving the rest
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 相对时间: 刚刚 / N分钟前 / N小时前, 一天以上显示日期. */
	public static String getRelativeDate(Context context, Date date) {
		if (date == null) {
			return "";
		}
		// Seconds elapsed; a date in the future gives a negative value and shows as now. For
		// example 125 s gives 2 plus the minute and suffix strings, and from 86400 s on the full
		// date is shown.
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return context.getString(R.string.tweet_created_at_beautify_now);
		}
		String suffix = context.getString(R.string.tweet_created_at_beautify_suffix);
		if (diff < 3600) {
			return diff / 60 + context.getString(R.string.tweet_created_at_beautify_min) + suffix;
		}
		if (diff < 24 * 3600) {
			return diff / 3600 + context.getString(R.string.tweet_created_at_beautify_hour) + suffix;
		}
		// The locale is fixed so digits format the same on every device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	public static String getSimpleTweetText(String text) {
		return text;
	}

	/** 小播放器高度: 屏宽的 9/16. */
	public static int getPlayerHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Uses the shorter screen side as the width, so the result is the same in either
		// orientation: 1080x1920 gives 1080*9/16 = 607.
		return Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
	}

	public static boolean isWifi(Context context) {
		// Compares with equals, so any mode string equal to "WiFi" matches.
		return Connectivity.MODE_WIFI.equals(Connectivity.getConnectionMode(context));
	}

	public static boolean isPhoneNumberValid(String phone) {
		// Accepts an optional "86" or "+86" prefix, then 1, a digit from 3 to 9 and nine more
		// digits, eleven digits in all after the prefix.
		return phone != null && phone.matches("^(\\+?86)?1[3-9]\\d{9}$");
	}

	public static void installPkgByFile(Context context, String dir, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when context is not an Activity, since startActivity then has no task to join.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(dir, fileName)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 设备唯一标识: 首选项, 否则SD卡文件, 否则新生成并保存. */
	public static String getUUID(Context context) {
		String uuid = Preferences.getUUID();
		// Any stored value other than "none" is returned as is.
		if (!"none".equals(uuid)) {
			return uuid;
		}
		File file = new File(Environment.getExternalStorageDirectory().getPath() + DirUtil.UUID_FILE_PATH);
		Object saved = deserializationOfObject(file);
		// A String found in the external-storage file is reused; anything else, including a
		// missing file, gets a fresh random UUID. Either way the value is written to the file and
		// to Preferences.
		uuid = saved instanceof String ? (String) saved : UUID.randomUUID().toString();
		serializationOfObject(uuid, file);
		Preferences.saveUUID(uuid);
		return uuid;
	}
}
