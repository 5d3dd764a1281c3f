import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the project's MIDlet in headless MicroEmulator, as the phone would, and
 * presses its keys with MicroEmulator's key codes. Each test class runs in a JVM of its own, and
 * the record stores are files in a new home folder, so that a second start finds what the first
 * one saved.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
	// canvas's states
	static final int INIT = 0, SOUND = 1, MENU = 2, INFO = 3, LANGUAGE = 4, ABOUT = 5, LEGAL = 6, LEGAL2 = 7,
			INTRO = 8, NAME = 9, TESTS = 10, RANKING = 11, GAME = 12, RESULT = 13, ENTERRANKING = 14;

	static MIDlet midlet;

	/** Starts the MIDlet and returns its canvas, taken from the display. */
	static canvas start() throws Exception {
		if (midlet == null) {
			// Set only on the first start, so a restart finds the record store files that the last
			// run wrote.
			System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		}
		// The last MIDlet is kept so the wait below sees a new one, not the old one still
		// registered.
		MIDlet old = midlet;
		// "--rms file" keeps records as files under user.home; "midlet" is the class to start.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "midlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old, 20);
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null, 20);
		return (canvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Starts the MIDlet for its device and ends it on its first screen, so that nothing else paints. */
	static canvas device() throws Exception {
		canvas c = start();
		waitScreen(c, INIT);
		exit(c);
		return c;
	}

	/** Ends the canvas's loop as the menu's Exit does, and waits until the MIDlet is destroyed. */
	static void exit(canvas c) throws Exception {
		// The canvas's loop ends the MIDlet itself once isRunning is false.
		c.isRunning = false;
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 20);
	}

	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		// The long factor keeps the product from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			// An AssertionError makes a timeout fail the test.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits until the canvas shows the given screen, built and with no message pending. */
	static void waitScreen(canvas c, int state) throws InterruptedException {
		waitFor(() -> c.state == state && !c.load && KMUIMessage.vMessages.isEmpty(), 20);
	}

	/** Presses the keys in turn, each once the last one's messages and screen are done. */
	static void press(canvas c, int... keys) throws InterruptedException {
		for (int key : keys) {
			c.keyPressed(key);
			// Each key waits for the last one's screen, so it reaches the new screen.
			waitFor(() -> !c.load && KMUIMessage.vMessages.isEmpty(), 20);
		}
	}

	/** Presses the keys, then waits for the screen. */
	static void go(canvas c, int state, int... keys) throws InterruptedException {
		press(c, keys);
		waitScreen(c, state);
	}

	static Object get(Object o, String field) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(field);
		// Needed to reach private fields.
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The i-th widget of the canvas's panel. */
	static KMUIWidget widget(canvas c, int i) throws Exception {
		return ((KMUIWidget[]) get(c.panel, "widgets"))[i];
	}

	/** The first text of the i-th widget, a button list, of the canvas's panel. */
	static String text(canvas c, int i) throws Exception {
		return ((String[]) get(widget(c, i), "texts"))[0];
	}
}
