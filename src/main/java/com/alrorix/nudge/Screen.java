/*
 * Runs a game inside an Activity. onCreate puts a GameView in a FrameLayout, and the view's first
 * size change calls Start. A thread made in onResume calls Step about FPS times a second and asks
 * for a redraw, which onDraw hands to Draw under the activity's lock. Touches are mapped into
 * frame coordinates for onTouch and checked for swipes. The started flag holds back Step, Draw and
 * touches until Start has run, and the loop field says which thread may keep running, so onPause
 * stops it.
 */
package com.alrorix.nudge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * An Activity that runs a game: once the game view has its size Start() runs, then a game thread
 * calls Step() and has the frame drawn through Draw() while the activity is resumed.
 */
public class Screen extends Activity {
	final int FPS = 30;
	// a swipe is a drag of at least SWIPE_DP that ends within SWIPE_MS
	final int SWIPE_DP = 30;
	final int SWIPE_MS = 500;

	public Screen activity = this;
	public String BANNER_AD_UNIT_ID = "";
	public float cameraY = 0;
	int origin = 0;

	FrameLayout layout;
	GameView view;
	volatile boolean started = false;
	volatile Thread loop;
	AdView banner;
	Tracker tracker;
	float down_x, down_y;
	long down_time;

	// the game view: its size starts the game, its frames are drawn by Draw, its touches go to onTouch
	class GameView extends View {
		GameView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (!started) {
				Start();
				// Set only after Start returns, so the game thread, which checks started, never
				// steps a game that Start has not finished.
				started = true;
			}
		}

		// Draw and the touch hooks hold the screen's lock, as the game's synchronized Step does,
		// so that the game thread never changes the game under them
		@Override
		protected void onDraw(Canvas canvas) {
			synchronized (Screen.this) {
				if (started) {
					canvas.save();
					// the inverse of the touch mapping: the frame's (0,0) goes where frameX, frameY find it
					canvas.translate(-frameX(0), -frameY(0));
					Draw(canvas);
					canvas.restore();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			synchronized (Screen.this) {
				// Returning true on a DOWN keeps the rest of the gesture coming here, including
				// the UP a swipe needs; before Start the touch is refused.
				return started && touched(event);
			}
		}

		boolean touched(MotionEvent event) {
			onTouch(frameX(event.getX()), frameY(event.getY()), event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				down_x = event.getX();
				down_y = event.getY();
				down_time = event.getEventTime();
			} else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - down_time <= SWIPE_MS) {
				float dx = event.getX() - down_x, dy = event.getY() - down_y;
				if (Math.max(Math.abs(dx), Math.abs(dy)) >= dpToPx(SWIPE_DP)) {
					if (Math.abs(dx) > Math.abs(dy)) {
						if (dx > 0) onSwipeRight(); else onSwipeLeft();
					} else {
						if (dy > 0) onSwipeDown(); else onSwipeUp();
					}
				}
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new GameView(this);
		layout = new FrameLayout(this);
		layout.addView(view);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Thread thread = new Thread(() -> {
			long next = System.nanoTime();
			// Each onResume makes a new thread and stores it in loop, so an older thread stops at
			// its next check, as it also does when onPause clears loop.
			while (loop == Thread.currentThread()) {
				if (started) {
					Step();
					view.postInvalidate();
				}
				// next advances by a fixed 33,333,333 ns at 30 FPS, so a late frame shortens the
				// following waits; while behind, the 1 ms floor lets steps come quickly until the
				// schedule is met.
				next += 1000000000L / FPS;
				long wait = (next - System.nanoTime()) / 1000000;
				try {
					Thread.sleep(Math.max(wait, 1));
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "game loop");
		thread.setDaemon(true);
		loop = thread;
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		loop = null;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity only leaves through BackPressed, which by default
		// calls Exit.
		BackPressed();
	}

	// where the frame's (0,0) lies: 1 the top-left corner, 0 the centre
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	float frameX(float x) {
		// With origin 0 and a 1080-wide view, a touch at x 540 maps to 0; any other origin leaves
		// x as it is.
		return origin == 0 ? x - ScreenWidth() / 2f : x;
	}

	float frameY(float y) {
		// cameraY is added in both modes, so raising it shows frame points further down.
		return (origin == 0 ? y - ScreenHeight() / 2f : y) + cameraY;
	}

	public int ScreenWidth() {
		return view.getWidth();
	}

	public int ScreenHeight() {
		return view.getHeight();
	}

	public int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	public void initialiseAccelerometer() {
		SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			manager.registerListener(new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// Only the x and y axes are passed on and z is dropped; with no accelerometer
					// nothing is registered and the hook is never called.
					onAccelerometer(new PointF(event.values[0], event.values[1]));
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	// a banner along the bottom of the screen, loaded once
	public void showBanner(boolean show) {
		if (BANNER_AD_UNIT_ID.length() == 0) {
			return;
		}
		if (banner == null) {
			banner = new AdView(this);
			banner.setAdSize(AdSize.BANNER);
			banner.setAdUnitId(BANNER_AD_UNIT_ID);
			layout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			banner.loadAd(new AdRequest.Builder().build());
		}
		// The first call builds the banner and starts loading it even when show is false, so later
		// calls only switch its visibility; with no unit id nothing happens.
		banner.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void initialiseAnalytics(String trackingId) {
		if (trackingId.length() > 0) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
		}
	}

	public void AnalyticsView() {
		if (tracker != null) {
			tracker.setScreenName(getClass().getName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public void Exit() {
		finish();
	}

	// Hooks that a game overrides
	public void Start() {
	}

	public void Step() {
	}

	public void Draw(Canvas canvas) {
	}

	public void BackPressed() {
		Exit();
	}

	public void onTouch(float TouchX, float TouchY, MotionEvent event) {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}

	public void onAccelerometer(PointF point) {
	}
}
