/*
 * Runs the real game loop end to end. One test subclasses Pythagorus so its frameRendering hook
 * resizes the display mid-run and then stops the loop. The other starts main in a child JVM and
 * ends it with a real Escape key. Both wait for execute or the process to return, then check what
 * the loop left behind.
 */
package net.me4502.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/**
 * Runs the whole loop: a resize inside it, and Escape ending the game started from main.
 */
public class GameLoopTest {

	@Test
	public void resizeMovesTextAreaAndProjection() {
		// This is filled inside the loop, while the GL context still exists, because the display
		// is gone once execute returns.
		final FloatBuffer projection = BufferUtils.createFloatBuffer(16);
		Pythagorus game = new Pythagorus() {
			int	frame;

			@Override
			public void frameRendering() {
				super.frameRendering();
				// Frame 2 resizes to 600 by 700, and frame 4 reads the matrix. Frame 3 falls
				// between them, so the loop has run past the resize before anything is read.
				if (++frame == 2) {
					try {
						Display.setDisplayMode(new DisplayMode(600, 700));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				} else if (frame == 4) {
					GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);
					gameRunning = false;
				}
			}
		};
		game.execute();
		// After the resize to 700 high, 550 is 150 below the new height, and the field sits at 700
		// minus 100.
		assertEquals(550, game.useableHeight);
		assertEquals(600, game.textfield.y);
		// An orthographic projection over a 600 by 700 window with y pointing down scales x by
		// 2/600 and y by -2/700.
		assertEquals(2f / 600, projection.get(0), 1e-6);
		assertEquals(-2f / 700, projection.get(5), 1e-6);
		assertFalse(Display.isCreated());
	}

	@Test
	public void escapeEndsGameStartedFromMain() throws Exception {
		File dir = Files.createTempDirectory("pythagorus").toFile();
		// A child JVM with the same library path and classpath runs main in a fresh temporary
		// directory, which is where the test looks for output.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"), "net.me4502.me.Pythagorus").directory(dir)
				.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		File log = new File(dir, "output.txt");
		// This waits until the log shows setup has finished, or until the process dies early.
		while (p.isAlive() && !(log.exists()
				&& new String(Files.readAllBytes(log.toPath())).contains("Initialized Triangular Points"))) {
			Thread.sleep(100);
		}
		Robot robot = new Robot();
		// The window opens in the middle of the screen. Escape is pressed until the loop sees it.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		robot.mouseMove(screen.width / 2, screen.height / 2);
		// It sends up to 100 presses, about 20 seconds, and stops as soon as the process exits.
		for (int i = 0; i < 100 && p.isAlive(); i++) {
			robot.keyPress(KeyEvent.VK_ESCAPE);
			Thread.sleep(100);
			robot.keyRelease(KeyEvent.VK_ESCAPE);
			Thread.sleep(100);
		}
		// The process must be gone within one more second and exit with status 0.
		assertTrue(p.waitFor(1, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

}
