package com.velvafen.jipinqiushi.util;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

/**
 * Holds the Weibo client and the request token of the OAuth1 sign-in, each created on first use.
 */
public class OAuthConstantBean {
	/** Where the sign-in sends the verifier: LocalQiuShiActivity's intent filter. */
	public static final String CALLBACK_URL = "jipinqiushi://LocalQiuShiActivity";
	private static OAuthConstantBean instance;
	private Weibo weibo;
	private RequestToken requestToken;

	public static synchronized OAuthConstantBean getInstance() {
		if (instance == null) {
			instance = new OAuthConstantBean();
		}
		return instance;
	}

	public synchronized Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public synchronized RequestToken getRequestToken() throws WeiboException {
		if (requestToken == null) {
			requestToken = getWeibo().getOAuthRequestToken(CALLBACK_URL);
		}
		return requestToken;
	}
}
