/*
 * Turns a PushMessage into an Intent for the screen named by its uxid, with its ref as an extra.
 * Values 1 to 4 open article, special, author and news screens. 0 opens the message URL in the
 * in-app browser. Any other value, or 0 with an empty url, falls back to the home screen carrying
 * the whole message. It never returns null.
 */
package com.dravivex.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dravivex.biztechnews.ui.ArticleActivity;
import com.dravivex.biztechnews.ui.AuthorActivity;
import com.dravivex.biztechnews.ui.HomeActivity;
import com.dravivex.biztechnews.ui.NewsActivity;
import com.dravivex.biztechnews.ui.SpecialActivity;
import com.dravivex.biztechnews.ui.WeibaoWebBrowser;

/**
 * 推送通知处理
 */
public class PushIntentParser {

  /**
   * 推送通知
   */
  public static Intent handlePushMessage(Context context, PushMessage push) {
    Intent pushIntent = new Intent();
    // uxid selects the destination, and ref is passed on as a long id.
    int uxid = push.getUxid();
    long refid = push.getRef();

    switch (uxid) {
      case 1:
        //文章
        pushIntent.setClass(context, ArticleActivity.class);
        pushIntent.setAction("ACTION.BTN.PUSH.ARTICLE");
        pushIntent.putExtra("artid", refid);
        break;
      case 2:
        //专题
        pushIntent.setClass(context, SpecialActivity.class);
        pushIntent.setAction("ACTION.BTN.PUSH.SPECIAL");
        // The special screen also reads its id from the "artid" key.
        pushIntent.putExtra("artid", refid);
        break;
      case 3:
        //作者
        pushIntent.setClass(context, AuthorActivity.class);
        pushIntent.setAction("ACTION.BTN.PUSH.AUTHOR");
        // The author screen uses the "autid" key instead of "artid".
        pushIntent.putExtra("autid", refid);
        break;
      case 4:
        //头条
        pushIntent.setClass(context, NewsActivity.class);
        pushIntent.setAction("ACTION.BTN.PUSH.NEWS");
        pushIntent.putExtra("newsid", refid);
        break;
      case 0:
        //url 跳转
        if (TextUtils.isEmpty(push.getUrl())) {
          pushIntent = defaultIntent(context, push);
          break;
        }
        pushIntent.setAction("ACTION.BTN.PUSH.BROWSER");
        pushIntent.setClass(context, WeibaoWebBrowser.class);
        pushIntent.setData(Uri.parse(push.getUrl()));
        break;
      // These listed codes are routed the same as any unknown value.
      case -1:
      case 10:
      case 11:
      case 12:
      case 13:
      case 20:
      case 30:
      case 40:
      case 50:
      case 51:
      case 52:
      default:
        pushIntent = defaultIntent(context, push);
        break;
    }

    return pushIntent;
  }

  /**
   * 默认
   */
  private static Intent defaultIntent(Context context, PushMessage m) {
    Intent defaultIntent = new Intent();
    defaultIntent.setAction("ACTION.BTN.PUSH");
    defaultIntent.setClass(context, HomeActivity.class);
    // NEW_TASK lets the intent start from a non-activity context. CLEAR_TOP brings an existing
    // home screen forward instead of stacking another.
    defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // The whole message rides along, so the home screen can act on fields such as url or the
    // app-update flag.
    defaultIntent.putExtra("push", m);

    return defaultIntent;
  }
}
