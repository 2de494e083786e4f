/*
 * Follows the CPR screen through its phases by advancing the main looper. Compressions show the
 * heart animation with the beep and a 300 ms vibration. Breaths show the breath animation with the
 * breath sound and a repeating vibration pattern, and then compressions return. Wait times are
 * built from COMPRESSIONS, BREATHS and a 500 ms start delay. The helpers read private fields by
 * name through reflection, so renaming mCamera, mMediaPlayer or mMediaPlayerBreath in the activity
 * breaks these tests.
 */
package com.dorlezo.savealife.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.dorlezo.savealife.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrmActivityTest {

	/**
	 * 18600 ms, written as 31 intervals of 600 ms; the breath phase is checked this long after the
	 * first beat.
	 */
	private static final long COMPRESSIONS = 600 * 31;
	/**
	 * 3000 ms, the span after which the breath phase gives way to compressions again.
	 */
	private static final long BREATHS = 3 * 1000;

	private ActivityController<CrmActivity> controller;
	private ShadowVibrator vibrator;

	@Before
	public void setUp() {
		// Both sounds need a MediaInfo, or the shadow player cannot play the breath sound in the
		// second phase.
		for (int sound : new int[] { R.raw.censor_beep_1, R.raw.single_breath }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
					"android.resource://com.dorlezo.savealife/" + sound), new MediaInfo(300, 0));
		}
		vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		// Every test starts with the activity already resumed; tests that leave the screen call
		// pause().stop() themselves, as there is no tearDown.
		controller = Robolectric.buildActivity(CrmActivity.class).setup();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int animation() {
		// Here the animation is the view's background, and the helper fails the test unless it is
		// running.
		AnimationDrawable anim = (AnimationDrawable) controller.get().findViewById(R.id.image_breth).getBackground();
		assertTrue(anim.isRunning());
		// getCreatedFromResId names the animation resource the drawable came from, so the phase
		// reads as R.anim.anim_heart or R.anim.anim_breath.
		return shadowOf(anim).getCreatedFromResId();
	}

	private Object camera() {
		// Null when no phase has opened the camera.
		return ReflectionHelpers.getField(controller.get(), "mCamera");
	}

	private State sound(String player) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(controller.get(), player)).getState();
	}

	@Test
	public void compressionsAndBreathsTakeTurns() {
		idle(500);
		assertEquals(R.anim.anim_heart, animation());
		assertEquals(State.STARTED, sound("mMediaPlayer"));
		assertEquals(300, vibrator.getMilliseconds());

		idle(COMPRESSIONS + 500);
		assertEquals(R.anim.anim_breath, animation());
		assertEquals(State.STARTED, sound("mMediaPlayerBreath"));
		// After a 100 ms wait the pattern vibrates 600 ms and rests 900 ms; repeat index 0 replays
		// it from its first entry.
		assertArrayEquals(new long[] { 100, 600, 900 }, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());

		idle(BREATHS + 500);
		assertEquals(R.anim.anim_heart, animation());
		assertEquals(State.STARTED, sound("mMediaPlayer"));
	}

	@Test
	public void leavingInTheBreathsStopsTheCycle() {
		idle(500 + COMPRESSIONS + 500);
		controller.pause().stop();
		assertFalse(vibrator.isVibrating());
		assertEquals(State.STOPPED, sound("mMediaPlayerBreath"));
		idle(BREATHS + 500);
		// 3500 ms after leaving, the breath animation must still be the last one shown.
		assertEquals("compressions came back after leaving", R.anim.anim_breath, animation());
	}

	@Test
	public void leavingInTheCompressionsStopsTheCycle() {
		idle(500 + 600);
		controller.pause().stop();
		assertEquals(State.STOPPED, sound("mMediaPlayer"));
		idle(COMPRESSIONS + 500);
		assertEquals("breaths came after leaving", R.anim.anim_heart, animation());
	}

	@Test
	public void leavingBeforeTheFirstBeatStopsCleanly() {
		controller.pause().stop();
		assertFalse(vibrator.isVibrating());
		idle(500 + 600);
		assertNull("the delayed start ran after leaving", camera());
	}

	@Test
	public void leavingBetweenThePhasesStopsTheCycle() {
		// 100 ms past the compression span falls between the two phases: before the point where
		// the first test checks the breaths.
		idle(500 + COMPRESSIONS + 100);
		controller.pause().stop();
		idle(500 + 600);
		assertNull("breaths began after leaving", camera());
	}

	@Test
	public void resumingAgainRunsASingleCycle() {
		// setUp has already resumed once, so this is a second resume; only one cycle may survive
		// to the final stop.
		controller.pause().resume();
		idle(500);
		controller.pause().stop();
		idle(1200);
		assertNull("a cycle from the first resume runs on", camera());
	}
}
