/*
 * Two message-code constants and a mutable global Wi-Fi flag that UrlMatchUtil reads.
 */
package android.support.v4.hh_apps.net;

public class Cons {
	public final static int SHOW_ERROR = 444;
	public final static int SHOW_SUCCESS = 555;
	public static boolean WIFI_CONNECT = false;


}
