/*
 * Splash screen that shows the loading layout with an ad banner, initializes Configure, and after
 * a 5-second delay opens FaceMune and finishes itself. A toast warns when HttpClients reports no
 * connection, but the switch is scheduled either way. The back key sets isFinish, which both the
 * scheduling step and the delayed task check, so leaving early cancels the switch.
 */
package com.velvafen.jipinqiushi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.velvafen.jipinqiushi.util.Configure;
import com.velvafen.jipinqiushi.util.HttpClients;

import java.util.HashMap;

public class LoadingActivity extends Activity implements AdViewInterface{
	int version_id=0;
	int new_id=0;
	public static int loading_process;
	boolean isLaucher;

	boolean isFinish = false;
	public HashMap<Integer, String[]> map=new HashMap<Integer, String[]>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading);
		Configure.inits(this);
		boolean isConnect = HttpClients.isConnect(this);
		// Both branches schedule the switch; connectivity only decides whether the warning toast
		// appears.
		if (isConnect) {
			intentToMain();
		} else {
			Toast.makeText(this, "网络有点不给力哦", 2200).show();
			intentToMain();
		}
		
		AdViewLayout adViewLayout = (AdViewLayout) findViewById(R.id.adview_layout);
		adViewLayout.setAdViewInterface(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = true;
		// Only the first, non-repeated back press finishes, and it sets isFinish so the delayed
		// switch is skipped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			isFinish = true;
			this.finish();
		} else {
			returnValue = super.dispatchKeyEvent(event);
		}
		return returnValue;
	}
	
	public void intentToMain() {
		if (!isFinish) {
			// Created on the main thread from onCreate, so the runnable runs there after 5000 ms
			// and holds a reference to this activity until then.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// the user may have left with the back key meanwhile
					if (isFinish) {
						return;
					}

					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, FaceMune.class);
					LoadingActivity.this.startActivityForResult(intent, 10);
					overridePendingTransition(R.anim.default_fromright,
							R.anim.default_toleft);
					LoadingActivity.this.finish();
				}

			}, 5000);
		}
	}

	/**
	 * Left empty; the ad view listener interface requires both callbacks.
	 */
	@Override
	public void onClickAd() {
	}

	@Override
	public void onDisplayAd() {
	}
		
}
