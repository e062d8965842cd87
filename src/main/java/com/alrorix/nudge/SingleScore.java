/*
 * Keeps the best score per leaderboard id in the private SharedPreferences file "scores". save
 * writes only when beats finds the new score better. Kill scores follow the same rules under ids
 * prefixed with KILLS, so they never meet a plain score of the same id.
 */
package com.alrorix.nudge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Scores kept on the device, one a leaderboard, in SharedPreferences so that they outlive the app.
 */
public class SingleScore {
	static final String KILLS = "kills_";

	SharedPreferences prefs;

	public SingleScore(Context context) {
		prefs = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	// whether the score beats the kept one; the first score always does
	boolean beats(String key, int score, boolean largerisbetter) {
		int kept = prefs.getInt(key, 0);
		// contains is checked because a missing key reads as 0: with smaller better, a first score
		// of 5 would otherwise have to beat 0 and would never be kept.
		return !prefs.contains(key) || (largerisbetter ? score > kept : score < kept);
	}

	// keeps the score when it beats the kept one
	void save(String key, int score, boolean largerisbetter) {
		if (beats(key, score, largerisbetter)) {
			prefs.edit().putInt(key, score).commit();
		}
	}

	public void save_localscore_simple(int score, String leaderboard_id, boolean largerisbetter) {
		save(leaderboard_id, score, largerisbetter);
	}

	public int load_localscore_simple(String leaderboard_id) {
		return prefs.getInt(leaderboard_id, 0);
	}

	public void save_localkillscore_simple(int score, String leaderboard_id, boolean largerisbetter) {
		save(KILLS + leaderboard_id, score, largerisbetter);
	}

	public int load_localkillscore_simple(String leaderboard_id) {
		return prefs.getInt(KILLS + leaderboard_id, 0);
	}
}
