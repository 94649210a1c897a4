/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see weibo4android.Weibo.
 */
package weibo4android.http;

import weibo4android.Weibo;
import weibo4android.WeiboException;

/** The token of a sign-in in progress; the verifier the sign-in page gives turns it into access. */
public class RequestToken extends OAuthToken {
	public RequestToken(String response) {
		super(response);
	}

	/** The sign-in page where the user grants this token and is sent on to the callback. */
	public String getAuthorizationURL() {
		return Weibo.OAUTH_URL + "authorize?oauth_token=" + getToken();
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		return new AccessToken(Weibo.post(Weibo.OAUTH_URL + "access_token", "oauth_token="
				+ getToken() + "&oauth_verifier=" + oauthVerifier));
	}
}
