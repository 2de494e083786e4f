/*
 * Runs a repeating guidance cycle: a beat phase with a heart animation, a beep, short vibrations
 * and a flash pulse on each tick, then a breath phase with a breath animation, a breath sound and
 * a looping vibration, then beats again. Two CountDownTimer subclasses drive the phases. Each
 * one's onFinish posts the other's start on mHandler after DELAY_INTERVAL, so the cycle runs until
 * stopHelp clears those posts and cancels the current timer. Both timers share the activity's
 * animation, players, vibrator and camera fields, so only one phase may run at a time.
 */
package com.dorlezo.savealife.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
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

public class CrmActivity extends Activity {

	private static final int BREATH_TIME = 1000;
	private static final int BREATH_COUNT = 2;
	/**
	 * The beat phase lasts HEARTH_PRESS_TIME * (HEARTH_PRESS_COUNT + 1) = 600 * 31 = 18600 ms and
	 * ticks every 600 ms. The breath phase lasts (BREATH_COUNT + 1) * BREATH_TIME = 3000 ms and
	 * ticks every 1000 ms.
	 */
	private static final int HEARTH_PRESS_COUNT = 30;
	private static final int HEARTH_PRESS_TIME = 600;
	private static final int DELAY_INTERVAL = 500;

	private BreathBeatTimer mBreathBeatTimer;
	private HeartBeatTimer mHeartBeatTimer;
	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayerBreath;
	private MediaPlayer mMediaPlayer;
	private final Handler mHandler = new Handler();
	private ImageView mImageAnim;
	private AnimationDrawable mAnim;
	/**
	 * Computed once per instance; processOnClick and processOffClick pick the flash path by
	 * checking whether it contains the matched vendor name.
	 */
	String manuName = Build.MANUFACTURER.toLowerCase();
	Camera mCamera;
	/**
	 * 0 means the camera preview is stopped and must be restarted before the next flash-on.
	 * processOffClick resets it to 0 because it stops the preview.
	 */
	private int count;
	/**
	 * Each timer's constructor sets this: true for the beat timer, false for the breath timer.
	 * stopHelp reads it to choose which timer to cancel.
	 */
	boolean mBeatTime;

	// Motorola flashlight control through the hidden hardware service
	private class DroidLED {
		private Object svc = null;
		private Method getFlashlightEnabled = null;
		private Method setFlashlightEnabled = null;

		/**
		 * Gets the hardware service binder, wraps it with the stub's asInterface to get a proxy,
		 * and caches that proxy's flashlight getter and setter. Any failure along the way becomes
		 * one generic Exception, so callers learn only that setup failed.
		 */
		@SuppressWarnings("unchecked")
		public DroidLED() throws Exception {
			try {
				Class sm = Class.forName("android.os.ServiceManager");
				Method getService = sm.getMethod("getService", String.class);
				Object hwBinder = getService.invoke(null,"hardware");

				Class hwsstub = Class
						.forName("android.os.IHardwareService$Stub");
				Method asInterface = hwsstub.getMethod("asInterface",
						IBinder.class);
				svc = asInterface.invoke(null, hwBinder);

				Class proxy = svc.getClass();
				getFlashlightEnabled = proxy
						.getMethod("getFlashlightEnabled");
				setFlashlightEnabled = proxy.getMethod(
						"setFlashlightEnabled", boolean.class);
			} catch (Exception e) {
				throw new Exception("LED could not be initialized");
			}
		}

		public boolean isEnabled() {
			try {
				// The boxed result is compared with true, and any invocation failure reads as
				// disabled.
				return (getFlashlightEnabled.invoke(svc).equals(true));
			} catch (Exception e) {
				return false;
			}
		}

		public void enable(boolean tf) {
			try {
				// Invocation failures are swallowed, so the caller gets no sign that the flash did
				// not change.
				setFlashlightEnabled.invoke(svc, tf);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Beat phase. Constructing it already starts the heart animation and the beep, before start()
	 * is called. It also sets mBeatTime so that stopHelp cancels this timer.
	 */
	protected class HeartBeatTimer extends CountDownTimer {
		private long mInterval;
		private boolean mDoBeat = true;

		public HeartBeatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mBeatTime = true;
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mInterval = countDownInterval;
			// The background must be set before getBackground() can be cast to AnimationDrawable
			// and started.
			mImageAnim.setBackgroundResource(R.anim.anim_heart);
			mAnim = (AnimationDrawable) mImageAnim.getBackground();
			mAnim.start();
			mMediaPlayer.start();
		}

		/**
		 * Silences this phase and turns the flash off, then starts the breath phase after
		 * DELAY_INTERVAL. The start is posted on mHandler so that stopHelp can remove it.
		 */
		@Override
		public void onFinish() {
			mAnim.stop();
			mMediaPlayer.stop();
			processOffClick();
			mHandler.postDelayed(new Runnable(){
			    public void run(){  
			    	startBreath((BREATH_COUNT + 1) * BREATH_TIME, BREATH_TIME);
			        }  
			    }, DELAY_INTERVAL);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick vibrates for half the interval (300 ms of 600), lights the flash and
			// replays the beep. Half an interval later the flash goes off, giving one pulse per
			// beat.
			mVibrator.vibrate(mInterval / 2);
			processOnClick();
			mMediaPlayer.start();
			new Handler().postDelayed(new Runnable(){    
			    public void run(){  
			        processOffClick();  
			    }  
			}, mInterval / 2);
			mDoBeat = !mDoBeat;
		}

	}

	/**
	 * Breath phase. Its constructor swaps in the breath animation, clears mBeatTime, and starts a
	 * vibration that repeats until it is cancelled.
	 */
	protected class BreathBeatTimer extends CountDownTimer {
		private long mInterval;
		private boolean mDoBeat = true;

		public BreathBeatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mBeatTime = false;
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mInterval = countDownInterval;
			mImageAnim.setBackgroundResource(R.anim.anim_breath);
			mAnim = (AnimationDrawable) mImageAnim.getBackground();
			mAnim.start();
			// The pattern is: wait 100 ms, vibrate 600 ms, pause 900 ms. Repeat index 0 loops the
			// whole pattern until mVibrator.cancel().
			long[] pattern = { 100, 600, 900 };
			mVibrator.vibrate(pattern, 0);
		}

		@Override
		public void onFinish() {
			mAnim.stop();
			mMediaPlayerBreath.stop();
			processOffClick();
			// Ends the looping vibration before the next phase begins.
			mVibrator.cancel();
			mHandler.postDelayed(new Runnable(){
			    public void run(){  
			    	startHelp(HEARTH_PRESS_TIME	* (HEARTH_PRESS_COUNT+1), HEARTH_PRESS_TIME);
			    	mVibrator.cancel();
			        }  
			    }, DELAY_INTERVAL);
			// A stopped MediaPlayer cannot be started again without being prepared, so both
			// players are recreated before the delayed beat phase uses them.
			initMedia();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			processOnClick();
			// mDoBeat flips on every tick, so the breath sound starts at the tick only on
			// alternate ticks. It is also started again at the half-interval post.
			if (mDoBeat){
				mMediaPlayerBreath.start();
			}
			new Handler().postDelayed(new Runnable(){
			    public void run(){  
			    	mMediaPlayerBreath.start();
			    	processOffClick();
			        }  
			    }, mInterval/2);
			mDoBeat = !mDoBeat;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
	}
	
	@Override
	protected void onStop() {
		// Stops timers, sounds, vibration and the camera whenever the screen leaves view.
		stopHelp();
		super.onStop();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The view must be found before any timer is built, because both timer constructors set
		// its background.
		mImageAnim = (ImageView)findViewById(R.id.image_breth);
		// Stopping first keeps a resume from stacking a second cycle onto a running one. Fresh
		// players follow, and the beat phase starts after DELAY_INTERVAL.
		stopHelp();
		initMedia();
			mHandler.postDelayed(new Runnable(){
			    public void run(){  
			        startHelp(HEARTH_PRESS_TIME	* (HEARTH_PRESS_COUNT+1), HEARTH_PRESS_TIME);
			        }  
			    }, DELAY_INTERVAL);
			
	}
	

	private void startHelp(long millis, long countDownInterval) {
		mHeartBeatTimer = new HeartBeatTimer(millis, countDownInterval);
		mHeartBeatTimer.start();
	}
	
	private void stopHelp(){
		// A null token removes every pending post on mHandler, including a queued phase switch, so
		// the cycle cannot restart after this call.
		mHandler.removeCallbacksAndMessages(null);
		if (mBeatTime){
			mHeartBeatTimer.cancel();
		}else if (mBreathBeatTimer != null) {
			mBreathBeatTimer.cancel();
		}
		if (mMediaPlayer!=null){
			mMediaPlayer.stop();
		}
		if (mMediaPlayerBreath!=null){
			mMediaPlayerBreath.stop();
		}
		if (mCamera != null) {
			Camera.Parameters param = mCamera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.stopPreview();
			// Releasing and nulling the camera makes the next processOnClick reopen it.
			mCamera.release();
			mCamera = null;
		}
		mVibrator.cancel();
		
	}

	public void startBreath(long millis, long countDownInterval) {
		mBreathBeatTimer = new BreathBeatTimer(millis, countDownInterval);
		mBreathBeatTimer.start();
	}

	/**
	 * Turns the flash on. For the matched manufacturer it uses a new DroidLED on each call.
	 * Otherwise it opens the camera once, keeps it in mCamera, and sets torch mode; when torch is
	 * unsupported it sets FLASH_MODE_ON and calls autofocus instead.
	 */
	@SuppressWarnings("deprecation")
	private void processOnClick() {
	    
	    if (manuName.contains("motorola")) {
			try {
				new DroidLED().enable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
	    
	    if(mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    if(mCamera != null) {
	        
	    
	    
	    Camera.Parameters param = mCamera.getParameters();
	    List<String> flashList = param.getSupportedFlashModes();
	    // A null list means the camera reports no flash modes, so nothing is lit.
	    if(flashList == null) {
	        return;
	    }
	    
	    // After processOffClick has stopped the preview (count 0), the preview is restarted with
	    // the flash off before torch mode is applied.
	    if(count == 0) {
	        count = 1;
	        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        mCamera.setParameters(param);
	        mCamera.startPreview();
	    }
	    
	    String flashMode = param.getFlashMode();
	    // Already in torch mode, so the parameters are not set again.
	    if(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
	        return;
	    }
	    
	    if (flashList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
	        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        mCamera.setParameters(param);
	    } else {
	        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	        mCamera.setParameters(param);
	        try{
                // The callback ignores the result; the call is made only for its effect on the
                // camera, and any error is just logged.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                            @Override
                                            public void onAutoFocus(boolean success, Camera camera) {}
                                    });
        }
        catch(Exception e){
        	e.printStackTrace();
        }
	    }
	    
	    }
	    
	    if(mCamera == null) {
	        return;
	    }}
	}

	/**
	 * Turns the flash off, either through DroidLED or by stopping the preview and resetting count.
	 * The camera stays open until stopHelp releases it.
	 */
	private void processOffClick() {
	    if (manuName.contains("motorola")) {
			try {
				new DroidLED().enable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
	    if(mCamera != null) {
	        count = 0;
	        mCamera.stopPreview();
	    	}}
	}
	
	private void initMedia (){
		// Both players go on the music stream and play once per start().
		mMediaPlayer = MediaPlayer.create(this, R.raw.censor_beep_1);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(false);
		mMediaPlayerBreath = MediaPlayer.create(this, R.raw.single_breath);
		mMediaPlayerBreath.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayerBreath.setLooping(false);
	}

}
