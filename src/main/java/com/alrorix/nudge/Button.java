/*
 * Holds a touchable sprite or text line placed in the frame's coordinates. isTouched maps touches
 * through the owning Screen's frameX and frameY, and Screen's translated canvas draws that same
 * point where the touch landed. Highlight and LowLight set a flag that draw reads to tint the
 * sprite or swap the text colour.
 */
package com.alrorix.nudge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * A sprite or a line of text that can be touched and highlighted; x, y is its top-left corner.
 */
public class Button {
	public float x, y;
	public Sprite sprite;
	String text;
	Paint paint = new Paint();
	int color;
	int highlight;
	boolean lit = false;
	Screen screen;

	public Button(Sprite sprite, float x, float y, Screen screen, boolean centred) {
		this.sprite = sprite;
		this.screen = screen;
		// Runs after sprite or paint is set, since getWidth and getHeight read them; a 100-wide
		// sprite centred at x 300 lands at x 250.
		place(x, y, centred);
	}

	public Button(String text, int textSize, Typeface font, int color, float x, float y, Screen screen, boolean centred) {
		this.text = text;
		this.color = color;
		this.screen = screen;
		paint.setTextSize(textSize);
		paint.setTypeface(font);
		paint.setAntiAlias(true);
		place(x, y, centred);
	}

	// centred: x, y is the button's centre
	void place(float x, float y, boolean centred) {
		this.x = centred ? x - getWidth() / 2 : x;
		this.y = centred ? y - getHeight() / 2 : y;
	}

	public float getWidth() {
		return sprite != null ? sprite.getWidth() : paint.measureText(text);
	}

	public float getHeight() {
		return sprite != null ? sprite.getHeight() : paint.descent() - paint.ascent();
	}

	public void draw(Canvas canvas) {
		if (sprite != null) {
			Paint tint = null;
			if (lit) {
				// half the colour over the picture, so its word still shows
				tint = new Paint();
				// SRC_ATOP lays the half-transparent colour only over the sprite's own pixels, so
				// its transparent parts stay clear.
				tint.setColorFilter(new PorterDuffColorFilter((highlight & 0xFFFFFF) | 0x80000000, PorterDuff.Mode.SRC_ATOP));
			}
			sprite.draw(canvas, x, y, tint);
		} else {
			paint.setColor(lit ? highlight : color);
			// drawText takes a baseline and ascent is negative, so y minus ascent puts the text's
			// top at y.
			canvas.drawText(text, x, y - paint.ascent(), paint);
		}
	}

	// whether the event lies inside the button, in the frame's coordinates
	public boolean isTouched(MotionEvent event) {
		float touch_x = screen.frameX(event.getX());
		float touch_y = screen.frameY(event.getY());
		// Left and top edges count and right and bottom edges don't, so two buttons sharing an
		// edge never both take one touch.
		return touch_x >= x && touch_x < x + getWidth() && touch_y >= y && touch_y < y + getHeight();
	}

	public void Highlight(int color) {
		highlight = color;
		lit = true;
	}

	public void LowLight() {
		lit = false;
	}
}
