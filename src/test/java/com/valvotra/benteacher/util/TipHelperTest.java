/*
 * Checks TipHelper's static Vibrate and playvoid once a TipHelper has been built with the
 * application context. ShadowMediaPlayer is first told about ring26 so that a player can load it.
 * The test then reads the vibration length from the shadow Vibrator, and checks that
 * TipHelper.mediaPlayer holds ring26 and plays once prepared.
 */
package com.valvotra.benteacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import com.valvotra.benteacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TipHelperTest {

	@Test
	public void vibratesAndPlaysRing26() {
		Context context = RuntimeEnvironment.getApplication();
		// The raw resource is addressed by an android.resource URI, which must equal the data
		// source TipHelper sets.
		DataSource ring26 = DataSource.toDataSource(context,
				Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring26));
		// Registers ring26 with a 300 ms duration and no preparation delay. Without media info the
		// shadow player cannot load it.
		ShadowMediaPlayer.addMediaInfo(ring26, new ShadowMediaPlayer.MediaInfo(300, 0));
		// The instance is discarded, and only the static calls after it are checked.
		new TipHelper(context);
		TipHelper.Vibrate(500);
		assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Argument 1 has to select ring26, as the data source check that follows shows.
		TipHelper.playvoid(1);
		ShadowMediaPlayer player = shadowOf(TipHelper.mediaPlayer);
		assertEquals(ring26, player.getDataSource());
		// a device reports "prepared" through the looper after prepare() returns, once TipHelper
		// listens; Robolectric's prepare() reports it at once, so it is reported again here
		player.invokePreparedListener();
		assertTrue(TipHelper.mediaPlayer.isPlaying());
	}
}
