/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here). It keeps the members the
 * app calls and asks the Weibo API (in runs and tests the stand-in server of stubs/server) for
 * the OAuth1 tokens and for the signed-in user's timeline.
 */
package weibo4android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import weibo4android.http.RequestToken;

public class Weibo {
	public static final String OAUTH_URL = "http://api.weibo.com/oauth/";
	private String token;

	/** The stand-in API signs no request, so only the token is kept. */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	/** Asks for a request token; the sign-in page later sends the user to callbackURL. */
	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(post(OAUTH_URL + "request_token", "oauth_callback="
				+ android.net.Uri.encode(callbackURL)));
	}

	/** The newest statuses of the user whose token is set. */
	public List<Status> getUserTimeline() throws WeiboException {
		List<Status> statuses = new ArrayList<Status>();
		try {
			JSONArray array = new JSONObject(post(
					"http://api.weibo.com/2/statuses/user_timeline.json",
					"access_token=" + token)).getJSONArray("statuses");
			for (int i = 0; i < array.length(); i++) {
				statuses.add(new Status(array.getJSONObject(i)));
			}
		} catch (org.json.JSONException e) {
			throw new WeiboException(e);
		}
		return statuses;
	}

	/** POSTs a form and returns the body; an answer other than 200 throws. */
	public static String post(String url, String form) throws WeiboException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WeiboException(url + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new WeiboException(e);
		}
	}
}
