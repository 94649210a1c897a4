package com.velvafen.jipinqiushi.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.util.OAuthConstantBean;

/**
 * Shows the sign-in page at extra "url"; the page's callback reaches LocalQiuShiActivity.
 */
public class UserLoginActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userlogin);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(OAuthConstantBean.CALLBACK_URL)) {
					return false;
				}
				// the callback goes to the app (LocalQiuShiActivity's onNewIntent), not the page
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
