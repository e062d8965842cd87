package com.alrorix.nudge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Scores kept on the device, one a leaderboard, in SharedPreferences so that they outlive the app.
 */
public class SingleScore {
	static final String LAST = "last_kept_score";
	static final String KILLS = "kills_";

	public int score;
	SharedPreferences prefs;

	public SingleScore(Context context) {
		prefs = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	// keeps the score when it beats the kept one; the first score is always kept
	boolean save(String key, int score, boolean largerisbetter) {
		int kept = prefs.getInt(key, 0);
		boolean beaten = !prefs.contains(key) || (largerisbetter ? score > kept : score < kept);
		if (beaten) {
			prefs.edit().putInt(key, score).commit();
		}
		return beaten;
	}

	public void save_localscore_simple(int score, String leaderboard_id, boolean largerisbetter) {
		if (save(leaderboard_id, score, largerisbetter)) {
			prefs.edit().putInt(LAST, score).commit();
		}
	}

	public int load_localscore_simple(String leaderboard_id) {
		return prefs.getInt(leaderboard_id, 0);
	}

	// the last score that save_localscore_simple kept
	public SingleScore load_localscore() {
		score = prefs.getInt(LAST, 0);
		return this;
	}

	public void save_localkillscore_simple(int score, String leaderboard_id, boolean largerisbetter) {
		save(KILLS + leaderboard_id, score, largerisbetter);
	}

	public int load_localkillscore_simple(String leaderboard_id) {
		return prefs.getInt(KILLS + leaderboard_id, 0);
	}
}
