/*
 * Runs a ten-minute rhythm cue. Each tick of a countdown timer vibrates, replays a beep and lights
 * the camera flash, and a delayed runnable turns the light off half an interval later. onResume
 * creates the beep player and starts the timer after 500 ms. onStop drops pending startup
 * callbacks and calls stopHelp, which cancels the timer, stops audio and releases the camera. The
 * timer, player and camera are static so that static stopHelp can reach them. On Motorola devices
 * the light goes through a reflected system service instead of the camera.
 */
package com.dorlezo.savealife.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.ImageView;

import com.dorlezo.savealife.R;

import java.lang.reflect.Method;
import java.util.List;

public class ContiniousActivity extends Activity {

	private final int HEARTH_PRESS_COUNT = 100;
	/**
	 * Tick length in ms; each tick keeps the light and vibration on for its first 300 ms.
	 */
	private final int HEARTH_PRESS_TIME = 600;

	ImageView mImageAnim;
	AnimationDrawable mAnim;

	/**
	 * 0 means the preview must be restarted before the next flash. processOnClick sets it to 1,
	 * and processOffClick resets it after stopping the preview.
	 */
	int count;

	static HeartBeatTimer mHeartBeatTimer;

	static MediaPlayer mMediaPlayer;

	static Camera mCamera;
	private final Handler mHandler = new Handler();
	/**
	 * Lower-cased once, so the "motorola" checks match any capitalisation of the manufacturer.
	 */
	String manuName = Build.MANUFACTURER.toLowerCase();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continious);
	}

	@Override
	protected void onStop() {
		// Also drops the delayed startHelp if the activity stops within 500 ms of resuming.
		mHandler.removeCallbacksAndMessages(null);
		stopHelp();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mImageAnim = (ImageView) findViewById(R.id.image_heart);
		// A new player is created on every resume and replaces the previous static reference.
		mMediaPlayer = MediaPlayer.create(this, R.raw.censor_beep_1);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startHelp();
			}
		}, 500);
	}

	private void startHelp() {
		// Cancelling the earlier timer keeps two timers from ticking at once after repeated
		// resumes.
		if (mHeartBeatTimer != null) {
			mHeartBeatTimer.cancel();
		}
		// 600 * 1000 ms is ten minutes; at 600 ms per tick that is about 1000 ticks before
		// onFinish.
		mHeartBeatTimer = new HeartBeatTimer(600 * 1000, HEARTH_PRESS_TIME);
		mHeartBeatTimer.start();
	}

	public static void stopHelp() {
		if (mHeartBeatTimer != null) {
			mHeartBeatTimer.cancel();
		}
		mMediaPlayer.stop();
		// the camera is never opened on the motorola path or when opening failed
		if (mCamera != null) {
			mCamera.getParameters().setFlashMode(Parameters.FLASH_MODE_OFF);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * One frame cycle lasts 120 + 120 + 120 + 240 = 600 ms, the same as the tick length, and it
	 * loops.
	 */
	private void startAnimation() {
		mAnim = new AnimationDrawable();
		mAnim.addFrame(getResources().getDrawable(R.drawable.img_heart_2), 120);
		mAnim.addFrame(getResources().getDrawable(R.drawable.img_heart_1), 120);
		mAnim.addFrame(getResources().getDrawable(R.drawable.img_heart_2), 120);
		mAnim.addFrame(getResources().getDrawable(R.drawable.img_heart_3), 120 * 2);
		mAnim.setOneShot(false);

		// sets the animation as the image of the imageview so it can be
		// viewed
		mImageAnim.setImageDrawable(mAnim);

		// begins the animation once the view has been laid out
		mImageAnim.post(new Starter());
	}

	class Starter implements Runnable {
		public void run() {
			mAnim.start(); // starts the animation
		}
	}

	private void processOnClick() {
		if (manuName.contains("motorola")) {
			try {
				(new DroidLED()).enable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The camera is opened lazily and kept across ticks. If opening fails, mCamera stays
			// null and the tick returns without lighting anything.
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mCamera == null)
				return;

			Parameters params = mCamera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();

			// A null list means the camera offers no flash modes, so nothing is lit.
			if (flashModes == null) {
				return;
			} else {
				// On the first tick after an off, the preview is started again, because
				// processOffClick stopped it.
				if (count == 0) {
					count = 1;
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(params);
					mCamera.startPreview();
				}

				String flashMode = params.getFlashMode();

				// The parameters are skipped when the cached params already report torch mode.
				if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {

					if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
					} else {
						// Without torch support, it falls back to FLASH_MODE_ON and requests
						// autofocus with a no-op callback; autofocus errors are only logged.
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						mCamera.setParameters(params);

						try {
							mCamera.autoFocus(new AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void processOffClick() {
		if (manuName.contains("motorola")) {
			try {
				(new DroidLED()).enable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Stopping the preview turns the light off until the next processOnClick restarts it.
			if (mCamera != null) {
				count = 0;
				mCamera.stopPreview();
			}
		}
	}

	// controls the flashlight through the hidden hardware service via reflection
	private class DroidLED {
		private Object svc = null;

		private Method getFlashlightEnabled = null, setFlashlightEnabled = null;

		/**
		 * Gets the binder for the "hardware" service, turns it into its interface proxy and
		 * resolves the flashlight getter and setter on it. Any failure becomes one generic
		 * Exception, which the click handlers catch and log.
		 */
		public DroidLED() throws Exception {
			try {
				Class<?> sm = Class.forName("android.os.ServiceManager");
				Object hwBinder = sm.getMethod("getService", String.class).invoke(null, "hardware");
				Class<?> hwsstub = Class.forName("android.os.IHardwareService$Stub");
				Method asInterface = hwsstub.getMethod("asInterface", IBinder.class);
				svc = asInterface.invoke(null, hwBinder);
				Class proxy = svc.getClass();
				getFlashlightEnabled = proxy.getMethod("getFlashlightEnabled");
				setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", boolean.class);
			} catch (Exception e) {
				throw new Exception("LED could not be initialized");
			}
		}

		public boolean isEnabled() {
			boolean tf = false;
			try {
				// Returns false if the reflected call throws.
				tf = getFlashlightEnabled.invoke(svc).equals(true);
			} catch (Exception e) {
			}
			return tf;
		}

		public void enable(boolean tf) {
			try {
				setFlashlightEnabled.invoke(svc, tf);
			} catch (Exception e) {
			}
		}
	}

	protected class HeartBeatTimer extends CountDownTimer {
		private long mInterval;
		private boolean mDoBeat = true;
		/**
		 * Fetched once, when the timer is built, from the enclosing activity.
		 */
		private Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		/**
		 * Building the timer already starts the heart animation and the first beep, before start()
		 * is called.
		 */
		public HeartBeatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mInterval = countDownInterval;
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(false);
			startAnimation();
			mMediaPlayer.start();
		}

		@Override
		public void onFinish() {
			// Only turns the light off at the end; audio and the camera are released by stopHelp.
			processOffClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Vibrates and lights for half the interval (300 ms). The runnable below turns the
			// light off after the same delay, giving an on/off split per tick.
			mVibrator.vibrate(mInterval / 2);
			processOnClick();
			mMediaPlayer.start();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					processOffClick();
				}
			}, mInterval / 2);
			mDoBeat = !mDoBeat;
		}
	}
}
