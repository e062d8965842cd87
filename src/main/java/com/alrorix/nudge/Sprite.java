/*
 * Cuts a sheet into equal frames and scales each one to the given width. The frame to draw comes
 * from the time since start: the frames loop while rest is -1, play once from start after PlayOnce
 * and then rest, or stay fixed after PauseOn. Button draws through the Paint-taking draw to tint
 * it.
 */
package com.alrorix.nudge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * A picture, or a sheet of rows x columns frames that play in reading order over duration
 * milliseconds, scaled to a width with its proportions kept.
 */
public class Sprite {
	Bitmap[] frames;
	int duration;
	long start = SystemClock.elapsedRealtime();
	// the frame to rest on, -1 while the frames loop
	int rest = -1;
	boolean once = false;

	public Sprite(Bitmap bitmap, float width) {
		this(bitmap, width, true);
	}

	public Sprite(Bitmap bitmap, float width, boolean filter) {
		this(bitmap, width, 1, 1, 0, filter);
	}

	public Sprite(Bitmap sheet, float width, int rows, int columns, int duration) {
		this(sheet, width, rows, columns, duration, true);
	}

	Sprite(Bitmap sheet, float width, int rows, int columns, int duration, boolean filter) {
		int w = sheet.getWidth() / columns;
		int h = sheet.getHeight() / rows;
		// Keeps the frame's proportions: a 10 x 20 frame at width 20 is 40 high, and never less
		// than 1 px.
		int height = Math.max(1, Math.round(width * h / w));
		frames = new Bitmap[rows * columns];
		for (int i = 0; i < frames.length; i++) {
			// Frame i is at column i % columns and row i / columns, so frames run left to right,
			// then down.
			Bitmap frame = Bitmap.createBitmap(sheet, i % columns * w, i / columns * h, w, h);
			frames[i] = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(width)), height, filter);
		}
		this.duration = duration;
	}

	int current() {
		// With 4 frames over 400 ms, 350 ms gives i = 3; a duration of 0, as in the single-picture
		// constructors, always gives frame 0.
		int i = duration > 0 ? (int) ((SystemClock.elapsedRealtime() - start) * frames.length / duration) : 0;
		if (rest < 0) {
			return i % frames.length;
		}
		return once && i < frames.length ? i : rest;
	}

	// shows that frame and stops
	public void PauseOn(int frame) {
		rest = frame;
		once = false;
	}

	// plays the frames once from the first, then rests on that frame
	public void PlayOnce(int frame) {
		rest = frame;
		once = true;
		start = SystemClock.elapsedRealtime();
	}

	public void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}

	void draw(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawBitmap(frames[current()], x, y, paint);
	}

	public float getWidth() {
		return frames[0].getWidth();
	}

	public float getHeight() {
		return frames[0].getHeight();
	}
}
