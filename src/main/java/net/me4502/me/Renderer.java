/*
 * Draws lines, filled boxes and text for the Pythagorus window using Slick and raw OpenGL. Text
 * uses a Verdana UnicodeFont loaded at ten times the requested size and drawn under a 0.1 scale,
 * so glyphs are rasterised finely but appear at normal size.
 */
package net.me4502.me;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.GlyphPage;
import org.newdawn.slick.font.effects.ColorEffect;

public class Renderer {

	Pythagorus	main;

	public Renderer(Pythagorus main, int size) {
		this.main = main;
		this.size = size;
		// The hints go on Slick's shared glyph scratch graphics, so they must be set before init
		// loads the glyphs.
		setAntiAliasing(true);
		init();
	}

	public void close() {
		font.destroy();
	}

	public void setAntiAliasing(boolean antiAlias) {
		Graphics g = GlyphPage.getScratchGraphics();
		if (g != null && g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					(antiAlias) ? RenderingHints.VALUE_ANTIALIAS_ON
							: RenderingHints.VALUE_ANTIALIAS_OFF);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					(antiAlias) ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
							: RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
	}

	public UnicodeFont	font;

	int					size	= 8;

	@SuppressWarnings("unchecked")
	private void init() {
		try {
			// With size 10 the font is 100 points, and drawString scales it back to 10.
			font = new UnicodeFont(new Font("Verdana",
					Font.PLAIN, size * 10));
			font.addAsciiGlyphs();
			font.getEffects().add(new ColorEffect());
			font.loadGlyphs();
		} catch (Exception e) {
			System.err.println("Failed to initialize font!");
			e.printStackTrace();
		}
	}

	public void drawTriangle(Point A, Point B, Point C) {
		// Colours are packed as alpha, red, green, blue: the hypotenuse is red, the vertical leg
		// green and the horizontal leg blue.
		drawLine(B, C, 2, 0xAAFF0000);
		drawLine(A, B, 2, 0xAA00FF00);
		drawLine(C, A, 2, 0xAA0000FF);
	}

	public void drawLine(Point a, Point b, int size, int colour) {
		drawLine(a.getX(), a.getY(), b.getX(), b.getY(), size, colour);
	}

	public void drawLine(int x, int y, int x1, int y1, int size, int colour) {
		org.newdawn.slick.Graphics g = new org.newdawn.slick.Graphics();
		g.setLineWidth(size);
		g.setColor(new Color(colour));
		g.drawLine(x, y, x1, y1);
	}

	public void drawRect(int x, int y, int width, int height, int colour) {
		org.newdawn.slick.Graphics g = new org.newdawn.slick.Graphics();
		g.setColor(new Color(colour));
		// Stacked outlines from full width down to 1 fill the box.
		for (int w = width; w > 0; w--) {
			g.drawRect(x, y, w, height);
		}
	}

	public void drawString(int x, int y, String text, Color col) {
		try {
			GL11.glPushMatrix();
			GL11.glScaled(0.1D, 0.1D, 0.1D);
			// Coordinates are multiplied by 10 to cancel the 0.1 scale.
			font.drawString(x * 10, y * 10, text, col);
			GL11.glScaled(10.0D, 10.0D, 10.0D);
			GL11.glPopMatrix();
		} catch (Exception e) {
		}
	}

	public void DrawLine(int x, int y, int x1, int y1, int width, int r, int g,
			int b, int a) {
		GL11.glColor4d(r, g, b, a);
		GL11.glLineWidth(width);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex2i(x, y);
		GL11.glVertex2i(x1, y1);
		GL11.glEnd();
	}

}
