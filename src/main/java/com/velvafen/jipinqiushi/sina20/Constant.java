/*
 * String keys for Sina sharing, plus static fields that hold Wi-Fi state and the Sina token,
 * secret and id as process-wide mutable values.
 */
package com.velvafen.jipinqiushi.sina20;

public class Constant {
	
	
	public static final String SHARE_TO_SINA = "shareToSina";
	
	public static final String SINA_VERIFIER="sinaVerifier"; //新浪验证码
	
	public static final String SINA_AUTH_URL="sinaAuthUrl"; //新浪授权url
	
	public static boolean WIFI_CONNECT = false;
	
	public static String SINA_TOKEN = "";
	
	public static String SINA_SECRET = "";
	
	public static String SINA_ID = "";
}
