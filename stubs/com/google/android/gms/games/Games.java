// Stand-in for Google Play Games' Games.Leaderboards (not served here): keeps each leaderboard's best
// in memory and logs it; the intents name what they would show.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final LeaderboardsImpl Leaderboards = new LeaderboardsImpl();

	public static final class LeaderboardsImpl {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
		public static final String EXTRA_ID = "leaderboard_id";
		final Map<String, Long> best = new HashMap<>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Keeps the higher score in memory only; Play Games sends it to a server leaderboard,
			// which may rank lower scores first.
			best.merge(leaderboardId, score, Math::max);
			Log.d("Games", "submitScore " + leaderboardId + " " + score + " best " + best.get(leaderboardId));
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW);
		}
	}
}
