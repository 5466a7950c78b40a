/*
 * Sends form parameters to the server and parses the reply into a JSONObject. GET puts the encoded
 * parameters in the URL, and POST writes them as the request body. Every failure is caught, logged
 * and turned into a null result.
 */
package com.br.vellebex.messenger.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the chat server and reads its JSON answer.
 */
public class JSONParser {

	/**
	 * Returns null when the server can't be reached or answers no JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String query = encode(params);
			// The comparison is case-sensitive, so any method other than exactly "POST" is sent as
			// a GET.
			boolean post = method.equals("POST");
			// With no parameters the URL stays as given, with no trailing "?".
			if (!post && query.length() > 0) {
				url = url + "?" + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// After 15 seconds without a connection or data, the exception path returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(query.getBytes("UTF-8"));
				output.close();
			}
			// On an error status this throws, so such replies also end as null.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			connection.disconnect();
			// A reply that is a JSON array or not JSON at all throws here, which also yields null.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", "falha na requisição: " + e);
		}
		return null;
	}

	/**
	 * Joins name=value pairs with "&", URL-encoding both sides in UTF-8. A null value becomes
	 * empty, so [("a","1"),("b",null)] gives "a=1&b=".
	 */
	private String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair param : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			String value = param.getValue() == null ? "" : param.getValue();
			query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return query.toString();
	}
}
