/*
 * Wraps a Google Play Games GameHelper so the game can sign in, upload locally stored best scores,
 * submit new ones and show leaderboard screens. Every use of mHelper sits behind a check that
 * App_id is non-empty, so with an empty id only local storage through SingleScore is used. With a
 * non-empty id, LogIn must run first, because it is what creates mHelper. The activity's start,
 * stop and result callbacks are passed on to the helper.
 */
package com.alrorix.nudge;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class LeaderboardManager { 

	public String App_id;
	/**
	 * Request code sent with both leaderboard intents; onActivityResult forwards every request to
	 * mHelper, whatever its code.
	 */
	int OPEN_LEADERBOARD =2154;

	Screen screen;
	public GameHelper mHelper;	

	public LeaderboardManager(Screen ascreen, String aApp_id){
		screen = ascreen;
		App_id = aApp_id;
	}    

	// login to google play account so leaderboards updated for this account
	public void LogIn(final String google_Play_signed_in_error,final String google_Play_signed_in_successfully, final String[] leaderboard_ids){
		if (App_id.length() > 0) {

			mHelper = new GameHelper(screen,GameHelper.CLIENT_GAMES);  
			mHelper.enableDebugLog(true);

			GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {



				@Override
				public void onSignInSucceeded() {

					Toast toast = Toast.makeText(screen,google_Play_signed_in_successfully,
							Toast.LENGTH_LONG);
					toast.show();				
					SingleScore hiscore = new SingleScore(screen);


					// On each successful sign-in, the stored local score for every given
					// leaderboard id is submitted, so scores earned before signing in reach the
					// account.
					for (int i = 0; i < leaderboard_ids.length ; i++ ) {
						Games.Leaderboards.submitScore(mHelper.getApiClient(),leaderboard_ids[i],
								hiscore.load_localscore_simple(leaderboard_ids[i]));
					}				


				}

				@Override
				public void onSignInFailed() {

					Toast toast = Toast.makeText(screen,google_Play_signed_in_error ,
							Toast.LENGTH_LONG);
					toast.show();

				}
			};

			mHelper.setup(listener);

		}

	}


	// opens a leaderboard on screen
	public void OpenLeaderboard(String leaderboard_id){

		if (App_id.length() > 0) {         
			if (mHelper.getApiClient().isConnected()) {
				screen.startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderboard_id),
						OPEN_LEADERBOARD);
			} else if (!mHelper.getApiClient().isConnecting()) {
				// When not connected and no attempt is under way, this only starts a connection;
				// the leaderboard is not shown, so the caller must ask again later.
				mHelper.getApiClient().connect();
			}
		}
	}

	// opens all leaderboards on screen
	public void OpenAllLeaderBoards(){

		if (App_id.length() > 0) {         
			if (mHelper.getApiClient().isConnected()) {
				screen.startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()),
						OPEN_LEADERBOARD);
			} else if (!mHelper.getApiClient().isConnecting()) {
				mHelper.getApiClient().connect();
			}
		}

	}

	// stores the score when it beats this leaderboard's local best, and submits it when signed in
	public void updateScore(int score,boolean largerisbetter,final String leaderboard_id){

		SingleScore scoremanager = new SingleScore(screen);			
		if (scoremanager.beats(leaderboard_id, score, largerisbetter)){
			scoremanager.save_localscore_simple(score,leaderboard_id,largerisbetter);
		}

		// Submission depends only on being signed in, not on whether the score beat the local
		// best.
		if (App_id.length() > 0) {  
			if (mHelper.isSignedIn()) {
				Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboard_id, score);
			}
		}

	}

	// For games with an increasing total score over time, 
	// add the local score up to the Google Play leaderboard
	public void updateKillScore(int score,boolean largerisbetter,final String leaderboard_id){

		SingleScore scoremanager = new SingleScore(screen);
		// Kill scores add up: a stored total of 30 plus a score of 5 gives 35, which is both saved
		// locally and submitted.
		int newscore = score + scoremanager.load_localkillscore_simple(leaderboard_id);

		scoremanager.save_localkillscore_simple(newscore,leaderboard_id,largerisbetter);

		if (App_id.length() > 0) {  
			if (mHelper.isSignedIn()) {
				Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboard_id, newscore);
			}
		}

	}

	// returns local top score from the leaderboard of choice
	public int getTopScore(final String leaderboard_id){

		SingleScore scoremanager = new SingleScore(screen);
		// Reads only the local copy, with no network call even when signed in.
		return scoremanager.load_localscore_simple(leaderboard_id);

	}

	public void onStart(){
		if (App_id.length() > 0) {  
			mHelper.onStart(screen);
		}
	}

	public void onStop(){
		if (App_id.length() > 0) {  
			mHelper.onStop();
		}
	}

	public void onActivityResult(int request, int response, Intent data){
		if (App_id.length() > 0) {  
			mHelper.onActivityResult(request, response, data);
		}
	}

}
