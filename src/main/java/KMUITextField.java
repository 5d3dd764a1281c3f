import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * UI text field element, edited letter by letter with game actions.
 */
public class KMUITextField extends KMUIWidget {

	/**
	 * Longest text that can be typed, in letters.
	 */
	static final int MAX_LETTERS = 8;

	private String text; // Current text.

	/**
	 * Constructor.
	 * @param panel UI element container; the field draws on its own and keeps no reference.
	 * @param param Elements parametres; tmp5 holds the starting text.
	 */
	KMUITextField(KMUIPanel panel, KMUIParametres param) throws Exception {
		super(param);
	}

	/**
	 * Element inizialization.
	 * @return Bottom coordinate of the element.
	 */
	public int init() throws Exception {
		super.init();

		// Only a field with filled 1 is focusable.
		if (param.filled == 1) {
			focusable = true;
		}

		// tmp5 must not be null, since keyPressed calls text.length().
		text = param.tmp5;

		if (param.prefY != -1) {
			y = param.prefY;
		}

		// A posV of 0, 1 or POS_CENTER overrides prefY; any other value keeps it.
		if (param.posV == 0) {
			y = 0;
		} else if (param.posV == 1) {
			y = param.screenH - h;
		} else if (param.posV == KMUIParametres.POS_CENTER) {
			// With screenH 100 and h 10, y is 45.
			y = (param.screenH >> 1) - (h >> 1);
		}

		return y + h;
	}

	/**
	 * Element painting method: the box, the text and, while focused, the cursor after the text.
	 * @param g Graphics object.
	 */
	public void paint(Graphics g) {
		if (!initialized) return;
		// Draws only while focused or once after firstRun is set; otherwise the last drawing stays
		// on screen.
		if (!focused && !firstRun) return;

		firstRun = false;

		int px = param.initScreenX + x;
		int py = param.initScreenY + y;
		g.setColor(param.marginColor);
		g.fillRect(px, py, w, h);
		g.setColor(param.color);
		g.fillRect(px + param.margin, py + param.margin, w - (param.margin << 1), h - (param.margin << 1));

		int tx = px + param.margin + 1;
		int ty = py + (h >> 1) - (KMUIFont.text_get_height() >> 1);
		KMUIFont.print_Text(g, text, tx, ty);
		if (focused) {
			int cx = tx + KMUIFont.text_string_width(text);
			g.setColor(param.selectedColor);
			g.drawLine(cx, ty, cx, ty + KMUIFont.text_get_height() - 1);
		}
	}

	/**
	 * Key event handling: UP starts the text or steps its last letter (Z goes back to A), RIGHT
	 * adds a letter and LEFT deletes the last one.
	 * @return 1 when the text changed, 0 otherwise.
	 */
	public int keyPressed(int gameaction) {
		String old = text;
		int l = text.length();
		if (gameaction == Canvas.UP) {
			if (l == 0) {
				text = "A";
			} else {
				char c = text.charAt(l - 1);
				// Z wraps to A; any other letter steps to the next char, so "AB" becomes "AC".
				text = text.substring(0, l - 1) + (c == 'Z' ? 'A' : (char)(c + 1));
			}
		} else if (gameaction == Canvas.RIGHT && l < MAX_LETTERS) {
			text += "A";
		} else if (gameaction == Canvas.LEFT && l > 0) {
			text = text.substring(0, l - 1);
		}
		// A reference test is enough, since every edit builds a new String; the same reference
		// means no key took effect, e.g. RIGHT at MAX_LETTERS or LEFT on an empty text.
		if (text == old) {
			return 0;
		}
		// The owning screen takes the new text from the message's opt.
		KMUIMessage.vMessages.addElement(new KMUIMessage(param.name, KMUIMessage.MESSAGE_CHANGED, text.length(), this, text));
		firstRun = true;
		return 1;
	}

	/**
	 * Sets focus at the text field.
	 * @return 1.
	 */
	public int setFocusDownwards() {
		focused = true;
		return 1;
	}

	/**
	 * Sets focus at the text field.
	 * @return 1.
	 */
	public int setFocusUpwards() {
		focused = true;
		return 1;
	}

	public void retrieveFocus() {
		focused = false;
		// Requests one repaint without the cursor.
		firstRun = true;
	}

	public void delete() {
		super.delete();
		text = null;
	}
}
