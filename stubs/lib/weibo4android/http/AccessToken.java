/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see weibo4android.Weibo.
 */
package weibo4android.http;

/** The signed-in user's token pair and id. */
public class AccessToken extends OAuthToken {
	AccessToken(String response) {
		super(response);
	}

	public long getUserId() {
		return Long.parseLong(getParameter("user_id"));
	}
}
