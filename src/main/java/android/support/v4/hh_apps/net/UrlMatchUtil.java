/*
 * Removes one image-host prefix, then prepends one of two hosts chosen by Cons.WIFI_CONNECT.
 */
package android.support.v4.hh_apps.net;

public class UrlMatchUtil {
	public static String matchUrl(String url) {
		url = url.replace("http://img-m.poco.cn/", "");
		return (Cons.WIFI_CONNECT == true) ? "http://img-wifi.poco.cn/" + url : "http://img-m.poco.cn/" + url;
	}
}
