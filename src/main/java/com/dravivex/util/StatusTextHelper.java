/*
 * Turns t.cn short links in text into routes to an in-app browser scheme, either as Linkify links
 * on a TextView or as drawable icons in a SpannableString. All three methods match the same
 * pattern, and the link URL goes into the url parameter of BROWSER_SCHEMA; extractLink adds a
 * slash before the query and the click spans do not.
 */
package com.dravivex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.common.Preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusTextHelper {

    public static final String BROWSER_SCHEMA = "biz://browser";

    public static final String PARAM_URL = "url";

    public static void extractLink(TextView text) {
        text.setAutoLinkMask(0);
        // Match t.cn short links and route them to the in-app browser.
        Pattern urlExtractor = Pattern.compile("http://t.cn/+[A-Za-z0-9]{5,10}");

        String urlScheme = String.format("%s/?%s=", BROWSER_SCHEMA, PARAM_URL);

        Linkify.addLinks(text, urlExtractor, urlScheme, null, new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                // Returns the whole match unchanged, so the full short link becomes the url value.
                return match.group(0);
            }
        });
    }

    public static SpannableString url2pic_click(String spanText, final Context con) {
        SpannableString ss = new SpannableString(spanText); //创建一个SPanned对象

        Pattern urlmatch = Pattern.compile("http://t.cn/+[A-Za-z0-9]{5,10}");
        final Matcher matcher = urlmatch.matcher(spanText);
        Resources res = con.getResources();
        boolean isNight = Preferences.isNightModel();
        //找出所有匹配正则表达式的地方
        while (matcher.find()) {
            final String group = matcher.group();
            //把链接变成 小图标 http://t.cn
            if (group.startsWith("http://")) {
                Drawable d = null;
                if (isNight) {
                    d = res.getDrawable(R.drawable.url2pic_night);
                } else {
                    d = res.getDrawable(R.drawable.url2pic);
                }
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ClickableImageSpan imgSpan = new ClickableImageSpan(d, ImageSpan.ALIGN_BASELINE) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(BROWSER_SCHEMA + "?" + PARAM_URL + "=" + group));
                        con.startActivity(intent);
                    }
                };
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                ss.setSpan(imgSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * Same matching and icon choice as url2pic_click, but with a plain ImageSpan, which uses
     * ImageSpan's default bottom alignment and responds to no clicks.
     */
    public static SpannableString url2pic_noclick(String spanText, final Context con) {
        SpannableString ss = new SpannableString(spanText); //创建一个SPanned对象

        Pattern urlmatch = Pattern.compile("http://t.cn/+[A-Za-z0-9]{5,10}");
        final Matcher matcher = urlmatch.matcher(spanText);
        Resources res = con.getResources();
        boolean isNight = Preferences.isNightModel();
        //找出所有匹配正则表达式的地方
        while (matcher.find()) {
            final String group = matcher.group();
            //把链接变成 小图标 http://t.cn
            if (group.startsWith("http://")) {
                Drawable d = null;
                if (isNight) {
                    d = res.getDrawable(R.drawable.url2pic_night);
                } else {
                    d = res.getDrawable(R.drawable.url2pic);
                }
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan imgSpan = new ImageSpan(d);
                ss.setSpan(imgSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}
