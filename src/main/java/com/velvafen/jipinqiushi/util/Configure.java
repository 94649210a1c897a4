package com.velvafen.jipinqiushi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvafen.jipinqiushi.R;

/**
 * Process-wide state: the signed-in Weibo user, the database flag and the backgrounds.
 */
public class Configure {
	/** True while a JokeDataBase is open; only one may be open at a time. */
	public static boolean isDatabaseOprating = false;
	/** The Sina Weibo screen name fetched after the OAuth2 sign-in. */
	public static String N_USER_NAME = "";
	/** Backgrounds indexed by prefs "mysetup"/"bg_id". */
	public static int[] images = { R.drawable.bg };

	/** The OAuth1 Weibo user, as LocalQiuShiActivity saves it in prefs "sp_users". */
	public static long USER_ID;
	public static String USER_NAME, TOKEN, TOKEN_SECRET;

	/** Restores the Weibo user saved in prefs "sp_users". */
	public static void inits(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_users", Context.MODE_PRIVATE);
		setUserWeibo(sp.getLong("UserId", 0), sp.getString("UserName", null),
				sp.getString("Token", null), sp.getString("TokenSecret", null));
	}

	public static void setUserWeibo(long userId, String userName, String token,
			String tokenSecret) {
		USER_ID = userId;
		USER_NAME = userName;
		TOKEN = token;
		TOKEN_SECRET = tokenSecret;
	}
}
