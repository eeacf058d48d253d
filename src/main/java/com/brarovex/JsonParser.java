package com.brarovex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches JSON text from a web service.
 */
public class JsonParser {

	/**
	 * GETs the URL and returns its body. On an IOException the text read so far is returned, empty
	 * when nothing was read, so the caller's JSON parsing reports the failure.
	 */
	public String getJsonFromUrl(String url) {
		StringBuilder body = new StringBuilder();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				String _s = in.readLine();
				while (_s != null) {
					body.append(_s);
					_s = in.readLine();
				}
				in.close();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
}
