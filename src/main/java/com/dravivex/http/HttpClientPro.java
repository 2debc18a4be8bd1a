/*
 * Sends GET and POST requests through HttpURLConnection and wraps the UTF-8 response text in a
 * ResponsePro. get, the form post and the JSON post all funnel into request. request adds the two
 * fixed headers and writes a body only when one is given. It then reads the whole reply before
 * disconnecting. Form values are URL-encoded and joined here, while JSON is sent as given.
 */
package com.dravivex.http;

import com.dravivex.biztechnews.common.Constants;
import com.dravivex.biztechnews.common.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP客户端. Every request carries the keys and std headers; the body is returned for any
 * status, since the server reports errors such as "401" inside the JSON.
 */
public class HttpClientPro {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow reply can take
	 * longer than 20 s in total.
	 */
	private static final int TIMEOUT = 20000;

	public ResponsePro get(String url) throws Exception {
		// A null body means no output stream and no Content-Type header.
		return request("GET", url, null, null);
	}

	public ResponsePro post(String url, List<RequestParameters> params, boolean gzip) throws Exception {
		// Builds name=value pairs joined by '&'; e.g. q="a b" and p=null give "q=a+b&p=". An empty
		// list still sends a POST with an empty body.
		StringBuilder sb = new StringBuilder();
		for (RequestParameters p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return request("POST", url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public ResponsePro post(String url, String json) throws Exception {
		return request("POST", url, json == null ? "" : json, "application/json; charset=UTF-8");
	}

	private ResponsePro request(String method, String url, String body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			conn.setRequestProperty(Constants.PARAM_KEYS, Preferences.getKeys());
			conn.setRequestProperty(Constants.PARAM_STD, Constants.STD);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// The length is counted in encoded bytes, not chars: "中" is one char but three
				// bytes.
				byte[] data = body.getBytes("UTF-8");
				// Fixed-length streaming sets Content-Length and sends without buffering the whole
				// body inside the connection.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Status 400 and above is read from the error stream, so the JSON error text reaches
			// the caller instead of an IOException; that stream can be null, which yields an empty
			// body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				in.close();
			}
			return new ResponsePro(bos.toString("UTF-8"));
		} finally {
			// Runs on every path, including exceptions from writing or reading.
			conn.disconnect();
		}
	}
}
