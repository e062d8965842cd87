/*
 * Each test checks one piece through a bare Screen subclass, Swipes, which turns every swipe hook
 * into a letter: swipe letters, frame picks after Robolectric's clock moves, touch bounds after a
 * change of origin and camera, and which scores are kept.
 */
package com.alrorix.nudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The rules that the game rests on: swipes, sprite frames, button touches and kept scores.
@RunWith(RobolectricTestRunner.class)
public class NudgeTest {
	public static class Swipes extends Screen {
		String swipes = "";

		@Override
		public void onSwipeLeft() {
			swipes += "L";
		}

		@Override
		public void onSwipeRight() {
			swipes += "R";
		}

		@Override
		public void onSwipeUp() {
			swipes += "U";
		}

		@Override
		public void onSwipeDown() {
			swipes += "D";
		}
	}

	void touch(Screen screen, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent straight to the game view, skipping the window.
		screen.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void swipesReachTheirHookAndATapNone() {
		Swipes screen = Robolectric.setupActivity(Swipes.class);
		// The first four each move 200 px in their main direction; 5, 5 is under dpToPx(30) at any
		// density of 1 or more, so it is a tap.
		float[][] moves = {{-200, 10}, {200, -10}, {10, -200}, {-10, 200}, {5, 5}};
		for (float[] move : moves) {
			touch(screen, MotionEvent.ACTION_DOWN, 500, 900);
			// Moves midway don't count; only the DOWN and UP points are compared.
			touch(screen, MotionEvent.ACTION_MOVE, 500 + move[0] / 2, 900 + move[1] / 2);
			touch(screen, MotionEvent.ACTION_UP, 500 + move[0], 900 + move[1]);
		}
		assertEquals("LRUD", screen.swipes);
	}

	@Test
	public void playOnceRestsOnItsFrameAndPauseOnStays() {
		Bitmap sheet = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Sprite sprite = new Sprite(sheet, 20, 1, 4, 400);
		// The sheet's frames are 10 x 20, so at width 20 each is 40 high.
		assertEquals(40, sprite.getHeight(), 0);
		sprite.PlayOnce(2);
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		// 350 ms into 400 ms over 4 frames gives i = 3, still playing.
		assertEquals(3, sprite.current());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// At 450 ms i = 4 is past the last frame, so the rest frame 2 shows.
		assertEquals(2, sprite.current());
		sprite.PauseOn(1);
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		// PauseOn shows its frame whatever the time.
		assertEquals(1, sprite.current());
	}

	@Test
	public void buttonIsTouchedInsideOnly() {
		Screen screen = Robolectric.setupActivity(Swipes.class);
		Button button = new Button(new Sprite(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 100), 300, 400, screen, true);
		// The 10 px bitmap scaled to 100 and centred at 300, 400 spans x 250 to 350 and y 350 to
		// 450.
		assertEquals(250, button.x, 0);
		screen.setOrigin(1);
		screen.cameraY = 50;
		// With a top-left origin and cameraY 50, screen y 300 is frame y 350, the top edge, which
		// counts; x 350 and screen y 400 (frame 450) lie on the far edges, which don't.
		assertTrue(button.isTouched(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 300, 0)));
		assertFalse(button.isTouched(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 350, 300, 0)));
		assertFalse(button.isTouched(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 400, 0)));
	}

	@Test
	public void bestIsKeptOnlyWhenBeaten() {
		SingleScore scores = new SingleScore(Robolectric.setupActivity(Swipes.class));
		scores.save_localscore_simple(5, "high", true);
		scores.save_localscore_simple(3, "high", true);
		scores.save_localscore_simple(9, "low", false);
		scores.save_localscore_simple(4, "low", false);
		scores.save_localscore_simple(6, "low", false);
		assertEquals(5, scores.load_localscore_simple("high"));
		// 3 does not beat 5 when larger is better; when smaller is better, 4 beats 9 and 6 does
		// not beat 4.
		assertEquals(4, scores.load_localscore_simple("low"));
		assertEquals(0, scores.load_localscore_simple("none"));
	}

	@Test
	public void killTotalAddsUpAndEachLeaderboardKeepsItsBest() {
		Screen screen = Robolectric.setupActivity(Swipes.class);
		LeaderboardManager manager = new LeaderboardManager(screen, "");
		manager.updateScore(3, true, "best");
		manager.updateKillScore(3, true, "kills");
		manager.updateScore(2, true, "best");
		manager.updateKillScore(2, true, "kills");
		manager.updateScore(4, true, "best");
		manager.updateKillScore(4, true, "kills");
		manager.updateScore(2, true, "other");
		manager.updateScore(7, false, "time");
		manager.updateScore(6, false, "time");
		// Kill scores add up, 3 + 2 + 4 = 9, while the best of the same three stays 4; with
		// smaller better, 6 beats 7.
		assertEquals(9, new SingleScore(screen).load_localkillscore_simple("kills"));
		assertEquals(4, manager.getTopScore("best"));
		assertEquals(2, manager.getTopScore("other"));
		assertEquals(6, manager.getTopScore("time"));
	}
}
