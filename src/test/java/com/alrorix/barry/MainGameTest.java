/*
 * Tests MainGame end to end under Robolectric. launch builds and resumes the game, and the helpers
 * send real touch events through its window. tick drives the round by moving the clock one game
 * period and calling Step directly, and close pauses the game so its loop thread ends. Sounds, log
 * lines, started activities and toasts are read back from Robolectric's shadows to check each
 * feature.
 */
package com.alrorix.barry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrorix.nudge.Button;
import com.alrorix.nudge.SingleScore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

// One test per feature, through MainGame as Robolectric launches it. Each test holds the
// game's lock, so that the game loop's own Steps wait and the test counts every Step itself.
@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
	ActivityController<? extends MainGame> controller;
	MainGame game;

	@Before
	public void launch() {
		launch(MainGame.class);
	}

	void launch(Class<? extends MainGame> type) {
		// Every music source reports 1000 ms long and ready with no delay, so MediaPlayer's shadow
		// can load the game's tracks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup runs create through resume, so the view has its size, Start has run and the loop
		// thread is going.
		controller = Robolectric.buildActivity(type).setup();
		game = controller.get();
	}

	@After
	public void close() {
		// pause clears the loop, so this test's game thread stops.
		controller.pause();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent through the decor view, in screen pixels, so it reaches the game view as a real
		// touch would.
		game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(Button button) {
		// A DOWN and an UP at one point, a moment apart, make a touch but no swipe.
		touch(MotionEvent.ACTION_DOWN, button.x + button.getWidth() / 2, button.y + button.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, button.x + button.getWidth() / 2, button.y + button.getHeight() / 2);
	}

	void swipe(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, game.ScreenWidth() / 2f, game.ScreenHeight() / 2f);
		// The UP follows at once, well inside SWIPE_MS, so any move of at least the swipe distance
		// counts.
		touch(MotionEvent.ACTION_UP, game.ScreenWidth() / 2f + dx, game.ScreenHeight() / 2f + dy);
	}

	void startRound() {
		tap(game.btn_Play);
		// Then a still touch at the screen's centre, which is not a swipe.
		swipe(0, 0);
	}

	// one monster tick: the clock passes GAMESPEED, then a Step
	void tick() {
		// One millisecond past GAMESPEED, so the Step always sees a full period gone.
		ShadowLooper.idleMainLooper(game.GAMESPEED + 1, TimeUnit.MILLISECONDS);
		game.Step();
	}

	// three ticks bring the first monster to step 2; it comes from above, and an up swipe kills it
	void killFirst() {
		startRound();
		tick();
		tick();
		tick();
		game.monsters_direction.set(0, game.BACK);
		swipe(0, -200);
	}

	// a round with one kill, lost: two more ticks let the next monster through, and 20 more Steps
	// show the game-over screen
	void loseRound() {
		killFirst();
		tick();
		tick();
		for (int i = 0; i < 20; i++) {
			game.Step();
		}
	}

	boolean played(int... sounds) {
		for (int sound : sounds) {
			if (shadowOf(game.sp).wasResourcePlayed(sound)) {
				return true;
			}
		}
		return false;
	}

	boolean logged(String tag, String text) {
		// True when any line logged under the tag contains the text; the Games, AdView, Tracker
		// and InterstitialAd tags are checked below.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	ShadowActivity.IntentForResult signIn(int result) {
		// The game asks to sign in at launch, so each call takes the next such request and answers
		// it with result.
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(GoogleApiClient.ACTION_SIGN_IN, request.intent.getAction());
		shadowOf(game).receiveResult(request.intent, result, null);
		return request;
	}

	@Test
	public void launchShowsTheMenuThenTheLoopRunsTheRound() throws Exception {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertNotNull(game.music);
		assertTrue(game.sound_click != 0 && game.sound_kick[4] != 0);
		View screen = game.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(frame));
		// the Highscores button shows, as app_id is set
		assertEquals(0xFF6A1B9A, frame.getPixel((int) (game.btn_Highscores.x + game.btn_Highscores.getWidth() / 2), (int) game.btn_Highscores.y + 12));
		synchronized (game) {
			startRound();
			// While the lock is held, the loop thread's Steps wait; once it is released they run
			// on their own.
			ShadowLooper.idleMainLooper(game.GAMESPEED + 1, TimeUnit.MILLISECONDS);
		}
		// the game loop's own Step moves the round on
		for (int i = 0; i < 100 && game.monsters_position.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertFalse(game.monsters_position.isEmpty());
	}

	@Test
	public void roundMovesMonstersAndASwipeKillsTheOneAtStepTwo() {
		synchronized (game) {
			startRound();
			assertTrue(game.music.isPlaying());
			tick();
			// Half a period and a Step add no tick: the positions below are those after three
			// ticks.
			ShadowLooper.idleMainLooper(game.GAMESPEED / 2, TimeUnit.MILLISECONDS);
			game.Step();
			tick();
			tick();
			assertEquals("[2, 1, 0]", game.monsters_position.toString());
			game.monsters_direction.set(0, game.BACK);
			swipe(0, -200);
			assertEquals(1, game.score);
			assertEquals(1, (int) game.monsters_dead_offset.get(0));
			// A kill adds 6 to an empty power-up bar.
			assertEquals(6, game.powerup_timer, 0);
			assertEquals(1, game.attack_screen_overlay);
			assertTrue(played(R.raw.fist1, R.raw.fist2, R.raw.fist3, R.raw.fist4, R.raw.fist5));
			assertFalse(played(R.raw.miss));
			// A down swipe meets no monster: the score stays 1 and the miss sound plays.
			swipe(0, 200);
			assertEquals(1, game.score);
			assertTrue(played(R.raw.miss));
		}
	}

	@Test
	public void fullPowerUpBarKillsEveryMonster() {
		synchronized (game) {
			startRound();
			tick();
			tick();
			tick();
			game.monsters_direction.set(0, game.BACK);
			// 97 plus a kill's 6 passes full, so the kill clears every monster and the bar starts
			// over at POWERUP_INCREMENT.
			game.powerup_timer = 97;
			swipe(0, -200);
			assertEquals(game.POWERUP_INCREMENT, game.powerup_timer, 0);
			assertEquals(4, game.score);
			assertFalse(game.monsters_dead_offset.contains(0));
			assertTrue(played(R.raw.powerup));
		}
	}

	@Test
	public void monsterLeftAliveEndsTheRoundAndTheBestIsKept() {
		synchronized (game) {
			killFirst();
			tick();
			assertFalse(game.game_over);
			tick();
			// The second tick after the kill lets a monster past, which ends the round.
			assertTrue(game.game_over);
			assertTrue(played(R.raw.gameover));
			for (int i = 0; i < 19; i++) {
				game.Step();
			}
			// The GAMEOVER screen comes only on the 20th Step after game over.
			assertEquals(game.GAMEPLAY, game.state);
			game.Step();
			assertEquals(game.GAMEOVER, game.state);
			assertEquals(1, game.best_score);
			SingleScore kept = new SingleScore(game);
			assertEquals(1, kept.load_localscore_simple(game.getString(R.string.leaderboard_id)));
			// Both the best and the kill count are kept on the device.
			assertEquals(1, kept.load_localkillscore_simple(game.getString(R.string.leaderboard_id_kills)));
		}
	}

	@Test
	public void gameOverButtonsShareReplayAndGoHome() throws Exception {
		synchronized (game) {
			loseRound();
			tap(game.btn_Share);
			Intent chooser = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/png", send.getType());
			Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The shared PNG, read back through its Uri, is as wide as the screen.
			assertEquals(game.ScreenWidth(), BitmapFactory.decodeStream(game.getContentResolver().openInputStream(png)).getWidth());
			assertEquals(game.GAMEOVER, game.state);
			tap(game.btn_Replay);
			assertEquals(game.GAMEPLAY, game.state);
			assertEquals(0, game.score);
			assertTrue(game.notstarted);
			loseRound();
			tap(game.btn_Home);
			assertEquals(game.MENU, game.state);
		}
	}

	@Test
	public void muteButtonsSwitchSoundsAndMusic() {
		synchronized (game) {
			tap(game.btn_sound_mute);
			assertTrue(game.sound_muted);
			assertEquals(game.sound_off, game.btn_sound_mute.sprite);
			startRound();
			// With sound muted, Play's click is not played.
			assertFalse(played(R.raw.click));
			tap(game.btn_sound_mute);
			assertEquals(game.sound_on, game.btn_sound_mute.sprite);
			assertTrue(game.music.isPlaying());
			tap(game.btn_music_mute);
			assertFalse(game.music.isPlaying());
			assertEquals(game.music_off, game.btn_music_mute.sprite);
			MediaPlayer stopped = game.music;
			tap(game.btn_music_mute);
			assertTrue(game.music.isPlaying());
			// Unmuting makes a new MediaPlayer; the old one was released, which leaves it in
			// MediaPlayer's End state.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
			assertEquals(game.music_on, game.btn_music_mute.sprite);
		}
	}

	@Test
	public void pauseStopsTheMusicAndResumeBringsItBack() {
		synchronized (game) {
			startRound();
		}
		controller.pause();
		assertFalse(game.music.isPlaying());
		controller.resume();
		assertTrue(game.music.isPlaying());
	}

	@Test
	public void rateOpensTheStoreOrSaysItCannot() {
		synchronized (game) {
			tap(game.btn_Rate);
			Intent market = shadowOf(game).getNextStartedActivity();
			assertEquals("market://details?id=com.alrorix.barry", market.getDataString());
			// From here Robolectric throws ActivityNotFoundException for intents that no activity
			// handles, as with the market link, and the game shows a toast instead.
			shadowOf(game.getApplication()).checkActivities(true);
			tap(game.btn_Rate);
			assertEquals(game.getString(R.string.unable_to_reach_market), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void highscoresSignInFirstThenOpenTheLeaderboards() {
		synchronized (game) {
			// Cancelling the launch sign-in shows the error toast, and Highscores then asks to
			// sign in again before it opens anything.
			signIn(Activity.RESULT_CANCELED);
			assertEquals(game.getString(R.string.google_Play_signed_in_error), ShadowToast.getTextOfLatestToast());
			tap(game.btn_Highscores);
			signIn(Activity.RESULT_OK);
			tap(game.btn_Highscores);
			ShadowActivity.IntentForResult all = shadowOf(game).getNextStartedActivityForResult();
			assertEquals(Games.LeaderboardsImpl.ACTION_SHOW, all.intent.getAction());
			assertEquals(2154, all.requestCode);
			game.leaderboardmanager.OpenLeaderboard("board");
			Intent one = shadowOf(game).getNextStartedActivityForResult().intent;
			assertEquals("board", one.getStringExtra(Games.LeaderboardsImpl.EXTRA_ID));
		}
	}

	@Test
	public void signInOnLaunchSubmitsTheKeptBest() {
		synchronized (game) {
			// A best of 7 kept before sign-in is submitted once sign-in succeeds.
			new SingleScore(game).save_localscore_simple(7, game.getString(R.string.leaderboard_id), true);
			signIn(Activity.RESULT_OK);
			assertEquals(game.getString(R.string.google_Play_signed_in_successfully), ShadowToast.getTextOfLatestToast());
			assertTrue(logged("Games", "submitScore " + game.getString(R.string.leaderboard_id) + " 7"));
		}
	}

	@Test
	public void gameOverSubmitsBestAndKillsWhenSignedIn() {
		synchronized (game) {
			signIn(Activity.RESULT_OK);
			ShadowLog.clear();
			loseRound();
			assertTrue(logged("Games", "submitScore " + game.getString(R.string.leaderboard_id) + " 1"));
			assertTrue(logged("Games", "submitScore " + game.getString(R.string.leaderboard_id_kills) + " 1"));
		}
	}

	@Test
	public void interstitialShowsOnTheThirdGameOver() {
		synchronized (game) {
			loseRound();
			tap(game.btn_Replay);
			loseRound();
			ShadowLooper.idleMainLooper();
			// Nothing is shown after the second game over; idling first runs any work posted to
			// the main thread.
			assertFalse(logged("InterstitialAd", "show"));
			tap(game.btn_Replay);
			loseRound();
			ShadowLooper.idleMainLooper();
			assertTrue(logged("InterstitialAd", "show"));
		}
	}

	@Test
	public void backLeadsToTheMenuThenExits() {
		synchronized (game) {
			startRound();
			// Back during a round returns to the menu and stops the music.
			game.onBackPressed();
			assertEquals(game.MENU, game.state);
			assertFalse(game.music.isPlaying());
			loseRound();
			game.onBackPressed();
			assertEquals(game.MENU, game.state);
			assertFalse(game.isFinishing());
			// From the menu, back finishes the activity.
			game.onBackPressed();
			assertTrue(game.isFinishing());
		}
	}

	@Test
	public void exitButtonExits() {
		synchronized (game) {
			tap(game.btn_Exit);
			assertTrue(game.isFinishing());
		}
	}

	public static class TiltGame extends MainGame {
		/**
		 * Records the last accelerometer reading, synchronized like the game's other hooks.
		 */
		PointF tilt;

		@Override
		public synchronized void onAccelerometer(PointF point) {
			tilt = point;
		}
	}

	@Test
	public void servicesBannerAnalyticsAndAccelerometer() throws Exception {
		// The default game is paused first, so its loop stops before a second game starts.
		controller.pause();
		ShadowLog.clear();
		ActivityController<TiltGame> tilted = Robolectric.buildActivity(TiltGame.class);
		SensorManager sensors = (SensorManager) tilted.get().getSystemService(Context.SENSOR_SERVICE);
		// Added before setup, since the listener is registered only when a default accelerometer
		// exists.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = tilted.setup();
		ViewGroup layout = (ViewGroup) ((ViewGroup) tilted.get().findViewById(android.R.id.content)).getChildAt(0);
		// The layout's second child is the banner, loaded but hidden.
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		assertTrue(logged("AdView", "loadAd " + tilted.get().getString(R.string.BannerAd_unit_id)));
		assertTrue(logged("Tracker", "screenview " + TiltGame.class.getName()));
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		// The event's third value is dropped, so 1, 2, 3 arrives as (1, 2).
		assertEquals(new PointF(1, 2), tilted.get().tilt);
	}
}
