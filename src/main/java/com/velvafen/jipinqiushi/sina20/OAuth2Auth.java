/*
 * Runs an OAuth2 implicit-grant login in a WebView and stores the resulting token in the "oauth2_"
 * preferences file, which the static helpers then read. onCreate reads the provider type from the
 * intent, builds the WebView and loads that type's authorize URL. Each page start is checked
 * against a per-type redirect pattern, and the first match passes the captured groups to the save
 * path, after which the activity finishes. Tokens are stored with an absolute expiry in
 * milliseconds, so getAccessToken returns one only while that time is in the future. The post
 * helpers send statuses to the Sina Weibo API through QUtil.Http_post.
 */
package com.velvafen.jipinqiushi.sina20;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.velvafen.jipinqiushi.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OAuth2 Auth
 */
public class OAuth2Auth extends Activity {
	/** 数据源选项 */
	public static final String EXTRA_TYPE = "type";
	/** QQ空间 */
	public static final int TYPE_QZONE = 2;
	/** 人人 */
	public static final int TYPE_RENREN = 3;
	/** 新浪微博 */
	public static final int TYPE_SINA_WEIBO = 4;
	/**
	 * All keys live in this one preferences file, so clearing it drops the token, expiry, uid and
	 * the XW_ entries together.
	 */
	public static final String SP_NAME = "oauth2_";
	public static final String SP_KEY_ACCESS_TOKEN = "access_token";
	public static final String SP_KEY_EXPIRE = "expire";
	
	/** 用于获取到期时间，以毫秒为单位 0-尚未获取 */
	public static final long getExpireTime(Context ctx, int type) {
		final SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Returns the stored absolute expiry in epoch milliseconds, or 0 when none is saved; the
		// type argument plays no part in the lookup.
		long expire = sp.getLong(SP_KEY_EXPIRE, 0);
		return expire;
	}
	
	/** 用于检查Token是否有效，未过期返回true，否则返回false */
	private static final boolean checkExpire(long expire) {
		// Positive only while the expiry lies in the future, so the default 0 always counts as
		// expired.
		return expire - new Date().getTime() > 0;
	}
	
	/** 如果Token过期返回null */
	public static final String getAccessToken(Context ctx) {
		final SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		final long expire = sp.getLong(SP_KEY_EXPIRE, 0);
		String at = null;
		if (checkExpire(expire)) {
			at = sp.getString(SP_KEY_ACCESS_TOKEN, null);
		} else {
			// A missing or expired token clears the whole preferences file, not just the token,
			// before null is returned.
			removeAccessToken(ctx);
		}
		
		return at;
	}
	
	/** 从本地移除Token */
	public static final void removeAccessToken(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.clear().commit();
	}

	/**
	 * Provider code from EXTRA_TYPE; it selects the authorize URL, the redirect pattern and the
	 * save path.
	 */
	private int type;
	private Dialog pd;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_oauth);
		// type must be set before onGetAccessToken, because the URL and the pattern are chosen
		// from it; a missing extra gives 0, which matches no case.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		pd = new ProgressDialog(this);
		webView = new WebView(this);
		onInitWebView(webView);
		((FrameLayout)findViewById(R.id.share_oauth_layout)).addView(webView);
		findViewById(R.id.share_oauth_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs last because it uses both pd and webView, which are created above.
		onGetAccessToken();
	}
	
	private void onInitWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog closes once the page is past 30% loaded rather than when loading
				// completes.
				if (newProgress > 30) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		});

		WebViewClient webViewClient = new WebViewClient() {
			
			// 当返回后，避免再次触发
			int index = 0;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The pattern is recompiled on every page start; pages whose URL does not match
				// simply load as usual.
				Pattern pattern = Pattern.compile(onInitCompileUrl());
				Matcher matcher = pattern.matcher(url);
				// index lets only the first matching redirect through, so any later page start
				// with a matching URL is ignored and the token is saved once.
				if (matcher.find() && 0 == index) {
					index++;
					
					// Removes all WebView cookies before saving, so the provider's login session
					// is not kept.
					CookieManager.getInstance().removeAllCookie();
					onGetAccessTokenSuccess(url, matcher);
				}
			}

		};
		webView.setWebViewClient(webViewClient);
	}
	
	/** 获取Access Token */
	private void onGetAccessToken() {
		String url = onInitAuthUrl();
		pd.show();
		webView.loadUrl(url);
	}
	
	/** 保存Access Token成功 */
	private void onGetAccessTokenSuccess(String url, Matcher matcher) {
		// Hides the WebView so the redirect page is not shown while the token is stored.
		webView.setVisibility(View.GONE);
		
		// Any exception from parsing or saving, such as a non-numeric expires_in, ends the
		// activity through onGetAccessTokenError before setResult is reached, so the caller gets
		// the default cancelled result.
		try {
			onGetTokenSuccess(matcher);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			onGetAccessTokenError();
		}
	}
	
	private void onGetAccessTokenError() {
		finish();
	}
	
	/** 保存Access Token */
	private boolean onSaveAccessToken(Editor ed, long expire, String accessToken) {
		// An expires_in of 0 or an empty token wipes the file and returns false instead of saving
		// a token.
		if (0 == expire || accessToken == null || "".equals(accessToken)) {
			ed.clear().commit();
			return false;
		}

		// Stores an absolute time with expires_in taken as seconds: 3600 becomes now + 3,600,000
		// ms. The product is computed as a long because expire is a long.
		ed.putLong(SP_KEY_EXPIRE, new Date().getTime() + 1000 * expire).putString(SP_KEY_ACCESS_TOKEN, accessToken).commit();
		return true;
	}
	
	private String onInitCompileUrl() {
		String url = null;
		switch (type) {

		case TYPE_QZONE:
			url = ".+access_token=(.+)&expires_in=(.+)";
			break;
			
		case TYPE_RENREN:
			url = ".+access_token=(.+)&expires_in=(.+)&scope";
			break;
			
		case TYPE_SINA_WEIBO:
			// For Sina, group 1 is the token, group 2 is expires_in and group 3 is the uid, as
			// onSinaWeiboGetToken reads them.
			url = ".+access_token=(.+)&.+expires_in=(.+)&uid=(.+)";
			break;
			
		
		}
		
		return url;
	}
	
	private String onInitAuthUrl() {
		String url = null;
		switch (type) {

			
			
			
		case TYPE_SINA_WEIBO:
			// response_type=token puts the token in the redirect URL itself, which is why the
			// page-start regex can capture it without a separate exchange.
			url = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=http://abc.com&response_type=token&display=mobile" ;
			break;

		}
		
		return url;
	}
	
	private void onGetTokenSuccess(Matcher matcher)  throws Exception {
		// The editor writes to the same file that getAccessToken and qSinaWeiboUid read.
		Editor ed = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
		switch (type) {

			
			
		case TYPE_SINA_WEIBO:
			onSinaWeiboGetToken(matcher, ed);
			break;
		}
	}
	
	
	/**
	 * Token and uid go under the XW_ keys that FaceMune reads, and through onSinaWeiboSaveToken,
	 * with expires_in from group 2, under the uid, access_token and expire that getAccessToken
	 * reads.
	 */
	private void onSinaWeiboGetToken(Matcher matcher, Editor ed) throws Exception {
		final String accessToken = matcher.group(1);
		
		final String uid = matcher.group(3);
		System.out.println(">>>>>>>>>");
		ed.putString("XW_SinaToken", accessToken).commit();
		ed.putString("XW_SinaUid", uid).commit();
		onSinaWeiboSaveToken(ed, Long.parseLong(matcher.group(2)), accessToken, uid);
		// This result tells the launching activity that authorization succeeded.
		this.setResult(RESULT_FIRST_USER);
	}
	
	/** 保存新浪微博Token */
	private boolean onSinaWeiboSaveToken(Editor ed, long expire, String accessToken, String uid) {
		// Without a uid nothing more is saved and false is returned, while the XW_ entries written
		// just before stay committed.
		if (uid == null || "".equals(uid)) return false;
		ed.putString("uid", uid);
		return onSaveAccessToken(ed, expire, accessToken);
	}
	
	
	
	/** 获取用户在新浪微博上的uid */
	public static final String qSinaWeiboUid(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Returns null until a Sina login has stored a uid, and again after the file is cleared.
		return sp.getString("uid", null);
	}
	
	
	
	/**
	 * 发送新浪微博[纯文本]
	 * @param ctx 上下文
	 * @param text 发送内容
	 * @return 服务器返回的内容
	 * @throws UnAuthException 用户没有授权验证
	 * @throws IOException 网络异常
	 */
	public static String qSinaWeiboPostText(Context ctx, String text) throws UnAuthException, IOException {
		// Reads the token from SendweiboActivity.token rather than from the preferences file, and
		// rejects only null.
		final String accessToken = SendweiboActivity.token;
		if (accessToken == null) throw new UnAuthException();
		String send_url = "https://api.weibo.com/2/statuses/update.json";
		// Sent as a form-encoded body in which only the status is URL-encoded as UTF-8; the token
		// is appended as it is.
		String params = "access_token=" + accessToken + "&status=" + URLEncoder.encode(text, "utf-8");
		return QUtil.Http_post(send_url, "utf-8", params, null);
	}
	
	/**
	 * 发送新浪微博[带图片]
	 * @param ctx 上下文
	 * @param text 发送内容
	 * @param edPic 图片
	 * @return 服务器返回的内容
	 * @throws UnAuthException 用户没有授权验证
	 * @throws IOException 网络异常
	 */
	public static String qSinaWeiboPostPic(Context ctx, String text, String edPic) throws IOException, UnAuthException {
		// Unlike the text post, this reads the preferences token, so a missing or expired one
		// clears the file and raises UnAuthException.
		final String accessToken = getAccessToken(ctx);
		if (accessToken == null) throw new UnAuthException();
		final String send_url = "https://upload.api.weibo.com/2/statuses/upload.json";
		
		// The same boundary literal is passed to Http_post below, and the two must stay identical
		// for the multipart parts to be split correctly.
		String bound = "-----114975832116442893661388290519";
		StringBuffer params = new StringBuffer();
		// Each part starts with CRLF, two dashes and the boundary, followed by its headers, a
		// blank line and the value.
		bound = "\r\n" + "--" + bound + "\r\n";
		params.append(bound);
		params.append("Content-Disposition: form-data; name=\"access_token\"\r\n");
		params.append("\r\n");
		params.append(accessToken);
		
		params.append(bound);
		params.append("Content-Disposition: form-data; name=\"status\"\r\n");
		params.append("\r\n");
		params.append(text);
		
		params.append(bound);
		params.append("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\n");
		params.append("Content-Type: image/x-png" + "\r\n");
		// The body stops after the pic part's headers; the image path edPic and the boundary go to
		// Http_post as separate arguments.
		params.append("\r\n");
		
		return QUtil.Http_post(send_url, "utf-8", params.toString(), "-----114975832116442893661388290519", null, edPic);
	}
	
	/**
	 * Thrown when no usable token is available for a post.
	 */
	public static class UnAuthException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
