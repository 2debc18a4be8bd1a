/*
 * Loads a page saved as an XML web archive into a WebView, serving its resources from the archive.
 * readWebArchive parses and keeps the document and must return true before loadToWebView is
 * called. loadToWebView indexes every subresource by its decoded URL and installs a WebViewClient
 * that answers matching requests from that index and forwards page completion to onFinished. It
 * then loads the main resource with its own URL as base, so relative links resolve to archived
 * URLs.
 */
package com.dravivex.offline;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取 WebView.saveWebArchive 保存的 XML 网页存档（字段都是 Base64），主资源载入 WebView，
 * 子资源在请求时从存档返回；页面加载完成时回调 onFinished。
 */
public abstract class WebArchiveReader {

	private Document mDoc;

	public abstract void onFinished(WebView webView);

	public boolean readWebArchive(InputStream is) {
		try {
			mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			// True only when a mainResource element exists; parse errors are printed and give
			// false.
			return mDoc.getElementsByTagName("mainResource").getLength() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void loadToWebView(WebView webView) {
		Element main = (Element) ((Element) mDoc.getElementsByTagName("mainResource").item(0))
				.getElementsByTagName("ArchiveResource").item(0);
		final Map<String, Element> subs = new HashMap<String, Element>();
		NodeList list = mDoc.getElementsByTagName("subresources");
		if (list.getLength() > 0) {
			NodeList res = ((Element) list.item(0)).getElementsByTagName("ArchiveResource");
			for (int i = 0; i < res.getLength(); i++) {
				Element e = (Element) res.item(i);
				// A later resource with the same URL replaces an earlier one.
				subs.put(text(e, "url"), e);
			}
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Element e = subs.get(url);
				// Returning null lets the WebView fetch URLs not found in the archive itself.
				return e == null ? null : new WebResourceResponse(text(e, "mimeType"), encoding(e),
						new ByteArrayInputStream(data(e)));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onFinished(view);
			}
		});
		String enc = encoding(main);
		// The main bytes are decoded with their own textEncoding, falling back to UTF-8, and the
		// same name is passed to the WebView.
		webView.loadDataWithBaseURL(text(main, "url"), new String(data(main), Charset.forName(enc)),
				text(main, "mimeType"), enc, null);
	}

	private static byte[] data(Element e) {
		NodeList n = e.getElementsByTagName("data");
		// A missing data element gives empty content rather than an error; getElementsByTagName
		// also matches nested elements, so the first one in document order is used.
		return n.getLength() == 0 ? new byte[0] : Base64.decode(n.item(0).getTextContent(), Base64.DEFAULT);
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		// Text fields are Base64 too and are decoded with the platform default charset; a missing
		// tag gives "".
		return n.getLength() == 0 ? "" : new String(Base64.decode(n.item(0).getTextContent(), Base64.DEFAULT));
	}

	private static String encoding(Element e) {
		String enc = text(e, "textEncoding");
		return TextUtils.isEmpty(enc) ? "UTF-8" : enc;
	}
}
