/*
 * Opens one shared game for the whole class and swaps in a renderer that records every string
 * drawn, so tests can assert on text. Helpers move a Robot mouse and keyboard over the window,
 * then run render, Display.update and pollInput for some frames, so each input takes the same path
 * as in play. The channel helper reads pixel colors back from the frame. Each test starts from
 * reset, which clears the field, status and instruction fade, but score, tries and the triangle
 * carry over between tests.
 */
package net.me4502.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.newdawn.slick.Color;

/**
 * Drives one game, made as main makes it, with real X input from a Robot, frame by frame as
 * gameLoop does.
 */
public class PythagorusTest {

	/**
	 * These are shared by every test, so no test may rely on the score, tries or triangle another
	 * test left.
	 */
	static Pythagorus	game;
	static Robot		robot;
	static List<String>	drawn	= new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		game = new Pythagorus();
		// The game's own renderer is closed before the recording one takes its place. The
		// replacement is set on both the game and the text field so that text from either is
		// captured.
		game.render.close();
		game.render = game.textfield.r = new Renderer(game, 10) {
			@Override
			public void drawString(int x, int y, String text, Color col) {
				drawn.add(text);
				super.drawString(x, y, text, col);
			}
		};
		robot = new Robot();
	}

	@AfterClass
	public static void stop() {
		// The renderer is closed before Display.destroy, while the GL context it was made with
		// still exists.
		game.render.close();
		Display.destroy();
	}

	@Before
	public void reset() {
		// Parking the mouse at (200, 200) inside the window keeps a stray pointer off the text
		// field.
		robot.mouseMove(Display.getX() + 200, Display.getY() + 200);
		game.instructionFadeTimer = 0;
		game.textfield.enabled = false;
		game.textfield.message = "";
		game.drawStatus = false;
	}

	static void render() {
		// Clearing the list and the color buffer first means assertions and pixel reads see only
		// this frame.
		drawn.clear();
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		game.frameRendering();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			render();
			// Update comes before pollInput, so the input messages it processes are ready to be
			// read.
			Display.update();
			game.pollInput();
		}
	}

	static void key(int... keys) {
		for (int k : keys) {
			// Three frames held and three released let pollInput see the press and the release as
			// separate events.
			robot.keyPress(k);
			frames(3);
			robot.keyRelease(k);
			frames(3);
		}
	}

	/** Waits out clickDelay, so the next click or Space acts at once. */
	static void settle() {
		while (game.clickDelay > 0) {
			frames(1);
		}
	}

	static void click(int x, int y) {
		settle();
		// Coordinates are relative to the window's top left. Two frames after the move let the
		// pointer position register before the press.
		robot.mouseMove(Display.getX() + x, Display.getY() + y);
		frames(2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		frames(3);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		frames(3);
	}

	static void assertRightTriangle() {
		// A shares x with B and y with C, so the right angle is at A. Each leg must also be at
		// least 20 pixels long.
		assertEquals(game.A.getX(), game.B.getX());
		assertEquals(game.A.getY(), game.C.getY());
		assertTrue(Math.abs(game.B.getY() - game.A.getY()) >= 20);
		assertTrue(Math.abs(game.C.getX() - game.A.getX()) >= 20);
	}

	/** The strongest of red, green and blue at a pixel of the frame just rendered. */
	static int channel(int x, int y) {
		ByteBuffer b = BufferUtils.createByteBuffer(3);
		// GL reads rows from the bottom, so screen y is flipped: y 200 on a 550 high window is row
		// 349.
		GL11.glReadPixels(x, game.height - 1 - y, 1, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, b);
		int best = 0;
		for (int i = 1; i < 3; i++) {
			if ((b.get(i) & 255) > (b.get(best) & 255))
				best = i;
		}
		// A pixel whose strongest channel is 64 or less fails, so a dim or unlit spot can't pass.
		// The result is 0 for red, 1 for green and 2 for blue.
		assertTrue((b.get(best) & 255) > 64);
		return best;
	}

	static String log() throws Exception {
		return new String(Files.readAllBytes(Paths.get("output.txt")));
	}

	@Test
	public void startOpensWindowLogsAndSetsTriangle() throws Exception {
		assertEquals("Pythagorus Theorum", Display.getTitle());
		assertEquals(450, Display.getWidth());
		assertEquals(550, Display.getHeight());
		assertTrue(Display.isResizable());
		String log = log();
		assertTrue(log.startsWith("Initializing Pythagorus Learning Tool by Sam Example"));
		// The pattern accepts one digit or a 1 followed by a digit, so both 4x and 16x match.
		assertTrue(log.matches("(?s).*Initialized with 1?\\dx Anti Aliasing\\..*"));
		assertTrue(log.contains("Created Display Successfully"));
		assertTrue(log.contains("Initialized Triangular Points"));
		assertRightTriangle();
	}

	@Test
	public void instructionsFadeAfterFirstClickThenTriangleIsDrawn() {
		game.instructionFadeTimer = 30;
		int tries = game.tries;
		Point a = game.A;
		frames(1);
		assertTrue(drawn.contains("Instructions:"));
		// While the instructions are fading, this click must neither replace the triangle nor
		// count a try.
		click(200, 200);
		assertSame(a, game.A);
		assertEquals(tries, game.tries);
		frames(30);
		assertEquals(0, game.instructionFadeTimer);
		assertFalse(drawn.contains("Instructions:"));
		game.A = new Point(100, 300);
		game.B = new Point(100, 100);
		game.C = new Point(400, 300);
		render();
		// With A (100,300), B (100,100) and C (400,300), (250,200) is the middle of BC and expects
		// red. (100,200) lies on AB and expects green, and (250,300) lies on AC and expects blue.
		assertEquals(0, channel(250, 200));
		assertEquals(1, channel(100, 200));
		assertEquals(2, channel(250, 300));
	}

	@Test
	public void spaceOrClickMakesNewTriangleAndCountsTry() {
		// Presetting the message and status shows that a new triangle clears both.
		game.textfield.message = "12";
		game.drawStatus = true;
		int tries = game.tries;
		Point a = game.A;
		click(200, 200);
		assertNotSame(a, game.A);
		assertEquals(tries + 1, game.tries);
		assertEquals("", game.textfield.message);
		assertFalse(game.drawStatus);
		assertRightTriangle();
		// Held for 50 frames: new triangles on the first, 21st and 41st.
		settle();
		robot.keyPress(KeyEvent.VK_SPACE);
		frames(50);
		robot.keyRelease(KeyEvent.VK_SPACE);
		frames(3);
		// The total is four: one try from the click plus three from holding Space.
		assertEquals(tries + 4, game.tries);
	}

	@Test
	public void newTrianglesKeepRightAngleAtAAndLegsOfTwenty() {
		robot.keyPress(KeyEvent.VK_SPACE);
		Point a = game.A;
		int made = 0;
		// Only input is polled, with no rendering, so Space repeats quickly. Every new triangle is
		// checked, and more than 50 must appear.
		for (int i = 0; i < 2000; i++) {
			Display.processMessages();
			game.pollInput();
			if (game.A != a) {
				a = game.A;
				made++;
				assertRightTriangle();
			}
		}
		robot.keyRelease(KeyEvent.VK_SPACE);
		frames(3);
		assertTrue(made > 50);
	}

	@Test
	public void legsAreShown() {
		render();
		// Leg lengths are shown as doubles, so a leg of 120 appears as "A: 120.0". A is the
		// vertical leg AB and B is the horizontal leg AC.
		assertTrue(drawn.contains("A: " + (double) Math.abs(game.B.getY() - game.A.getY())));
		assertTrue(drawn.contains("B: " + (double) Math.abs(game.C.getX() - game.A.getX())));
		assertTrue(drawn.contains("Hypotenuse: ?"));
	}

	@Test
	public void fieldTakesClicksAndTypingAndOneBackspaceRemovesOne() {
		int tries = game.tries;
		Point a = game.A;
		click(50, 457);
		assertTrue(game.textfield.enabled);
		// The letter is dropped and backspace removes the 3, which leaves "12".
		key(KeyEvent.VK_1, KeyEvent.VK_A, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_BACK_SPACE);
		assertEquals("12", game.textfield.message);
		// A click outside the enabled field only turns it off. No triangle is made and no try is
		// counted.
		click(200, 200);
		assertFalse(game.textfield.enabled);
		assertSame(a, game.A);
		assertEquals(tries, game.tries);
	}

	@Test
	public void textFieldRules() {
		TextField f = game.textfield;
		for (char c : "0123456789.*^/+-a ".toCharArray()) {
			f.keyboard(c);
		}
		// A disabled field ignores every key.
		assertEquals("", f.message);
		assertTrue(f.mouse(50, 457));
		for (char c : "0123456789.*^/+-a ".toCharArray()) {
			f.keyboard(c);
		}
		// When enabled, the field keeps digits and . * ^ / + - but drops letters and spaces.
		assertEquals("0123456789.*^/+-", f.message);
		f.message = "";
		f.back();
		assertEquals("", f.message);
		assertTrue(f.mouse(50, 457));
		assertTrue(f.enabled);
		// mouse returns true when a click changes the field's state, either on or off. A click
		// outside a field that is already off returns false.
		assertTrue(f.mouse(200, 457));
		assertFalse(f.enabled);
		assertFalse(f.mouse(200, 457));
		assertFalse(f.enabled);
	}

	@Test
	public void enterChecksTypedAnswerOnce() throws Exception {
		// The expected answer is the rounded hypotenuse, typed digit by digit as VK_0 plus the
		// digit.
		long answer = Math.round(game.C.distanceToPoint(game.B));
		int score = game.score;
		click(50, 457);
		for (char c : Long.toString(answer).toCharArray()) {
			key(KeyEvent.VK_0 + c - '0');
		}
		key(KeyEvent.VK_ENTER);
		assertEquals("Correct!", game.status);
		assertEquals(0x66FF66, game.statuscol);
		assertTrue(drawn.contains("Correct!"));
		// A second Enter on the same triangle must not score again, so the score rises by exactly
		// one.
		key(KeyEvent.VK_ENTER);
		assertEquals(score + 1, game.score);
		assertTrue(log().contains(answer + " vs " + answer + "\nSUCCESS"));
	}

	@Test
	public void checkAnswerRoundsAndScoresEachTriangleOnce() {
		game.A = new Point(100, 100);
		game.B = new Point(100, 120);
		game.C = new Point(126, 100);
		int score = game.score;
		// The hypotenuse is 32.8, so 32 is wrong and 33 right.
		game.checkAnswer("32");
		assertEquals("Incorrect! The Answer was: 33", game.status);
		assertEquals(0xFF6666, game.statuscol);
		// While drawStatus stays true, a right answer leaves the score unchanged. Once it is
		// cleared, the same answer scores one.
		game.checkAnswer("33");
		assertEquals(score, game.score);
		game.drawStatus = false;
		game.checkAnswer("33");
		assertEquals(score + 1, game.score);
	}

	@Test
	public void scoreAndTriesAreShown() {
		game.score = 3;
		game.tries = 5;
		render();
		assertTrue(drawn.contains("Score: 3"));
		assertTrue(drawn.contains("Tries: 5"));
	}

	@Test
	public void fpsCounterShowsFramesPerSecond() {
		frames(70);
		// After 70 frames the measured rate must fall between 20 and 70, and the same number must
		// be drawn as "FPS: n".
		assertTrue(game.stableFPS >= 20 && game.stableFPS <= 70);
		assertTrue(drawn.contains("FPS: " + game.stableFPS));
	}

}
