/*
 * Sends form-encoded POST requests and returns the answer body as text. postRequest builds the
 * body from the map, serverUrl optionally points the URL at another server, and connection errors
 * turn into an empty string rather than an exception. getInstance creates the single instance on
 * its first call.
 */
package com.veldatix.sdk.inner.utils;

import com.veldatix.sdk.inner.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form posts to the SDK's server. The system property sdk.server, when set (for example
 * "http://127.0.0.1:8080"), takes the place of the scheme, host and port of every URL.
 */
public class HttpUtils {
	private static HttpUtils instance;

	public static HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * Posts the params form-encoded in UTF-8 and returns the answer's body, or "" when the request
	 * fails.
	 */
	public String postRequest(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty one, so a key a mapped to null becomes a=;
				// URLEncoder also turns spaces into +.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) serverUrl(url).openConnection();
			connection.setRequestMethod("POST");
			// Up to 10 s to connect and 15 s to read; past either, the IOException ends in the ""
			// return.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			// Codes of 400 and up carry their body on the error stream, so a server's error text
			// is returned like any other body; a null stream leaves the result empty.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (in != null && (n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			return result.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e("postRequest failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static URL serverUrl(String url) throws IOException {
		URL given = new URL(url);
		String server = System.getProperty("sdk.server");
		if (server == null || server.isEmpty()) {
			return given;
		}
		// getFile keeps path and query, so only scheme, host and port change, and a path given in
		// sdk.server is replaced whenever the given URL has one.
		return new URL(new URL(server), given.getFile());
	}
}
