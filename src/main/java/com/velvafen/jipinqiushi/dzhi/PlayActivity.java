/*
 * Streams one clip into a SurfaceView with MediaPlayer. Preparation runs asynchronously and starts
 * playback itself, the surface callback attaches the display once the surface exists, and one
 * button toggles between pause and play. The player is created in onCreate and released in
 * onDestroy, so it lives exactly as long as the screen.
 */
package com.velvafen.jipinqiushi.dzhi;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.chanping.CPInfoActivity;

/**
 * Plays the clip at CPInfoActivity.path under the title CPInfoActivity.titlestr, both set by
 * DZListActivity before it starts this screen.
 */
public class PlayActivity extends Activity {
	MediaPlayer player;
	private Button playBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		((TextView) findViewById(R.id.title)).setText(CPInfoActivity.titlestr);
		playBtn = (Button) findViewById(R.id.playBtn);
		player = new MediaPlayer();
		((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(
				new SurfaceHolder.Callback() {
					public void surfaceCreated(SurfaceHolder holder) {
						// The surface is created asynchronously, so the display can only be
						// attached here, not in onCreate.
						player.setDisplay(holder);
					}

					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					}

					public void surfaceDestroyed(SurfaceHolder holder) {
					}
				});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as preparation finishes, so the button label is set to
				// match.
				mp.start();
				playBtn.setText("暂停");
			}
		});
		try {
			player.setDataSource(CPInfoActivity.path);
			// prepareAsync keeps preparation off the main thread; a bad path is only logged.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					playBtn.setText("播放");
				} else {
					player.start();
					playBtn.setText("暂停");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Frees the player's resources; it must not be used after this.
		player.release();
		super.onDestroy();
	}
}
