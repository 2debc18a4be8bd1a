/*
 * Specialises the share editor for an article passed as the article extra. getShare picks the
 * template for the target extra from those ShareUtil.getShareInfo returns for the source extra. It
 * also fills the title, abstract and picture previews of the article layout.
 */
package com.dravivex.biztechnews.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivex.biztechnews.R;
import com.dravivex.biztechnews.WeibaoApplication;
import com.dravivex.biztechnews.entity.Article;
import com.dravivex.biztechnews.entity.Share;

/**
 * 编辑并分享文章 (extras article, source, target): 模板取自 ShareUtil.getShareInfo, 已填入标题和摘要.
 */
public class ShareEditActivity extends ShareWeibaoEditActivity {

	@Override
	protected int getLayout() {
		return R.layout.share_article_edit;
	}

	@Override
	protected Share getShare() {
		// Called from the parent's onCreate after setContentView, so this layout's views already
		// exist here.
		findViewById(R.id.iv_cancel_words).setOnClickListener(this);
		Article article = (Article) getIntent().getSerializableExtra("article");
		String target = getIntent().getStringExtra("target");
		Share s = ShareUtil.getShareInfo(getIntent().getStringExtra("source"), article).get(target);
		// With no configured template for the target, falls back to the title plus the share link;
		// e.g. title "Foo" and link "L" give the body "Foo L".
		if (s == null) {
			s = new Share();
			s.setTarget(target);
			s.setBody(article.getTitle() + " " + article.getShareLink());
			s.setShareLink(article.getShareLink());
		}
		((TextView) findViewById(R.id.tv_share_title)).setText(article.getTitle());
		((TextView) findViewById(R.id.tv_share_abstract)).setText(article.getShareAbstract());
		ImageView iv = (ImageView) findViewById(R.id.iv_share_img);
		// An article without an image URL hides the preview instead of showing an empty image.
		if (TextUtils.isEmpty(article.getImgUrl())) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageBitmap(WeibaoApplication.mImageCacheManager.get(article.getImgUrl(), null));
		}
		return s;
	}
}
