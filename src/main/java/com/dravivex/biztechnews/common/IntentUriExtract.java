/*
 * Turns an incoming link URI into an activity launch. A static UriMatcher, filled once when the
 * class loads, maps each authority and path shape to a code; extractIntentUri matches the URI,
 * parses the numeric path segment into an extra, and starts the matching activity. The caller's
 * source value is copied into every launch except topic links, and a URI that matches nothing
 * starts nothing.
 */
package com.dravivex.biztechnews.common;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.dravivex.biztechnews.ui.ArticleActivity;
import com.dravivex.biztechnews.ui.AuthorActivity;
import com.dravivex.biztechnews.ui.NewsActivity;
import com.dravivex.biztechnews.ui.SpecialActivity;
import com.dravivex.biztechnews.ui.TopicActivity;

public class IntentUriExtract {
	/**
	 * URI匹配器的注册，常用.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int ARTICLE_ID = 0x1;
	private static final int GROUP_ID = 0x2;
	private static final int AUTHOR_ID = 0x3;
	private static final int TOPIC_ID = 0x4;
	private static final int WEIBAO_ID = 0x5;

	public static final String EXTRA_SOURCE = "source";

	public static final int SOURCE_INSITE = 0;
	public static final int SOURCE_OUTSITE = 1;

	private static final String AUTHPRITY_ARTICLE = "article";
	private static final String AUTHPRITY_AUTHOR = "author";
	private static final String AUTHPRITY_TOPIC = "topic";
	private static final String AUTHPRITY_WEIBAO = "weibao";

	static {
		uriMatcher.addURI(AUTHPRITY_ARTICLE, "#", ARTICLE_ID);
		uriMatcher.addURI(AUTHPRITY_WEIBAO, "#", WEIBAO_ID);
		uriMatcher.addURI(AUTHPRITY_ARTICLE, "g/#", GROUP_ID);
		uriMatcher.addURI(AUTHPRITY_AUTHOR, "#", AUTHOR_ID);
		uriMatcher.addURI(AUTHPRITY_TOPIC, "#/homepage", TOPIC_ID);
	}

	/**
	 * URI匹配.
	 * 
	 * @param context
	 * @param uri
	 * @param source
	 */
	public static void extractIntentUri(final Context context, final Uri uri, final int source) {
		Intent intent = new Intent();
		switch (uriMatcher.match(uri)) {
		case WEIBAO_ID:
			intent.setClass(context, NewsActivity.class);
			intent.setAction(IntentAction.INTENT_NEWS);
			// Here and for topics the digits are parsed as an int, in the other cases as a long; a
			// digit string beyond that range throws NumberFormatException out of this method
			// before anything is started.
			intent.putExtra(Constants.PARAM_NEWS_ID, Integer.parseInt(uri.getPathSegments().get(0)));
			intent.putExtra(EXTRA_SOURCE, source);
			context.startActivity(intent);
			break;
		case ARTICLE_ID:
			intent.setClass(context, ArticleActivity.class);
			intent.setAction(IntentAction.INTENT_ARTICLE);
			intent.putExtra(Constants.PARAM_ARTICLE_ID, Long.parseLong(uri.getPathSegments().get(0)));
			intent.putExtra(EXTRA_SOURCE, source);
			context.startActivity(intent);
			break;

		case GROUP_ID:
			intent.setClass(context, SpecialActivity.class);
			intent.setAction(IntentAction.INTENT_SPECIAL);
			intent.putExtra(Constants.PARAM_ARTICLE_ID, Long.parseLong(uri.getPathSegments().get(1)));
			intent.putExtra(EXTRA_SOURCE, source);
			context.startActivity(intent);
			break;

		case AUTHOR_ID:
			intent.setClass(context, AuthorActivity.class);
			intent.setAction(IntentAction.INTENT_AUTHOR);
			intent.putExtra(Constants.PARAM_AUTHOR_ID, Long.parseLong(uri.getPathSegments().get(0)));
			intent.putExtra(EXTRA_SOURCE, source);
			context.startActivity(intent);
			break;
		case TOPIC_ID:
			intent.setClass(context, TopicActivity.class);
			// Topic links set no action and no source extra; "7/homepage" yields segments ["7",
			// "homepage"], so index 0 holds the id.
			intent.putExtra(Constants.PARAM_TOPIC_ID, Integer.parseInt(uri.getPathSegments().get(0)));
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
