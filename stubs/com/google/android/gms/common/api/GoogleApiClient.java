// Stand-in for Google Play services' GoogleApiClient (not served here): connecting starts a sign-in
// screen for a result, which the GameHelper hands back through onSignInResult.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	static final String TAG = "GoogleApiClient";

	final Activity activity;
	final int request;
	boolean connecting, connected;

	public GoogleApiClient(Activity activity, int request) {
		this.activity = activity;
		this.request = request;
	}

	public void connect() {
		Log.d(TAG, "connect: asking the user to sign in");
		connecting = true;
		try {
			// This stub starts the sign-in screen itself, whereas Play services' connect reports a
			// ConnectionResult for the app to resolve.
			activity.startActivityForResult(new Intent(ACTION_SIGN_IN), request);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no sign-in screen on this device");
			connecting = false;
		}
	}

	public void onSignInResult(boolean ok) {
		connecting = false;
		connected = ok;
		Log.d(TAG, ok ? "connected" : "sign-in failed");
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
