/*
 * Holds a clickable one-line input box whose text the game reads as the answer. It accepts only
 * digits and a few maths symbols, and only while a click has focused it.
 */
package net.me4502.me;

import org.newdawn.slick.Color;

public class TextField {

	String		message			= "";
	int			x, y, width, height;
	Renderer	r;
	int			updateCounter	= 0;
	boolean		enabled			= false;

	String[]	allowed;

	public TextField(Renderer r, int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.r = r;
		allowed = "0123456789.*^/+-".split("");
	}

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean contains(String c) {
		for (int i = 0; i < allowed.length; i++) {
			if (allowed[i].equalsIgnoreCase(c))
				return true;
		}
		return false;
	}

	public void render() {
		updateCounter++;
		r.drawRect(x, y, width, height, 0x66666666);
		String pointer = " ";
		// The cursor blinks: it shows while the counter is 11 to 20, then the counter restarts.
		if (updateCounter > 10 && enabled) {
			pointer += "_";
			if (updateCounter > 20)
				updateCounter = 0;
		}
		r.drawString(x + 2, y, message + pointer, new Color(0xFFFFFF));
	}

	public void back() {
		try {
			// On empty text substring throws; the exception is caught, so the text stays empty.
			message = message.substring(0, message.length() - 1);
		} catch (Exception e) {
		}
	}

	public void keyboard(char c) {
		if (!enabled)
			return;
		if (contains(c + "")) {
			message += c;
		}
	}

	public boolean mouse(int x1, int y1) {
		if (!enabled) {
			// The bounds are strict, so a click on the border counts as outside.
			if (x1 > x && y1 > y && x1 < x + width && y1 < y + height) {
				enabled = !enabled;
				return true;
			}
			return false;
		} else {
			// While focused, every click returns true, and a click outside the box unfocuses the
			// field.
			if (x1 > x) {
				if (y1 > y) {
					if (x1 < x + width) {
						if (y1 < y + height) {
							return true;
						} else {
							enabled = !enabled;
						}
						return true;
					} else {
						enabled = !enabled;
					}
					return true;
				} else {
					enabled = !enabled;
				}
				return true;
			} else {
				enabled = !enabled;
			}
		}
		return true;
	}

}
