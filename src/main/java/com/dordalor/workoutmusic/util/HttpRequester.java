/*
 * Builds the url from the base plus the url-encoded params, opens it with the given HTTP method
 * and reads the whole response body as UTF-8. Params always go in the query string, whatever the
 * method.
 */
package com.dordalor.workoutmusic.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends a request with the params encoded into the query and returns the body. A failed request
 * returns an empty string, which the callers' JSON parsing rejects.
 */
public class HttpRequester {

	public String request(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first param gets '?' and later ones '&'. For example, a=1 and q=x y become
				// ?a=1&q=x+y, since URLEncoder turns a space into +. An empty list adds nothing.
				query.append(query.length() == 0 ? '?' : '&')
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod(method);
			// HttpURLConnection throws here for status 400 and above, so error responses also end
			// in the catch.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HttpRequester", "request failed: " + url, e);
			return "";
		}
	}
}
