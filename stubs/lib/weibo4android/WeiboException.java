/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see Weibo.
 */
package weibo4android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
