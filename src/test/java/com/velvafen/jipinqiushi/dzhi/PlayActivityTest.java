/*
 * One test of PlayActivity, which takes the clip URL and title from CPInfoActivity's static
 * fields. ShadowMediaPlayer is first given media info for that URL, so setting the data source and
 * preparing succeed without a real file. The test checks the data source, that playback starts,
 * the title, that the play button pauses, and that the player ends released after destroy.
 */
package com.velvafen.jipinqiushi.dzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.chanping.CPInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	static final String HOST = "http://content-host.example/";

	@Test
	public void playActivityPlaysPausesAndReleases() {
		CPInfoActivity.path = HOST + "duanzi/clip.mp4";
		CPInfoActivity.titlestr = "一段视频";
		// MediaInfo takes a duration and a preparation delay: a 3000 ms clip that prepares with no
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CPInfoActivity.path),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
		PlayActivity play = controller.get();
		// Runs the preparation callback posted to the main looper, after which the player is
		// playing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MediaPlayer player = play.player;
		assertEquals(DataSource.toDataSource(CPInfoActivity.path), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("一段视频", ((TextView) play.findViewById(R.id.title)).getText().toString());
		play.findViewById(R.id.playBtn).performClick();
		assertFalse(player.isPlaying());
		controller.pause().stop().destroy();
		// ShadowMediaPlayer reaches State.END only after release(), so destroying the activity
		// released its player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
