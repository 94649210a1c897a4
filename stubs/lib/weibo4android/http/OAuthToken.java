/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see weibo4android.Weibo.
 */
package weibo4android.http;

import android.net.Uri;

/** A token pair read from an OAuth1 answer such as oauth_token=..&oauth_token_secret=.. */
abstract class OAuthToken {
	private final Uri response;

	OAuthToken(String response) {
		this.response = Uri.parse("?" + response);
	}

	public String getParameter(String name) {
		return response.getQueryParameter(name);
	}

	public String getToken() {
		return getParameter("oauth_token");
	}

	public String getTokenSecret() {
		return getParameter("oauth_token_secret");
	}
}
