// Stand-in for the BaseGameUtils GameHelper of Google Play Games (not served here): sign-in goes
// through GoogleApiClient's sign-in screen, and its result comes back through onActivityResult.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;
	static final int RC_SIGN_IN = 9001;
	static final String TAG = "GameHelper";

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	Activity activity;
	GoogleApiClient client;
	GameHelperListener listener;
	boolean debug;

	public GameHelper(Activity activity, int clients) {
		// The clients flags are ignored, while the real GameHelper uses them to choose which APIs
		// to connect.
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		debug = enabled;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		client = new GoogleApiClient(activity, RC_SIGN_IN);
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public void onStart(Activity activity) {
		if (!client.isConnecting()) {
			// Connects on every start, whereas the real GameHelper stops signing in automatically
			// after the user cancels.
			client.connect();
		}
	}

	public void onStop() {
		client.disconnect();
	}

	// the sign-in screen's answer: RESULT_OK signs in, anything else fails
	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_SIGN_IN) {
			return;
		}
		client.onSignInResult(response == Activity.RESULT_OK);
		if (debug) {
			Log.d(TAG, "sign-in result " + response);
		}
		if (client.isConnected()) {
			listener.onSignInSucceeded();
		} else {
			listener.onSignInFailed();
		}
	}
}
