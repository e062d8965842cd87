/*
 * Runs a portrait reflex game in which monsters approach a central ninja from four sides on a
 * fixed tick, and the player swipes toward the one in striking range before it lands. The activity
 * moves between three screens held in state: menu, gameplay and game over. onTouch and BackPressed
 * switch between them, Step advances the round, and Draw paints whichever screen is current, layer
 * by layer. Monster data lives in three parallel integer lists that are always appended, changed
 * and removed at the same index. Start builds every paint, sprite and button that Step, Draw and
 * onTouch use, while onCreate loads the sounds and the first music player that later methods
 * replay, stop and release.
 */
package com.alrorix.barry;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alrorix.nudge.Button;
import com.alrorix.nudge.LeaderboardManager;
import com.alrorix.nudge.Screen;
import com.alrorix.nudge.Share;
import com.alrorix.nudge.Sprite;

import java.util.ArrayList;

public class MainGame extends Screen{
	// AD
	AdRequest adRequest;
	/**
	 * The interstitial and adRequest are built only when the interstitial unit ID string is
	 * non-empty, so each later use repeats that length check; otherwise both stay null.
	 */
	private InterstitialAd interstitial;
	
	// Leaderboard
	LeaderboardManager leaderboardmanager;
	
	// Music
	MediaPlayer music;
    /**
     * Filled by GameOver from the leaderboard's top score and shown only on the game-over screen
     * beside the best label.
     */
    int best_score;
    int score;
    
	// Game Settings
	final int gameover_delay = 20;
	/**
	 * Points per kill. killAllMonsters adds it once per list entry, so a power-up with five
	 * entries on the board adds five points.
	 */
	final int score_increment = 1;
    /**
     * Meter gain per kill, and also the value the meter restarts from in StartGame and after a
     * power-up fires. Starting at 3 with +3 per kill, the 32nd kill gives 99 and the 33rd gives
     * 102, which triggers killAllMonsters.
     */
    final int POWERUP_INCREMENT = 3;
	final int button_height = 230;
    /**
     * Milliseconds between monster ticks, compared against differences of
     * SystemClock.elapsedRealtime in Step. A monster spawned at position 0 reaches striking
     * position 2 two ticks later, and the player then has one more tick, about 600 ms, to hit it.
     */
    final int GAMESPEED = 600;
    
    // Directions
    final int FRONT = 0;
    /**
     * These codes serve both as the side a monster comes from and as the ninja's attack direction.
     * Step draws a monster direction with (int)(Math.random()*4), which yields 0 to 3 and so
     * covers exactly these four values. A kill needs the opposite pair: FRONT with BACK, LEFT with
     * RIGHT.
     */
    final int BACK = 1;
    final int LEFT = 2;
    final int RIGHT = 3;

    // Gamestate
    final int MENU = 0;
    /**
     * Step advances the round only in GAMEPLAY, and share briefly swaps in another of these values
     * to render that screen into a bitmap.
     */
    final int GAMEPLAY = 1;
    final int GAMEOVER = 2;
    /**
     * Starts at MENU. StartGame sets GAMEPLAY, GameOver sets GAMEOVER, and the home button or back
     * key return to MENU.
     */
    int state = MENU;
    
    // Font & Color's
	Paint Title_Paint = new Paint();
	Paint Title2_Paint = new Paint();
    Paint Score_Paint = new Paint();
    Paint Score_gameover_Paint = new Paint();
	Paint SubTitle_Paint = new Paint();
    Paint Instruction_Paint = new Paint();
    Paint Blue_shader = new Paint();
    Paint Green_shader = new Paint();
    Paint Yellow_shader = new Paint();
    Paint Red_shader = new Paint();
    Paint transparent_black_shader = new Paint();

    // Monster assets
	Sprite monster_back;
    Sprite monster_front;
    Sprite monster_right;
    Sprite monster_left;
    
    // Ninja assets
	Sprite ninja_back;
	Sprite ninja_front;
	Sprite ninja_right;
	Sprite ninja_left;
    
    // BackgroundTiles
    boolean notstarted = true;
    boolean firstTimerUpdateRemoved = false;
	Sprite sea;
    Sprite island;
    Sprite cloud1;
    Sprite cloud2;
	Sprite floor_bottom;
    Sprite floor_top;
	Sprite floor_horizontal;
    
    // Sound assets
	SoundPool sp;
	/**
	 * Five punch sample IDs; killMonster picks one at random for each kill.
	 */
	int sound_kick[] = new int[5];
	int sound_gameover;
	int sound_miss;
	int sound_powerup;
	int sound_click;
    /**
     * Checked before every SoundPool play call; music has its own flag and is not affected.
     */
    boolean sound_muted = false;
    boolean music_muted = false;
    /**
     * Set by onPause only when it silences music that was not muted. onResume can then restore an
     * automatic pause without overriding a mute the player chose.
     */
    boolean musicpaused = false;
	
	// Buttons
	Sprite sound_on;
	Sprite sound_off;
	Sprite music_on;
	Sprite music_off;
	Button btn_Play;
    Button btn_Highscores;
	Button btn_Replay;
    Button btn_Home;
    Button btn_Share;
    Button btn_Rate;
    Button btn_music_mute;
    Button btn_sound_mute;
	Button btn_Exit;

    // PowerUpBar
    int bar_width;
    int bar_height;
    int bar_y;
    
    // Ninja state
    int ninja_direction = BACK;
    
    // Attack Flash
    int attack_screen_overlay = 0;
    
    // List of monsters
    ArrayList<Integer> monsters_direction = new ArrayList<Integer>();
    /**
     * Each monster is one index across the three lists. Direction holds 0 to 3. Position counts
     * ticks since spawn, with 2 as striking distance. Dead offset is 0 while alive; a kill sets it
     * to 1, and it then grows each Step until the entry is removed.
     */
    ArrayList<Integer> monsters_position = new ArrayList<Integer>();
    ArrayList<Integer> monsters_dead_offset = new ArrayList<Integer>();
    
    /**
     * Power-up meter on a 0 to 100 scale, drawn as the red fill of the bar. It is a float, so
     * powerup_timer / 100 in Draw gives a fraction instead of integer zero.
     */
    float powerup_timer = 0;

    // Timer
    private long now = SystemClock.elapsedRealtime();
    /**
     * Time of the last monster tick. It starts at 0 and StartGame never resets it, so the first
     * live Step of a round ticks at once whenever more than GAMESPEED ms have passed since the
     * previous tick.
     */
    private long lastmove;
    
    // Game over counter
    int gameover_counter = 0;
    /**
     * Set in Step when a live monster sits at position 2 on a tick. It freezes the round, hides
     * the ninja and blocks swipes, while gameover_counter counts the Steps before GameOver
     * switches screens.
     */
    boolean game_over = false;
    // AD management
    int ad_counter = 0;
    
    @Override
      public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Orientation
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	// Accelerometer
        initialiseAccelerometer();

     // AdMob ADs
        if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0){
    	// Built only when the unit ID is non-empty. The request registers the emulator as a test
    	// device through AdRequest.DEVICE_ID_EMULATOR.
    	interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.InterstitialAd_unit_id));
		  adRequest = new AdRequest.Builder()
             .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
             .build();
        }
        BANNER_AD_UNIT_ID = getResources().getString(R.string.BannerAd_unit_id);
        
        this.showBanner(false);

		initialiseAnalytics(getResources().getString(R.string.trackingId));
		AnalyticsView();
		
    	// Initialise leaderboard
    	leaderboardmanager = new LeaderboardManager(this, getResources().getString(R.string.app_id));
    	// Signs in to the leaderboard service, passing the error and success message strings and
    	// the leaderboard ID. GameOver and the high-score button both rely on this manager.
    	leaderboardmanager.LogIn(getResources().getString(R.string.google_Play_signed_in_error), getResources().getString(R.string.google_Play_signed_in_successfully), new String[] {getResources().getString(R.string.leaderboard_id)});
    	
        // Sound
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A pool of up to five simultaneous streams on the music stream, which the line above ties
        // to the volume keys. load returns the IDs kept in the sound fields, and each later play
        // call checks that its ID is non-zero.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    	sound_miss = sp.load(activity, R.raw.miss, 1);
    	sound_click = sp.load(activity, R.raw.click, 1);
    	sound_gameover = sp.load(activity, R.raw.gameover, 1);
    	sound_powerup = sp.load(activity, R.raw.powerup, 1);
    	sound_kick[0] = sp.load(activity, R.raw.fist1, 1);
    	sound_kick[1] = sp.load(activity, R.raw.fist2, 1);
    	sound_kick[2] = sp.load(activity, R.raw.fist3, 1);
    	sound_kick[3] = sp.load(activity, R.raw.fist4, 1);
    	sound_kick[4] = sp.load(activity, R.raw.fist5, 1);
    	 // This player is created but not started. PlayMusic releases it and builds a fresh one
    	 // whenever a round begins.
    	 music = MediaPlayer.create(activity, R.raw.music);
    	
    }

	/**
	 * Hops to the UI thread, starts a load when no ad is loaded yet, and sets a listener that
	 * shows the ad once loading finishes. Step calls it every ad_shows_every_X_gameovers game
	 * overs.
	 */
	public void openAd() {
		if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0){
             runOnUiThread(new Runnable() {
                 @Override
 
                 public void run() {
                     // interstitial is non-null here only because the enclosing check matches the
                     // one that built it in onCreate.
                     if (!interstitial.isLoaded()) {
                         interstitial.loadAd(adRequest);
                     }
 
                     // The ad appears from onAdLoaded, so showing it waits for the load request
                     // above to complete.
                     interstitial.setAdListener(new AdListener() {
                         @Override
                         public void onAdLoaded() {
                             interstitial.show();
                         }
                     });
                 }
             });		
		}
	}
	
	@Override
	public void Start(){
		super.Start();

        final Typeface SigmarOne = Typeface.createFromAsset(getAssets(), "SigmarOne.otf");

        Title_Paint.setTextSize(getResources().getDimension(R.dimen.title));
		Title_Paint.setAntiAlias(true);
		Title_Paint.setColor(getResources().getColor(R.color.red));
		Title_Paint.setTypeface(SigmarOne);

        Title2_Paint.setTextSize(getResources().getDimension(R.dimen.title));
        Title2_Paint.setAntiAlias(true);
        Title2_Paint.setColor(getResources().getColor(R.color.red));
        Title2_Paint.setTypeface(SigmarOne);

        Score_Paint.setTextSize(getResources().getDimension(R.dimen.score));
        Score_Paint.setAntiAlias(true);
        Score_Paint.setColor(getResources().getColor(R.color.black));
        Score_Paint.setTypeface(SigmarOne);

        Score_gameover_Paint.setTextSize(getResources().getDimension(R.dimen.gameover_score));
        Score_gameover_Paint.setAntiAlias(true);
        Score_gameover_Paint.setColor(getResources().getColor(R.color.black));
        Score_gameover_Paint.setTypeface(SigmarOne);

		SubTitle_Paint.setTextSize(dpToPx(30));
        SubTitle_Paint.setAntiAlias(true);
        SubTitle_Paint.setColor(getResources().getColor(R.color.black));
        SubTitle_Paint.setTypeface(SigmarOne);

        Instruction_Paint.setTextSize(dpToPx(28));
        Instruction_Paint.setAntiAlias(true);
        Instruction_Paint.setColor(getResources().getColor(R.color.black));
        Instruction_Paint.setTypeface(SigmarOne);

        Blue_shader.setColor(getResources().getColor(R.color.blue));
        Green_shader.setColor(getResources().getColor(R.color.green));
        Yellow_shader.setColor(getResources().getColor(R.color.yellow));
        Red_shader.setColor(getResources().getColor(R.color.red));
        transparent_black_shader.setColor(getResources().getColor(R.color.transparent_black));

		// Both pairs of mute icons use the same scale, so toggleMusic and toggleSoundFx can swap
		// the on and off images into one button.
		music_on = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.music_on), ScreenWidth()*0.1f);
		music_off = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.music_off), ScreenWidth()*0.1f);
        sound_off = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.sound_off), ScreenWidth()*0.1f);
        sound_on = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.sound_on), ScreenWidth()*0.1f);

        btn_music_mute = new Button(music_on,
				0, 0, this, false);
        // The mute buttons sit at the top on either side of centre: music 1.5 widths right, sound
        // 2.5 widths left. With 100 px buttons on a 1000 px screen they land at x 650 and x 250.
        btn_music_mute.x = ScreenWidth()/2+ btn_music_mute.getWidth()*1.5f;
        btn_music_mute.y = btn_music_mute.getHeight()*0.2f;
        btn_sound_mute = new Button(sound_on,
				0, 0, this, false);
        btn_sound_mute.x = ScreenWidth()/2 - btn_sound_mute.getWidth()*2.5f;
        btn_sound_mute.y = btn_music_mute.getHeight()*0.3f;


        // Draw arranges these into a cross through the screen centre: a full-width horizontal
        // strip, with the top and bottom pieces centred above and below it.
        floor_bottom = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.floor_bottom), ScreenWidth()*0.185f, false);
        floor_top = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.floor_top), ScreenWidth()*0.185f, false);
        floor_horizontal = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.floor_horizontal), ScreenWidth(), false);

        ninja_back = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.ninja_back), ScreenWidth()*0.2f, 3, 4, 480);
        ninja_front = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.ninja_front), ScreenWidth()*0.2f, 3, 4, 480);
        ninja_right = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.ninja_right), ScreenWidth()*0.25f, 1, 4, 480);
        ninja_left = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.ninja_left), ScreenWidth()*0.25f, 1, 4, 480);

        // StartGame repeats these PauseOn(0) calls, so every ninja sprite returns to the same
        // resting state before each round.
        ninja_back.PauseOn(0);
        ninja_front.PauseOn(0);
        ninja_right.PauseOn(0);
        ninja_left.PauseOn(0);

        monster_back = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.monster_back), ScreenWidth()*0.1f, false);
        monster_front = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.monster_front), ScreenWidth()*0.1f, false);
        monster_right = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.monster_right), ScreenWidth()*0.15f, false);
        monster_left = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.monster_left), ScreenWidth()*0.15f, false);

		btn_Play = new Button(getResources().getString(R.string.Play), (int)getResources().getDimension(R.dimen.start), SigmarOne, getResources().getColor(R.color.black), ScreenWidth()/ 2, ScreenHeight() *0.45f,
				this, false);
        // Centred only after construction, once the button's own width can be read.
        btn_Play.x = ScreenWidth()/2 - (int)(btn_Play.getWidth()/2);

        btn_Rate = new Button(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.rate),
				ScreenWidth() * 0.15f),
				0, 0, this, false);
        btn_Rate.x = ScreenWidth()/2 -  btn_Rate.getWidth()*2.2f ;
        // Each bottom-row button is centred vertically on a line button_height pixels above the
        // screen bottom: its y is that line minus half the button's height.
        btn_Rate.y = ScreenHeight() - button_height  - (int)( btn_Rate.getHeight()/2);

         btn_Highscores = new Button(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.highscore),
				ScreenWidth() * 0.15f),
				0, ScreenHeight() * 0.63f, this, false);
        btn_Highscores.x =ScreenWidth()/2 - (int)(btn_Highscores.getWidth()/2 );
        btn_Highscores.y =ScreenHeight() - button_height -(int)( btn_Highscores.getHeight()/2 );

        btn_Exit = new Button(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.exit),
				ScreenWidth() * 0.14f),
				0, 0, this, false);
        btn_Exit.x =ScreenWidth()/2 +  btn_Exit.getWidth()*1.2f ;
        btn_Exit.y =ScreenHeight() - button_height - (int) (btn_Exit.getHeight()/2f);

        btn_Home = new Button(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.home),
                        ScreenWidth() * 0.15f),
                0, 0, this, false);
        // Home takes its x from btn_Rate's width, and Replay below takes it from btn_Exit's width.
        // On the game-over screen they therefore line up with rate and exit on the menu.
        btn_Home.x = ScreenWidth()/2 -  btn_Rate.getWidth()*2.2f ;
        btn_Home.y =  ScreenHeight() - button_height - (int)(btn_Home.getHeight()/2f);
        btn_Replay = new Button(new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.replay),
                        ScreenWidth() * 0.13f),
                0, 0, this, false);
        btn_Replay.x = ScreenWidth()/2 +  btn_Exit.getWidth()*1.2f ;
        btn_Replay.y = ScreenHeight() - button_height - (int)(btn_Replay.getHeight()/2f);

        btn_Share = new Button(getResources().getString(R.string.Share), (int)getResources().getDimension(R.dimen.share),
                        SigmarOne, getResources().getColor(R.color.black),0,0,
                        this, false);
        btn_Share.x = ScreenWidth()/2 - (int)(btn_Share.getWidth()/2f);
        btn_Share.y = ScreenHeight() - button_height - (int)(btn_Share.getHeight()/2f);

        sea = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.sea), ScreenWidth()*0.1f);
        island = new Sprite(BitmapFactory.decodeResource(getResources(), R.drawable.island), ScreenWidth());

        // The bar is 80% of the width, 5% of the height tall, with its top at 8% of the height. On
        // a 1080 x 1920 screen that is 864 x 96 px at y 153.
        bar_width = (int)(ScreenWidth() *0.8f);
        bar_height = (int)(ScreenHeight() *0.05f);
        bar_y = (int)(ScreenHeight() *0.08f);
		// Set the ScreenOrigin
		this.setOrigin(1);

		
	}
	
	@Override
	public synchronized void Step(){
		super.Step();
		
		if (this.state == GAMEPLAY){
			if (!this.notstarted){
                if (!this.game_over) {
                    now = SystemClock.elapsedRealtime();
                    // One tick: check each monster for a landing hit, move every monster one step
                    // closer, then spawn a new one. Because exactly one monster spawns per tick
                    // and all move together, no two monsters share a position.
                    if (now - lastmove > GAMESPEED) {
                        lastmove = SystemClock.elapsedRealtime();
                        for (int i = 0; i < monsters_position.size(); i++) {
                            // The check runs before the increment, so a monster caught here at
                            // position 2 stood there for a whole tick. Dying monsters, with a
                            // non-zero offset, never end the round.
                            if (monsters_position.get(i) == 2) {
                                if (monsters_dead_offset.get(i) == 0) {
                                    game_over = true;
                                    ad_counter++;
                                    // ad_counter counts game overs across rounds. With the
                                    // resource set to 3, openAd runs on the 3rd, 6th, 9th game
                                    // over and so on.
                                    if (ad_counter >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
                                        openAd();
                                        ad_counter = 0;
                                    }
                                    if (sound_gameover != 0 && !sound_muted) {
                                        sp.play(sound_gameover, 1, 1, 0, 0, 1);
                                    }
                                }
                            }
                            monsters_position.set(i, monsters_position.get(i) + 1);
                        }

                        // Introduce a new monster
                        monsters_direction.add((int) (Math.random() * 4));
                        monsters_position.add(0);
                        monsters_dead_offset.add(0);
                    }
                    // Monster Death
                    for (int i = 0; i < monsters_dead_offset.size(); i++) {
                        if (monsters_dead_offset.get(i) > 0) {
                            monsters_dead_offset.set(i, monsters_dead_offset.get(i) + ScreenWidth() / 10);  // Monster pops out of the screen
                        }
                        if (monsters_dead_offset.get(i) > ScreenWidth()) {
                            monsters_direction.remove(i);
                            monsters_position.remove(i);
                            monsters_dead_offset.remove(i);
                        }
                    }
                    // The red flash changes each Step. Attack sets it to 1, and successive Steps
                    // take it to 21, 41 and then 61, which the next check resets to 0 within the
                    // same Step. Draw therefore sees only the alphas 1, 21 and 41.
                    if (attack_screen_overlay > 0 && attack_screen_overlay < 50) {
                        attack_screen_overlay = attack_screen_overlay + 20;
                    }
                    if (attack_screen_overlay > 50) {
                        attack_screen_overlay = 0;
                    }
                }
			}

            // Delays the switch to the game-over screen. The counter reaches 1 on the Step that
            // sets game_over, and GameOver runs once it passes gameover_delay (20), on the 21st
            // Step. GameOver changes the state, which ends this block; the first GAMEPLAY Step of
            // the next round zeroes the counter.
            if (game_over){
                gameover_counter ++;
            }else{
                gameover_counter = 0;
            }
            if (gameover_counter > gameover_delay){
                GameOver();
            }
		}
	}
	
	@Override
	public synchronized void onAccelerometer(PointF point){
		// Tilting / Accelerometer
	}
	
	@Override
	public synchronized void BackPressed(){
		if (state == GAMEPLAY){
			 StopMusic();
			state = MENU;
		}else if (state == MENU){
            StopMusic();
			Exit();
		}else if (state == GAMEOVER){

			state = MENU;
		}
	}

	@Override
	public synchronized void onTouch(float TouchX, float TouchY, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (btn_sound_mute.isTouched(event)) {
                btn_sound_mute.Highlight(getResources().getColor(R.color.red));
            }
            if (btn_music_mute.isTouched(event)) {
                btn_music_mute.Highlight(getResources().getColor(R.color.red));
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            btn_music_mute.LowLight();
            btn_sound_mute.LowLight();
            if (btn_sound_mute.isTouched(event)) {
                toggleSoundFx();
            }
            if (btn_music_mute.isTouched(event)) {
                toggleMusic();
            }
        }

		if (this.state == MENU){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Button Highlighting
				if (btn_Play.isTouched(event)){
					btn_Play.Highlight(getResources().getColor(R.color.red));
				}
				// The high-score button responds only when app_id is non-empty, the same check
				// Draw uses before showing it.
				if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_Highscores.isTouched(event)) {
                        btn_Highscores.Highlight(getResources().getColor(R.color.red));
                    }
                }
				if(btn_Exit.isTouched(event)){
					btn_Exit.Highlight(getResources().getColor(R.color.red));
				}
                if(btn_Rate.isTouched(event)){
                    btn_Rate.Highlight(getResources().getColor(R.color.red));
                }
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Remove Button Highlighting
				btn_Play.LowLight();
                btn_Rate.LowLight();
                if (getResources().getString(R.string.app_id).length() > 0) {
                    btn_Highscores.LowLight();
                }
				btn_Exit.LowLight();
				// Respond to buttons being pressed
				if (btn_Play.isTouched(event)){
					if(sound_click != 0 && !sound_muted) {sp.play(sound_click, 1, 1, 0, 0, 1);}
					StartGame();
				}
                if (getResources().getString(R.string.app_id).length() > 0) {
                    if (btn_Highscores.isTouched(event)) {
                        if (sound_click != 0 && !sound_muted) {
                            sp.play(sound_click, 1, 1, 0, 0, 1);
                        }
                        leaderboardmanager.OpenAllLeaderBoards();
                    }
                }
                if (btn_Rate.isTouched(event)){
                    if(sound_click != 0 && !sound_muted) {sp.play(sound_click, 1, 1, 0, 0, 1);}
                    Rate();
                }
				if(btn_Exit.isTouched(event)){

					Exit();
				}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
			}
		}
		else if (this.state == GAMEOVER) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Button Highlighting
                if (btn_Home.isTouched(event)){
                    btn_Home.Highlight(getResources().getColor(R.color.red));
                }
                if (btn_Share.isTouched(event)){
                    btn_Share.Highlight(getResources().getColor(R.color.red));
                }
                if (btn_Replay.isTouched(event)){
                    btn_Replay.Highlight(getResources().getColor(R.color.red));
                }
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Remove Button Highlighting
                btn_Home.LowLight();
                btn_Replay.LowLight();
                btn_Share.LowLight();
				// Respond to buttons pressed
                if (btn_Home.isTouched(event)){
                    state = MENU;
                    if(sound_click != 0 && !sound_muted) {sp.play(sound_click, 1, 1, 0, 0, 1);}
                }
                if (btn_Share.isTouched(event)){
                    // Passing GAMEPLAY makes the shared image show the finished round's board and
                    // score instead of the game-over buttons.
                    share(GAMEPLAY);
                    if(sound_click != 0 && !sound_muted) {sp.play(sound_click, 1, 1, 0, 0, 1);}
                }
				if (btn_Replay.isTouched(event)){
					StartGame();
					if(sound_click != 0 && !sound_muted) {sp.play(sound_click, 1, 1, 0, 0, 1);}
				}
			}
		}else if (this.state == GAMEPLAY) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // First tap starts the round
                if (notstarted){
                    notstarted = false;
                    firstTimerUpdateRemoved = false;
                }
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
		}
	}

    @Override
    public void onSwipeLeft() {
        if (state == GAMEPLAY && !game_over) {
            Attack(LEFT);
        }
    }

    @Override
    public void onSwipeRight() {
        if (state == GAMEPLAY && !game_over) {
            Attack(RIGHT);
        }
    }

    @Override
    public void onSwipeUp() {
        if (state == GAMEPLAY && !game_over) {
            Attack(FRONT);
        }
    }

    @Override
    public void onSwipeDown() {
        if (state == GAMEPLAY && !game_over) {
            Attack(BACK);
        }
    }

    /**
     * Faces the ninja toward the swipe and plays that direction's sprite once. It then kills each
     * live monster at position 2 whose direction is the opposite code, plays the miss sound if
     * nothing was hit, and restarts the red flash in every case.
     */
    public void Attack(int direction) {
        ninja_direction = direction;
        if (direction == FRONT) {
            ninja_front.PlayOnce(0);
        } else if (direction == BACK) {
            ninja_back.PlayOnce(0);
        } else if (direction == LEFT) {
            ninja_left.PlayOnce(0);
        } else if (direction == RIGHT) {
            ninja_right.PlayOnce(0);
        }
        boolean nokills = true;
        // Positions are unique, so at most one monster is at position 2. If that kill fills the
        // meter, killAllMonsters sets every offset to 1, and the rest of this loop then skips them
        // all.
        for (int i = 0; i < monsters_position.size(); i++) {
            if (monsters_dead_offset.get(i) == 0) {
                if (monsters_position.get(i) == 2) {
                    if (monsters_direction.get(i) == BACK && direction == FRONT) {
                        killMonster(i);
                        nokills = false;
                    }
                    if (monsters_direction.get(i) == FRONT && direction == BACK) {
                        killMonster(i);
                        nokills = false;
                    }
                    if (monsters_direction.get(i) == RIGHT && direction == LEFT) {
                        killMonster(i);
                        nokills = false;
                    }
                    if (monsters_direction.get(i) == LEFT && direction == RIGHT) {
                        killMonster(i);
                        nokills = false;
                    }
                }
            }
        }
            if(nokills){
                if(sound_miss != 0 && !sound_muted) {sp.play(sound_miss, 1, 1, 0, 0, 1);}
        }
        attack_screen_overlay = 1;
    }

    /**
     * Scores the kill, starts the monster's pop-out by setting its offset to 1, advances the meter
     * and plays a random punch sound. Reaching 100 resets the meter to POWERUP_INCREMENT before
     * killAllMonsters runs, so 99 + 3 = 102 becomes 3.
     */
    public void  killMonster(int i){
        score= score+ score_increment;
        monsters_dead_offset.set(i, 1);
        powerup_timer= powerup_timer + POWERUP_INCREMENT;
        if (powerup_timer >= 100){
            powerup_timer = POWERUP_INCREMENT;
            killAllMonsters();
        }
        int random_sound = (int)(Math.random()*sound_kick.length);
        if(sound_kick[random_sound] != 0 && !sound_muted) {sp.play(sound_kick[random_sound], 1, 1, 0, 0, 1);}
    }
    /**
     * Sets every entry's offset to 1 and adds score_increment for each entry. That includes
     * entries already dying and the one killMonster just scored, and monsters already flying out
     * restart their pop-out from 1.
     */
    public void  killAllMonsters(){
        for (int i = 0; i < monsters_position.size(); i++) {
            score = score + score_increment;
            monsters_dead_offset.set(i, 1);
        }
        attack_screen_overlay = 1;
        if(sound_powerup != 0 && !sound_muted) {sp.play(sound_powerup, 1, 1, 0, 0, 1);}
    }

	/**
	 * Resets the board, ninja, flash and meter, and enters GAMEPLAY with notstarted set, so
	 * monsters wait for the first tap.
	 */
	public void StartGame(){
		// Clear State
		this.score = 0;
		this.cameraY = 0;
        this.notstarted = true;
        this.firstTimerUpdateRemoved = false;
        this.state = GAMEPLAY;
        // state must already be GAMEPLAY here, because PlayMusic does nothing in any other state.
        PlayMusic();
        monsters_direction.clear();
        monsters_dead_offset.clear();
        monsters_position.clear();
        // A new round faces the ninja back.
        this.ninja_direction = BACK;
        this.ninja_back.PauseOn(0);
        this.ninja_front.PauseOn(0);
        this.ninja_right.PauseOn(0);
        this.ninja_left.PauseOn(0);
        this.game_over = false;
        this.attack_screen_overlay = 0;
        // The meter starts at POWERUP_INCREMENT rather than 0, so a sliver of red fill shows from
        // the first frame.
        powerup_timer = POWERUP_INCREMENT;
	  
	    
	}
	
	/**
	 * Submits the score to the main leaderboard and, when a second ID is configured, the same
	 * score to that one too. It then reads the top score back for the best line, stops the music
	 * and switches to the game-over screen.
	 */
	public synchronized void GameOver(){
		leaderboardmanager.updateScore(score, true, getResources().getString(R.string.leaderboard_id));
		if (getResources().getString(R.string.leaderboard_id_kills).length() > 0) {
			leaderboardmanager.updateKillScore(score, true, getResources().getString(R.string.leaderboard_id_kills));
		}
		best_score = leaderboardmanager.getTopScore(getResources().getString(R.string.leaderboard_id));
		StopMusic();
		this.state = GAMEOVER;
	}
	
	/**
	 * Plays only when music is unmuted and a round is active, so unmuting in the menu takes effect
	 * at the next StartGame. The player is released and recreated each time, because StopMusic
	 * leaves it stopped, and a stopped MediaPlayer cannot start again without being prepared.
	 */
	public void PlayMusic() {
		if(!music_muted && state == GAMEPLAY){
			if(music != null) {
				music.release();
			}
			music = MediaPlayer.create(activity, R.raw.music);
	    	music.start();
	    	music.setVolume(0.5f, 0.5f);
			music.setLooping(true);
		}
	}
	
	/**
	 * Stops playback only; release happens in PlayMusic or onDestroy.
	 */
	public void StopMusic() {
		if(music != null) {
            music.stop();
        }
	}
	
	/**
	 * Flips the music flag and swaps the button icon. Turning music on starts playback only during
	 * gameplay.
	 */
	public void toggleMusic() {
		if (music_muted){
			music_muted = false;
			btn_music_mute.sprite = music_on;
			PlayMusic();
		}else{
			music_muted = true;
			btn_music_mute.sprite = music_off;
			StopMusic();
		}
	}

    /**
     * Only flips the flag and icon; sounds already playing continue, and later play calls check
     * the flag.
     */
    public void toggleSoundFx(){
        if (sound_muted){
            sound_muted = false;
            btn_sound_mute.sprite = sound_on;
        }else{
            sound_muted = true;
            btn_sound_mute.sprite = sound_off;
        }
    }
    /**
     * Opens the store page for this package through a market URI. When no installed app handles
     * that scheme, startActivity throws ActivityNotFoundException and a toast appears instead.
     */
    public void Rate(){
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.unable_to_reach_market), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Renders the given state's screen into an offscreen bitmap the size of the screen by swapping
	 * state around Draw and restoring it right after. It then hands the bitmap to Share.
	 */
	public void share(int state_to_share){
		Share sharer = new Share();
		 
		Bitmap screenshot = Bitmap.createBitmap(ScreenWidth(), ScreenHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas        = new Canvas();
		canvas.setBitmap(screenshot);
        int temp_state = state;
        state = state_to_share;
		this.Draw(canvas);
        this.state = temp_state;
        sharer.share_screenshot(this, screenshot);
	}

	@Override
	public void Draw(Canvas canvas) {

        canvas.drawColor(getResources().getColor(R.color.blue));
        sea.draw(canvas, ScreenWidth()*0.2f, ScreenHeight()*0.20f);
        sea.draw(canvas, ScreenWidth()*0.3f, ScreenHeight()*0.25f);
        sea.draw(canvas, ScreenWidth()*0.7f, ScreenHeight()*0.25f);
        sea.draw(canvas, ScreenWidth()*0.8f, ScreenHeight()*0.35f);
        sea.draw(canvas, ScreenWidth()*0.65f, ScreenHeight()*0.75f);
        sea.draw(canvas, ScreenWidth()*0.84f, ScreenHeight()*0.85f);
        sea.draw(canvas, ScreenWidth()*0.1f, ScreenHeight()*0.65f);
        sea.draw(canvas, ScreenWidth()*0.21f, ScreenHeight()*0.78f);
        floor_horizontal.draw(canvas, 0 , ScreenHeight()/2 - floor_horizontal.getHeight()/2);
        // The top piece ends at the strip's upper edge and the bottom piece starts at its lower
        // edge, so the three pieces touch without overlapping.
        floor_top.draw(canvas, ScreenWidth()/2 - floor_top.getWidth()/2 , ScreenHeight()/2 - floor_top.getHeight() - floor_horizontal.getHeight()/2);
        floor_bottom.draw(canvas, ScreenWidth()/2 - floor_bottom.getWidth()/2 , ScreenHeight()/2 + floor_horizontal.getHeight()/2 );
        island.draw(canvas, 0, ScreenHeight()- island.getHeight());
		if (this.state == MENU){
			Rect Title_Paint_bounds = new Rect();
			Title_Paint.getTextBounds(getResources().getString(R.string.app_name),0, getResources().getString(R.string.app_name).length(),Title_Paint_bounds);
            // Both title lines sit below the mute buttons, offset by multiples of their own text
            // height: 1.3 for the first line and 2.5 for the second.
            canvas.drawText(getResources().getString(R.string.app_name), ScreenWidth() / 2 - Title_Paint_bounds.width() / 2,
                    btn_sound_mute.getHeight()+btn_music_mute.getHeight() * 0.2f + Title_Paint_bounds.height() * 1.3f, Title_Paint);

            Rect Title2_Paint_bounds = new Rect();
            Title2_Paint.getTextBounds(getResources().getString(R.string.app_name2), 0, getResources().getString(R.string.app_name2).length(), Title2_Paint_bounds);
            canvas.drawText(getResources().getString(R.string.app_name2), ScreenWidth() / 2 - Title2_Paint_bounds.width() / 2,
                    btn_sound_mute.getHeight()+btn_music_mute.getHeight() * 0.2f + Title2_Paint_bounds.height() * 2.5f, Title2_Paint);
			btn_Play.draw(canvas);
            if (getResources().getString(R.string.app_id).length() > 0) {
                btn_Highscores .draw(canvas);
            }
			btn_Exit.draw(canvas);
            btn_Rate.draw(canvas);
		}


        // Monsters
        if (this.state == GAMEPLAY || this.state == GAMEOVER){
            // A monster is drawn (3 - pos) tiles of 15% width from the centre. On a 1000 px
            // screen, positions 0, 1 and 2 are 450, 300 and 150 px out. The dead offset pushes it
            // further along its approach axis and half as far sideways.
            float tile = ScreenWidth()*0.15f;
            for (int i = 0; i < monsters_position.size(); i++) {
                int pos = monsters_position.get(i);
                int offset = monsters_dead_offset.get(i);
                // FRONT monsters come from below, BACK from above, LEFT from the right and RIGHT
                // from the left, matching the opposite-swipe pairs that Attack checks.
                if(monsters_direction.get(i)== FRONT)
                {
                    monster_front.draw(canvas, ScreenWidth() / 2 - monster_front.getWidth()/2 + offset/2, ScreenHeight() / 2  - (monster_front.getHeight() *0.8f) + (3-pos)*tile + offset);
                }else if (monsters_direction.get(i) == LEFT)
                {
                    monster_left.draw(canvas, ScreenWidth()/2 - monster_left.getWidth()*0.7f + (3-pos)*tile + offset, ScreenHeight() / 2 - (monster_left.getHeight() *0.8f) + offset/2);
                } else if (monsters_direction.get(i) == RIGHT)
                {
                    monster_right.draw(canvas, ScreenWidth()/2 - monster_right.getWidth()*0.3f - (3-pos)*tile - offset , ScreenHeight() / 2 - (monster_right.getHeight() *0.8f) - offset/2);
                }else if (monsters_direction.get(i) == BACK)
                {
                    monster_back.draw(canvas, ScreenWidth() / 2 - monster_back.getWidth()/2 - offset/2, ScreenHeight() / 2 - (monster_back.getHeight() *0.7f) - (3-pos)*tile - offset );
                }
            }

            // The ninja disappears once the round is lost, including on the game-over screen.
            if (!game_over) {
                if (ninja_direction == BACK) {
                    ninja_back.draw(canvas, ScreenWidth() / 2 - ninja_back.getWidth() / 2, ScreenHeight() / 2 - ninja_back.getHeight() / 2);
                } else if (ninja_direction == LEFT) {
                    ninja_left.draw(canvas, ScreenWidth() / 2 - ninja_left.getWidth() * 0.7f, ScreenHeight() / 2 - ninja_left.getHeight() * 0.8f);
                } else if (ninja_direction == RIGHT) {
                    ninja_right.draw(canvas, ScreenWidth() / 2 - ninja_right.getWidth() * 0.3f, ScreenHeight() / 2 - ninja_right.getHeight() * 0.8f);
                } else if (ninja_direction == FRONT) {
                    ninja_front.draw(canvas, ScreenWidth() / 2 - ninja_front.getWidth() / 2, ScreenHeight() / 2 - ninja_front.getHeight() * 1.1f);
                }
            }

            if (notstarted){
                canvas.drawText(getResources().getString(R.string.Tap_to_start), ScreenWidth() / 2 - Instruction_Paint.measureText(getResources().getString(R.string.Tap_to_start)) / 2.0f, ScreenHeight() / 2 + Instruction_Paint.getTextSize()*4, Instruction_Paint);
            }
        }
        if (this.state == GAMEPLAY ){

            canvas.drawRoundRect(new RectF(ScreenWidth() / 2 - bar_width / 2, bar_y,
                            ScreenWidth() / 2 + bar_width / 2, bar_y + bar_height), 4, 4,
                    Yellow_shader);
            // The red fill's right edge grows with the meter. For a 1000 px screen with bar_width
            // 800 and dpToPx(2) of 4, the left edge is 104 and the right edge is 96 +
            // timer/100*800: 120 at a timer of 3, 496 at 50.
            canvas.drawRoundRect(new RectF(ScreenWidth() / 2 - bar_width / 2 + (dpToPx(2)), bar_y + (dpToPx(2)),
                            ScreenWidth() / 2 - ( (bar_width + (dpToPx(4)) )/2) + (powerup_timer/ 100 * bar_width), bar_y + bar_height - (dpToPx(2))), 4, 4,
                    Red_shader);
            // A translucent dark strip covers the lower half of the bar.
            canvas.drawRoundRect(new RectF(ScreenWidth() / 2 - bar_width / 2, bar_y + bar_height/2,
                            ScreenWidth() / 2 + bar_width / 2,  bar_y + bar_height), 4, 4,
                    transparent_black_shader);

            if (!notstarted){
                Rect Score_Paint_bounds = new Rect();
                Score_Paint.getTextBounds("" + score, 0, ("" + score).length(), Score_Paint_bounds);
                canvas.drawText("" + score, ScreenWidth() / 2 - Score_Paint_bounds.width() / 2, ScreenHeight() / 2 + floor_horizontal.getHeight()/2 + floor_bottom.getHeight() + Score_Paint_bounds.height() * 1.5f, Score_Paint);
            }

            // attack_screen_overlay is used directly as the alpha on a 0 to 255 scale, so the
            // flash stays faint at 1, 21 or 41.
            if(attack_screen_overlay > 0){
                Paint overlay = new Paint();
                overlay.setColor(getResources().getColor(R.color.red));
                overlay.setAlpha(attack_screen_overlay);
                canvas.drawRect(0, 0, ScreenWidth(), ScreenHeight(), overlay);
            }
        }
		if (this.state == GAMEOVER){

			Rect Title_Paint_bounds = new Rect();
			Title_Paint.getTextBounds(getResources().getString(R.string.game_over),0, getResources().getString(R.string.game_over).length(),Title_Paint_bounds);
            canvas.drawText(getResources().getString(R.string.game_over), ScreenWidth() / 2 - Title_Paint_bounds.width() / 2,
                    btn_sound_mute.getHeight()+btn_music_mute.getHeight() * 0.2f + Title_Paint_bounds.height() * 1.3f, Title_Paint);

            // The best line and the score are centred by measuring their own text widths.
            canvas.drawText(getResources().getString(R.string.best) + " " + best_score, ScreenWidth() / 2 - SubTitle_Paint.measureText(getResources().getString(R.string.best) + " " + best_score) * 0.5f, ScreenHeight() * 0.54f, SubTitle_Paint);

            canvas.drawText("" + score, ScreenWidth() / 2 - Score_gameover_Paint.measureText("" + score) / 2.0f, ScreenHeight() * 0.47f, Score_gameover_Paint);

            btn_Home.draw(canvas);
            btn_Replay.draw(canvas);
            btn_Share.draw(canvas);
		}
        btn_sound_mute.draw(canvas);
        btn_music_mute.draw(canvas);
        super.Draw(canvas);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the leaderboard manager as well as to the base class.
        leaderboardmanager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores music only when onPause silenced it, and playback resumes only during gameplay.
        // Any exception, such as one from a button not yet built, is discarded, and musicpaused
        // then stays true.
        try{
            if (musicpaused){
                music_muted = false;
                btn_music_mute.sprite = music_on;
                PlayMusic();
                musicpaused = false;
            }
        }catch(Exception e){
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music counts as muted while paused. btn_music_mute is null-checked because it exists
        // only after Start.
        if (!music_muted){
            music_muted = true;
            if (btn_music_mute != null) {
                btn_music_mute.sprite = music_off;
            }
            StopMusic();
            musicpaused = true;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool and the current music player.
        sp.release();
        if(music != null) {
            music.release();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the start and stop lifecycle calls to the leaderboard manager whenever it
        // exists.
        if (leaderboardmanager != null) {
            leaderboardmanager.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (leaderboardmanager != null) {
            leaderboardmanager.onStop();
        }
    }
}
