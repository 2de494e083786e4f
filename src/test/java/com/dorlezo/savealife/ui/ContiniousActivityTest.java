/*
 * Runs the continuous beat screen on Robolectric's paused main looper and checks each beat's
 * effects: the heart animation, the beep, a 300 ms vibration and the camera flash. It also checks
 * that leaving the screen stops all of them. Time moves only when idle advances the looper, and
 * each state check is read at a set offset from setup, such as 500 ms. setUp registers the beep's
 * length so the shadow player can play it. Each test calls start, which sets the controller that
 * tearDown pauses and stops.
 */
package com.dorlezo.savealife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import com.dorlezo.savealife.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ContiniousActivityTest {

	/** A camera service that refuses every open, as on a phone whose camera is busy. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera {
		@Implementation
		protected static Camera open() {
			// Any test that names this shadow in @Config gets this open, so every Camera.open made
			// by the activity throws.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private ActivityController<ContiniousActivity> controller;
	private ShadowVibrator vibrator;

	@Before
	public void setUp() {
		// The shadow media player needs a MediaInfo for a data source before it can play it; here
		// it is 300 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				"android.resource://com.dorlezo.savealife/" + R.raw.censor_beep_1), new MediaInfo(300, 0));
		vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@After
	public void tearDown() {
		controller.pause().stop();
	}

	private void start() {
		// setup() creates, starts and resumes the activity, so the delayed first beat is already
		// posted when this returns.
		controller = Robolectric.buildActivity(ContiniousActivity.class).setup();
	}

	private static void idle(long millis) {
		// Runs every task falling due within the span, including tasks posted while it runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The parameters that each later Camera.open() hands out: Robolectric keeps one set a camera. */
	private static Camera.Parameters cameraParameters() {
		Camera camera = Camera.open();
		camera.release();
		return camera.getParameters();
	}

	@Test
	public void beatsRunUntilTheScreenIsLeft() {
		start();
		// 500 ms after setup the first beat has run.
		idle(500);
		ImageView heart = (ImageView) controller.get().findViewById(R.id.image_heart);
		AnimationDrawable anim = (AnimationDrawable) heart.getDrawable();
		assertEquals(4, anim.getNumberOfFrames());
		assertTrue(anim.isRunning());
		assertEquals(State.STARTED, shadowOf(ContiniousActivity.mMediaPlayer).getState());
		assertEquals(300, vibrator.getMilliseconds());
		Camera camera = ContiniousActivity.mCamera;
		// Robolectric's camera has no torch: flash ON with autofocus
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// At 800 ms the preview is stopped, and by 1100 ms it is running again.
		idle(300);
		assertFalse(shadowOf(camera).isPreviewing());
		idle(300);
		assertTrue(shadowOf(camera).isPreviewing());

		// Leaving must release the camera and stop the beep; 1200 ms later no posted beat may have
		// set mCamera again.
		controller.pause().stop();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(State.STOPPED, shadowOf(ContiniousActivity.mMediaPlayer).getState());
		idle(1200);
		assertNull("a beat after leaving opens the camera again", ContiniousActivity.mCamera);
	}

	@Test
	public void noBeatOutlivesTheScreen() {
		start();
		controller.pause().stop();
		// 1100 ms covers the delayed start and a further 600 ms, so a start still posted before
		// the pause would have run by now.
		idle(500 + 600);
		assertNull("the delayed start ran after leaving", ContiniousActivity.mCamera);

		// This resumes the activity twice in a row; a timer left from the first resume would
		// outlive the final stop and set mCamera within 1200 ms.
		controller.restart().resume();
		controller.pause().resume();
		idle(500);
		controller.pause().stop();
		idle(1200);
		assertNull("a timer from the first resume beats on", ContiniousActivity.mCamera);
	}

	@Test
	public void torchIsUsedWhereTheCameraHasIt() {
		// Set before start so the camera the activity opens offers a torch; the test expects
		// FLASH_MODE_TORCH with no autofocus request.
		shadowOf(cameraParameters()).setSupportedFlashModes(
				Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		start();
		idle(500);
		Camera camera = ContiniousActivity.mCamera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void beatGoesOnWithoutFlashModes() {
		// Without this key getSupportedFlashModes returns null; the beat must still vibrate and
		// play, with no preview started.
		cameraParameters().remove("flash-mode-values");
		start();
		idle(500);
		assertNull(ContiniousActivity.mCamera.getParameters().getSupportedFlashModes());
		assertFalse(shadowOf(ContiniousActivity.mCamera).isPreviewing());
		assertEquals(300, vibrator.getMilliseconds());
		assertEquals(State.STARTED, shadowOf(ContiniousActivity.mMediaPlayer).getState());
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void beatGoesOnWhenTheCameraFailsToOpen() {
		start();
		// With every open throwing, mCamera stays null past the delayed start and the next 600 ms,
		// while vibration and sound still run.
		idle(500 + 600);
		assertNull(ContiniousActivity.mCamera);
		assertEquals(300, vibrator.getMilliseconds());
		assertEquals(State.STARTED, shadowOf(ContiniousActivity.mMediaPlayer).getState());
	}
}
