/*
 * Runs a small LWJGL practice game: it opens an OpenGL window, places a random right triangle,
 * shows the lengths of its two legs and asks the player to type the hypotenuse. The constructor
 * sets up the window, then a Renderer, then a TextField. execute then loops, drawing each frame in
 * frameRendering and handling keys and clicks in pollInput. The two share the triangle points A, B
 * and C, the score and tries counts, the status message and the instruction counter. checkAnswer
 * compares the typed text with the rounded hypotenuse, and the loop ends once gameRunning turns
 * false.
 */
package net.me4502.me;

import java.io.File;
import java.io.PrintStream;
import java.util.Random;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.newdawn.slick.Color;

public class Pythagorus {

	private static boolean	isApplication;

	int						width			= 450;
	int						height			= 550;
	int						useableHeight	= 400;
	boolean					gameRunning		= true;
	private long			lastFpsTime;
	private int				fps;
	private long			lastLoopTime;
	int						stableFPS;
	private static long		timerTicksPerSecond	= Sys.getTimerResolution();

	/**
	 * Converts LWJGL timer ticks to milliseconds; with a resolution of 1000 ticks per second the
	 * tick count comes back unchanged.
	 */
	public static long getTime() {
		return (Sys.getTime() * 1000) / timerTicksPerSecond;
	}

	/**
	 * Frames to wait before another space press or click is acted on; pollInput lowers it every
	 * frame and resets it to 20 after acting.
	 */
	int						clickDelay		= 50;
	TextField				textfield;
	String					status			= null;
	int						statuscol		= 0;
	boolean					drawStatus		= false;

	int						tries			= 0;
	int						score			= 0;
	/**
	 * 30 means the instructions have not been dismissed; the first click drops it to 29,
	 * frameRendering then counts it down to 0, and from then on the triangle is drawn and the
	 * instructions are hidden.
	 */
	int						instructionFadeTimer	= 30;

	public static boolean	DEBUG			= true;

	public void pollInput() {
		while (Keyboard.next()) {
			if (Keyboard.getEventKey() == Keyboard.KEY_BACK && Keyboard.getEventKeyState()) {
				textfield.back();
			}
			// Both the press and the release of Return arrive here; checkAnswer's drawStatus guard
			// makes the second call do nothing.
			if (Keyboard.getEventKey() == Keyboard.KEY_RETURN) {
				checkAnswer(textfield.message);
			}
			// Every event character is passed on; the field ignores it unless it is focused and
			// the character is allowed.
			textfield.keyboard(Keyboard.getEventCharacter());
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_SPACE)||Mouse.isButtonDown(0)) {
			if(clickDelay<1){
				clickDelay = 20;
				int x = Mouse.getX();
				// LWJGL measures mouse y from the bottom, while the projection puts 0 at the top,
				// so it is flipped.
				int y = height - Mouse.getY();
				if(instructionFadeTimer == 30){
					instructionFadeTimer--;
					return;
				}
				// A click the text field takes, to focus or unfocus it, does not make a new
				// triangle.
				if(textfield.mouse(x, y))return;
				tries++;
				drawStatus = false;
				textfield.message = "";
				Random r = new Random();
				// A sits at (m, m), B shares its x and C shares its y, so the right angle is at A,
				// with a vertical and a horizontal leg.
				int mainPoint = r.nextInt(useableHeight);
				A = new Point(mainPoint, mainPoint);
				B = new Point(mainPoint, r.nextInt(useableHeight));
				C = new Point(r.nextInt(width), mainPoint);
				// Redraw until each leg is at least 20 pixels long; with m = 100, a C.x of 110
				// gives 10 and is redrawn.
				while (Math.abs(C.getX() - mainPoint) < 20) {
					if (DEBUG) {
						System.out.println("RegenX");
					}
					C.setX(r.nextInt(width));
				}
				while (Math.abs(B.getY() - mainPoint) < 20) {
					if (DEBUG) {
						System.out.println("RegenY");
					}
					B.setY(r.nextInt(useableHeight));
				}
			}
		}
		clickDelay--;
	}

	PrintStream	out;
	File		outf	= new File("output.txt");

	Point A, B, C;

	public Pythagorus() {
		// The display and GL setup come first, then the Renderer, which the TextField needs for
		// drawing.
		initialize();
		Keyboard.enableRepeatEvents(true);
		render = new Renderer(this, 10);
		textfield = new TextField(render, 10, useableHeight + 50, 100, 15);
	}

	public Renderer	render;

	public void initialize() {
		try {
			try {
				// From here on, console output and stack traces go to output.txt.
				out = new PrintStream(outf);
				System.setOut(out);
				System.setErr(out);
			} catch (Exception e) {
				e.printStackTrace(out);
			}
			System.out
					.println("Initializing Pythagorus Learning Tool by Sam Example");
			setDisplayMode();
			Display.setResizable(true);
			Display.setTitle("Pythagorus Theorum");
			PixelFormat p = new PixelFormat();
			boolean succeeded = false;
			// aa is lowered before each attempt, so the first try asks for 16 samples, then 15,
			// and so on until creation succeeds.
			int aa = 17;
			// Step the sample count down until the display can be created
			while (!succeeded) {
				aa--;
				try {
					p = p.withSamples(aa);
					Display.create(p);
					succeeded = true;
					System.out.println("Initialized with " + aa
							+ "x Anti Aliasing.");
				} catch (Exception e) {
					e.printStackTrace(out);
				}
			}
			GL11.glDisable(GL11.GL_DEPTH_TEST);
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			// Maps GL units to window pixels with the origin at the top left, so y grows downward
			// like the flipped mouse y.
			GL11.glOrtho(0, width, height, 0, -1, 1);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			GL11.glViewport(0, 0, width, height);
			System.out.println("Created Display Successfully");
			Random r = new Random();
			// Same triangle setup as a click in pollInput, so the first frame already has points.
			int mainPoint = r.nextInt(useableHeight);
			A = new Point(mainPoint, mainPoint);
			B = new Point(mainPoint, r.nextInt(useableHeight));
			C = new Point(r.nextInt(width), mainPoint);
			while (Math.abs(C.getX() - mainPoint) < 20) {
				if (DEBUG) {
					System.out.println("RegenX");
				}
				C.setX(r.nextInt(width));
			}
			while (Math.abs(B.getY() - mainPoint) < 20) {
				if (DEBUG) {
					System.out.println("RegenY");
				}
				B.setY(r.nextInt(useableHeight));
			}
			System.out.println("Initialized Triangular Points");
		} catch (Exception e) {
			// Any failure during setup stops the loop before it starts.
			gameRunning = false;
			e.printStackTrace(out);
		}
	}

	public void frameRendering() {
		// Caps the loop at 60 frames per second.
		Display.sync(60);
		long delta = getTime() - lastLoopTime;
		lastLoopTime = getTime();
		lastFpsTime += delta;
		fps++;
		// stableFPS holds the frame count from the last window of at least one second.
		if (lastFpsTime >= 1000) {
			stableFPS = fps;
			lastFpsTime = 0;
			fps = 0;
		}
		// Runs only after the first click has moved the counter off 30.
		if(instructionFadeTimer < 30 && instructionFadeTimer > 0){
			instructionFadeTimer--;
		}
		if (DEBUG) {
			render.drawString(3, 3, "FPS: " + stableFPS, new Color(0xFFFFFF));
		}
		mouseX = Mouse.getDX();
		mouseY = Mouse.getDY();
		try {
			textfield.render();
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		if(instructionFadeTimer <= 0)render.drawTriangle(A, B, C);
		// AB is the vertical leg and AC the horizontal one; the hypotenuse BC stays hidden, and
		// the label colours match the lines drawTriangle uses for each side.
		double lineAdist = B.distanceToPoint(A);
		double lineBdist = C.distanceToPoint(A);
		render.drawString(10, useableHeight + 10, "A: " + lineAdist, new Color(
				0x66FF66));
		render.drawString(10, useableHeight + 20, "B: " + lineBdist, new Color(
				0x6666FF));
		render.drawString(10, useableHeight + 30, "Hypotenuse: ?", new Color(
				0xFF6666));
		if(drawStatus)render.drawString(10, useableHeight + 70, status, new Color(
				statuscol));
		render.drawString(10, useableHeight + 90, "Score: " + score,
				new Color(0xFFFFFF));
		render.drawString(10, useableHeight + 100, "Tries: " + tries, new Color(
				0xFFFFFF));
		if(instructionFadeTimer > 0){
			render.drawString(20, 15, "Instructions:", new Color(0xFFFFFF));
			render.drawString(20, 25, "Press Space or Click mouse to change triangle!", new Color(0xFFFFFF));
			render.drawString(20, 35, "Press enter to check answer!", new Color(0xFFFFFF));
			render.drawString(20, 45, "Enter your answer into the grey Text Field!", new Color(0xFFFFFF));
			render.drawString(20, 55, "Click anywhere to Continue!", new Color(0xFFFFFF));
		}
		if (Display.isCloseRequested() || Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
			// Closing ends the loop only when the program was started through main.
			if(isApplication)gameRunning = false;
		}
	}

	public void checkAnswer(String s) {
		// Only one answer per triangle; a new triangle clears drawStatus.
		if(drawStatus)return;
		// Math.round gives a long that becomes a double, so 141.42 turns into 141.0, and the
		// replace below makes it "141" before it is compared with the typed text.
		double answer = Math.round(C.distanceToPoint(B));
		String ans = answer + "";
		ans = ans.replace(".0", "");
		System.out.println(ans + " vs " + s);
		status = "Incorrect! The Answer was: " + ans;
		statuscol = 0xFF6666;
		if (ans.equalsIgnoreCase(s)) {
			score++;
			statuscol = 0x66FF66;
			status = "Correct!";
			System.out.println("SUCCESS");
		}
		drawStatus = true;
	}

	public void execute() {
		gameLoop();
	}

	public void reInitOpenGL() {
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, width, height, 0, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glViewport(0, 0, width, height);
	}

	private boolean setDisplayMode() {
		try {
			Display.setDisplayMode(new DisplayMode(width, height));
			return true;
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		return false;
	}

	private void gameLoop() {
		while (gameRunning) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			frameRendering();
			// Swaps buffers and refreshes input, so pollInput sees this frame's events.
			Display.update();
			pollInput();
			// On resize, the bottom 150 pixels stay reserved for text, matching 550 minus 400 at
			// start; the field moves and the projection is rebuilt for the new size.
			if (width != Display.getWidth() || height != Display.getHeight()) {
				width = Display.getWidth();
				height = Display.getHeight();
				useableHeight = height - 150;
				textfield.setPos(10, useableHeight + 50);
				reInitOpenGL();
			}
		}
		// Frees the font before the display and its GL context go away.
		render.close();
		Display.destroy();
	}

	int	mouseX, mouseY;

	public static void main(String[] argv) {
		isApplication = true;
		new Pythagorus().execute();
		System.exit(0);
	}

}
