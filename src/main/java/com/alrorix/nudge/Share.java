/*
 * Saves a bitmap as a PNG in the device's image store and offers it to other apps. insert makes
 * the entry and returns its content Uri, the bitmap is written through that Uri, and a chooser
 * sends the Uri with read permission to the app picked.
 */
package com.alrorix.nudge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares a picture: it goes into the device's images as a PNG, whose content Uri another app can
 * read, and a chooser offers the apps that send it.
 */
public class Share {
	public void share_screenshot(Activity activity, Bitmap bitmap) {
		ContentResolver resolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		// The time in milliseconds gives each screenshot a different name.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("Share", "could not write the screenshot", e);
			// A failed write ends here, so no chooser opens for an image that was not written.
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
