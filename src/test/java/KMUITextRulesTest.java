/*
 * Checks the text, font and storage helpers directly, on a device canvas whose MIDlet was started
 * and ended so nothing else paints: text lookup with its canvas fallbacks, UTF-8 decoding, glyph
 * widths and wrapped heights, soft-key codes, and stored scores read back in order. The tests
 * share static state, so the one that clears KMUILanguage.canvas puts it back in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the texts and the stored data: KMUILanguage, KMUIFont and KMUIScreen with
 * ComparatorInt.
 */
public class KMUITextRulesTest extends Phone {

	static canvas c;

	@BeforeClass
	public static void startDevice() throws Exception {
		c = device();
		KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabled.png", 0);
	}

	private static InputStream bytes(int... b) {
		// Casts each int to a byte, so values above 127 can be given as plain hex.
		byte[] a = new byte[b.length];
		for (int i = 0; i < b.length; i++) a[i] = (byte) b[i];
		return new ByteArrayInputStream(a);
	}

	private static byte[] record(String name, int points) throws IOException {
		// Builds a record in the layout ComparatorInt reads: a UTF name, then an int of points.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeUTF(name);
		data.writeInt(points);
		return out.toByteArray();
	}

	@Test
	public void getTextFallsBackThroughTheCanvas() throws Exception {
		assertEquals("Start test", KMUILanguage.getText("m1"));
		// '/res' is resolved through the canvas, here to r6's text; an unknown key gives an empty
		// string with or without the leading backslash.
		assertEquals("", KMUILanguage.getText("missing"));
		assertEquals(KMUILanguage.getText("r6"), KMUILanguage.getText("/res"));
		assertEquals("", KMUILanguage.getText("\\missing"));
		set(c, "name1", "Bob");
		set(c, "points1", 5);
		// The row pads the name with spaces until it is at least as wide as eight W's, while one
		// character fewer is narrower.
		String row = KMUILanguage.getText("\\name1");
		assertTrue(row.startsWith("Bob ") && row.endsWith(" 5"));
		String name = row.substring(0, row.length() - 2);
		assertTrue(KMUIFont.text_string_width(name) >= KMUIFont.text_string_width("WWWWWWWW"));
		assertTrue(KMUIFont.text_string_width(name.substring(1)) < KMUIFont.text_string_width("WWWWWWWW"));
		// With no canvas set, an unknown key gives null rather than an empty string.
		KMUILanguage.canvas = null;
		try {
			assertNull(KMUILanguage.getText("missing"));
		} finally {
			KMUILanguage.canvas = c;
		}
	}

	@Test
	public void getNextCharacterDecodesUtf8() throws Exception {
		InputStream in = bytes('A', 0xC3, 0xA9, 0xE2, 0x82, 0xAC);
		assertEquals('A', KMUILanguage.getNextCharacter(in));
		assertEquals(0xE9, KMUILanguage.getNextCharacter(in));
		assertEquals(0x20AC, KMUILanguage.getNextCharacter(in));
		assertEquals(-1, KMUILanguage.getNextCharacter(in));
		// A lead byte followed by 0xFF returns -1, while one followed by 'A' throws IOException.
		assertEquals(-1, KMUILanguage.getNextCharacter(bytes(0xC3, 0xFF)));
		try {
			KMUILanguage.getNextCharacter(bytes(0xC3, 'A'));
			fail("no exception");
		} catch (IOException e) {
			assertEquals("Bad UTF-8 Encoding encountered", e.getMessage());
		}
	}

	@Test
	public void fontWidthsAndWrappedHeightsAgreeWithDrawing() {
		// Each of these letters is 8 px wide and a blank adds WCHARBLANK_MEDIUM; '~' measures 0.
		assertEquals(16, KMUIFont.text_string_width("AB"));
		assertEquals(16 + KMUIFont.WCHARBLANK_MEDIUM, KMUIFont.text_string_width("A B"));
		assertEquals(0, KMUIFont.text_string_width("~"));
		Graphics g = Image.createImage(176, 220).getGraphics();
		String[] texts = {"", "word", "one two three four five six seven", "averyveryverylongword and  more", " lead"};
		for (String text : texts) {
			for (int width : new int[] {20, 60, 200}) {
				// The height that drawing returns must equal the height measured without a
				// Graphics, for every text and width pair.
				assertEquals(text + " at " + width, KMUIFont.drawWrappedString(g, text, 3, 7, width, true),
						KMUIFont.getHeightWrappedString(null, text, 3, 7, width, true));
			}
		}
		assertTrue(KMUIFont.getHeightWrappedString(null, texts[2], 0, 7, 60, false)
				> KMUIFont.getHeightWrappedString(null, texts[2], 0, 7, 200, false) + KMUIFont.HCHARS_MEDIUM);
	}

	@Test
	public void softKeyTables() {
		assertTrue(KMUIScreen.isRightSoftkeyPressed(0, -7));
		assertTrue(KMUIScreen.isRightSoftkeyPressed(Integer.MIN_VALUE, -7));
		assertTrue(KMUIScreen.isRightSoftkeyPressed(10, -203));
		assertFalse(KMUIScreen.isRightSoftkeyPressed(5, -4));
		assertFalse(KMUIScreen.isRightSoftkeyPressed(0, -6));
		assertTrue(KMUIScreen.isLeftSoftkeyPressed(0, -6));
		assertTrue(KMUIScreen.isLeftSoftkeyPressed(8, -1));
		assertFalse(KMUIScreen.isLeftSoftkeyPressed(1, -1));
	}

	@Test
	public void storedScoresReadBackHighestFirst() throws Exception {
		// With the sorting flag set, reading three of four scores drops the lowest, a's 5, and
		// returns the rest highest first.
		KMUIScreen.writeData("T", new String[] {"a", "b", "c", "d"}, new int[] {5, 30, 12, 7});
		String[] names = new String[3];
		int[] points = new int[3];
		KMUIScreen.readData("T", names, points, 3, true);
		assertEquals("[b, c, d]", java.util.Arrays.toString(names));
		assertEquals("[30, 12, 7]", java.util.Arrays.toString(points));
		assertEquals(RecordComparator.EQUIVALENT, new ComparatorInt().compare(record("x", 4), record("y", 4)));
	}
}
