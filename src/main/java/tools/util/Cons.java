/*
 * Shared static constants: integer status codes and a mutable Wi-Fi flag that UrlMatchUtil reads
 * to choose the image host.
 */
package tools.util;

public class Cons {
	/**
	 * Stays false, so the mobile image host is used, until some code sets it true.
	 */
	public static boolean WIFI_CONNECT = false;
	public static final int GETWeibo_SUCCESS =1000;
	public static final int GETInitView_SUCCESS =1001;
	public static final int GETWeiboMore_SUCCESS =1002;
	public static final int GETInitViewMore_SUCCESS =1003;
	public static final int SHOW_SUCCESS =555;
	public static final int SHOW_ERROR =444;
}
