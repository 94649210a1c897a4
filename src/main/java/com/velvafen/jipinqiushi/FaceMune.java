/*
 * Wires the menu's buttons to the app's screens. onCreate makes this activity the click listener
 * of every id in BUTTONS, and onClick maps each id to an Intent; the sign-in screen is opened for
 * a result under REQUEST_SINA_LOGIN. When that result comes back as RESULT_FIRST_USER,
 * onActivityResult reads the uid and token the sign-in screen left in its preferences and passes
 * them to GetSinaweibo on a new thread.
 */
package com.velvafen.jipinqiushi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velvafen.jipinqiushi.chanping.CPListActivity;
import com.velvafen.jipinqiushi.chanping.DZListActivity;
import com.velvafen.jipinqiushi.localqiushi.LocalQiuShiActivity;
import com.velvafen.jipinqiushi.qiutu.MainListActivity;
import com.velvafen.jipinqiushi.qiutu.hh_apps.APPListActivity;
import com.velvafen.jipinqiushi.sina20.OAuth2Auth;

import tools.GetSinaweibo;

/**
 * The main menu: one button per section, and the Sina Weibo sign-in.
 */
public class FaceMune extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult matches this code so that it handles only the sign-in's answer.
	 */
	private static final int REQUEST_SINA_LOGIN = 1;
	/**
	 * Each id here needs a case in onClick; an id without a case still gets the slide transition
	 * but opens nothing.
	 */
	private static final int[] BUTTONS = { R.id.it0101, R.id.it0102, R.id.it0103,
			R.id.it0104, R.id.it0105, R.id.it0106, R.id.it0201 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_mune);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.it0101:
			startActivity(new Intent(this, MainListActivity.class));
			break;
		case R.id.it0102:
			startActivity(new Intent(this, CPListActivity.class));
			break;
		case R.id.it0103:
			startActivity(new Intent(this, DZListActivity.class));
			break;
		case R.id.it0104:
			// "from" 0 browses a random file of jokes, 1 the saved collection
			startActivity(new Intent(this, LocalQiuShiActivity.class).putExtra("from", 0));
			break;
		case R.id.it0105:
			startActivity(new Intent(this, LocalQiuShiActivity.class).putExtra("from", 1));
			break;
		case R.id.it0106:
			startActivity(new Intent(this, APPListActivity.class));
			break;
		case R.id.it0201:
			startActivityForResult(new Intent(this, OAuth2Auth.class).putExtra(
					OAuth2Auth.EXTRA_TYPE, OAuth2Auth.TYPE_SINA_WEIBO), REQUEST_SINA_LOGIN);
			break;
		}
		// Runs after any click, so the right-to-left slide also applies to the sign-in screen.
		overridePendingTransition(R.anim.default_fromright, R.anim.default_toleft);
	}

	/**
	 * OAuth2Auth answers RESULT_FIRST_USER once it has saved the token; the user's name is then
	 * fetched off the main thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sign-in, or any other request, returns here without reading the preferences.
		if (requestCode != REQUEST_SINA_LOGIN || resultCode != RESULT_FIRST_USER) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(OAuth2Auth.SP_NAME, MODE_PRIVATE);
		// A missing key gives an empty string, which is still passed on to the fetch.
		final String uid = sp.getString("XW_SinaUid", "");
		final String token = sp.getString("XW_SinaToken", "");
		new Thread() {
			public void run() {
				try {
					GetSinaweibo.getUSerdata(FaceMune.this, uid, token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
