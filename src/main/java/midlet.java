import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It shows the game's canvas; the canvas saves the options and
 * ends the MIDlet by itself when the menu's Exit is chosen.
 */
public class midlet extends MIDlet {

	private canvas canvas;

	/**
	 * Creates the canvas once and shows it.
	 */
	protected void startApp() {
		// startApp runs again after a pause; the canvas is made only once, so its state survives.
		if (canvas == null) {
			canvas = new canvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
