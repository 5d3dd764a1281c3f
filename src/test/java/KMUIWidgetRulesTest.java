/*
 * Builds widgets, panels, button lists and a text field directly from hand-filled KMUIParametres,
 * outside any screen, and checks the sizes, positions, focus moves, key results and posted
 * messages that come out. A device is started once so images and the medium font load, and keys a,
 * b and c are put into the language table for button lists to look up. Panels and widgets post to
 * the shared KMUIMessage.vMessages, which each test starts with empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layout, focus and key rules of the widget kit: KMUIWidget, KMUIPanel, KMUIButtonList and
 * KMUITextField.
 */
public class KMUIWidgetRulesTest extends Phone {

	@BeforeClass
	public static void startDevice() throws Exception {
		device();
		KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabled.png", 0);
		// Button-list texts are keys into this table, so 'a$b$c' shows Alpha, Beta and Gamma.
		KMUILanguage.hashTexts.put("a", "Alpha");
		KMUILanguage.hashTexts.put("b", "Beta");
		KMUILanguage.hashTexts.put("c", "Gamma");
	}

	@Before
	public void clearMessages() {
		// Without this, messages left by an earlier test would be counted by
		// panelKeepsAtMostMaxWidgets and read through lastElement.
		KMUIMessage.vMessages.removeAllElements();
	}

	private static KMUIParametres par(String name, int screenW, int screenH) {
		KMUIParametres p = new KMUIParametres();
		p.name = name;
		p.screenW = screenW;
		p.screenH = screenH;
		p.initScreenX = 0;
		p.initScreenY = 0;
		return p;
	}

	private static KMUIWidget widget(Consumer<KMUIParametres> set) throws Exception {
		KMUIParametres p = par("W", 200, 100);
		set.accept(p);
		return new KMUIWidget(p);
	}

	private static KMUIPanel panel(int w, int h) throws Exception {
		KMUIParametres p = par("P", w, h);
		p.prefW = w;
		p.prefH = h;
		p.margin = 2;
		p.posH = KMUIParametres.POS_LEFT;
		p.posV = KMUIParametres.POS_TOP;
		KMUIPanel panel = new KMUIPanel(p);
		panel.init();
		return panel;
	}

	/** A list of one button per text, 20 high, added to the panel. */
	private static KMUIButtonList list(KMUIPanel panel, String texts, int count, int filled) throws Exception {
		return list(panel, texts, count, filled, p -> {});
	}

	/** The same list, with more params set before it is added. */
	private static KMUIButtonList list(KMUIPanel panel, String texts, int count, int filled, Consumer<KMUIParametres> set) throws Exception {
		// tmp3 must equal the number of '$'-separated keys in tmp5, or adding the list throws.
		KMUIParametres p = new KMUIParametres();
		p.name = "L" + texts;
		p.w100 = 100;
		p.prefH = 20;
		p.margin = 1;
		p.tmp1 = 0;
		p.tmp2 = 0;
		p.tmp3 = count;
		p.tmp4 = 2;
		p.tmp5 = texts;
		p.filled = filled;
		set.accept(p);
		panel.addButtonList(p);
		return (KMUIButtonList) last(panel);
	}

	private static KMUIWidget last(KMUIPanel panel) throws Exception {
		KMUIWidget[] widgets = (KMUIWidget[]) get(panel, "widgets");
		int n = (Integer) get(panel, "currentWidget");
		return widgets[n - 1];
	}

	private static void assertInvalid(Consumer<KMUIParametres> set) {
		try {
			widget(set);
			fail("no exception");
		} catch (Exception e) {
			assertEquals("Invalid param", e.getMessage());
		}
	}

	@Test
	public void widgetSizesComeFromPercentagesThenPreferredSizes() throws Exception {
		KMUIWidget w = widget(p -> { p.w100 = 50; p.h100 = 20; });
		// Percentages of the 200x100 screen: 50% of 200 is 100 and 20% of 100 is 20; a prefW of 30
		// then overrides the width only.
		assertEquals(100, w.w);
		assertEquals(20, w.h);
		w = widget(p -> { p.w100 = 50; p.h100 = 20; p.prefW = 30; });
		assertEquals(30, w.w);
		assertEquals(20, w.h);
	}

	@Test
	public void widgetAlignmentsAndExplicitCoordinates() throws Exception {
		KMUIWidget w = widget(p -> { p.prefW = 40; p.prefH = 10; p.posH = KMUIParametres.POS_RIGHT; p.posV = KMUIParametres.POS_BOOTOM; });
		// Right and bottom give screen minus size, 200-40=160 and 100-10=90; centre gives
		// (200-40)/2=80 and (100-10)/2=45; prefX and prefY win over any alignment.
		assertEquals(160, w.x);
		assertEquals(90, w.y);
		w = widget(p -> { p.prefW = 40; p.prefH = 10; p.posH = KMUIParametres.POS_CENTER; p.posV = KMUIParametres.POS_CENTER; });
		assertEquals(80, w.x);
		assertEquals(45, w.y);
		w = widget(p -> { p.prefW = 40; p.prefH = 10; p.posH = KMUIParametres.POS_LEFT; p.posV = KMUIParametres.POS_TOP; });
		assertEquals(0, w.x);
		assertEquals(0, w.y);
		w = widget(p -> { p.prefW = 40; p.prefH = 10; p.posH = KMUIParametres.POS_RIGHT; p.prefX = 7; p.prefY = 9; });
		assertEquals(7, w.x);
		assertEquals(9, w.y);
	}

	@Test
	public void widgetRejectsMissingOrWrongParams() {
		try {
			new KMUIWidget(null);
			fail("no exception");
		} catch (Exception e) {
			assertEquals("Invalid param", e.getMessage());
		}
		assertInvalid(p -> p.name = null);
		assertInvalid(p -> p.screenW = -1);
		assertInvalid(p -> p.initScreenX = -1);
		// A vertical constant as posH, or a horizontal one as posV, is rejected just like a
		// missing name or a negative size or origin.
		assertInvalid(p -> p.posH = KMUIParametres.POS_TOP);
		assertInvalid(p -> p.posV = KMUIParametres.POS_LEFT);
	}

	@Test
	public void buttonListSplitsItsTextsAndChecksTheirCount() throws Exception {
		KMUIButtonList l = list(panel(200, 200), "a$b$c", 3, 1);
		assertEquals("[Alpha, Beta, Gamma]", java.util.Arrays.toString((String[]) get(l, "texts")));
		// The keys resolve to their texts, and three 20 px buttons with the list's extra spacing
		// make 64 px.
		assertEquals(3 * 20 + 2 * 2, l.h);
		try {
			list(panel(200, 200), "a$b$c", 4, 1);
			fail("no exception");
		} catch (Exception e) {
			assertEquals("ivalid params", e.getMessage());
		}
	}

	@Test
	public void buttonListTilesEachBitmapAtItsOwnMiddleWidth() throws Exception {
		KMUIButtonList l = list(panel(200, 200), "a", 1, 1, p -> {
			p.memory = 1;
			p.tmp1 = 2;
			p.tmp2 = 1;
			p.bitmap = "/boton1.png"; // 40 wide
			p.bitmap2 = "/luna.png"; // 24 wide, its colour 0xfafac8
		});
		int[] rgb = new int[1];
		((Image) get(l, "image")).getRGB(rgb, 0, 1, 2 * l.w - 3, 10, 1, 1);
		assertEquals(0xfafac8, rgb[0] & 0xffffff);
	}

	@Test
	public void buttonListKeysStopAtTheEndsAndFirePostsTheSelection() throws Exception {
		KMUIButtonList l = list(panel(200, 200), "a$b$c", 3, 1);
		l.setFocusDownwards();
		// At the first item UP returns 0; two DOWNs reach index 2 and a third returns 0, so the
		// selection stops at the ends instead of wrapping.
		assertEquals(0, l.keyPressed(Canvas.UP));
		assertEquals(1, l.keyPressed(Canvas.DOWN));
		assertEquals(1, l.keyPressed(Canvas.DOWN));
		assertEquals(0, l.keyPressed(Canvas.DOWN));
		assertEquals(2, l.getSelected());
		KMUIMessage.vMessages.removeAllElements();
		assertEquals(1, l.keyPressed(Canvas.FIRE));
		KMUIMessage m = (KMUIMessage) KMUIMessage.vMessages.elementAt(0);
		assertEquals("La$b$c", m.idWidget);
		assertEquals(KMUIMessage.MESSAGE_PRESSED, m.message);
		assertEquals(2, m.index);
		assertEquals(l, m.instance);
		l.setChecked(1);
		l.setChecked(2);
		// setChecked keeps the previous checked index, so after 1 then 2 the last checked is 1 and
		// the current one is 2.
		assertEquals(1, l.getLastChecked());
		assertEquals(2, l.getChecked());
	}

	@Test
	public void panelStacksWidgetsUnderEachOther() throws Exception {
		KMUIPanel wide = panel(200, 200);
		KMUIWidget first = list(wide, "a", 1, 0);
		// Each list is 20 high; in the 200-wide panel the next one starts DY below it, in the
		// 100-wide panel only 2 below.
		assertEquals(0, first.y);
		assertEquals(20 + KMUIPanel.DY, list(wide, "b", 1, 0).y);
		KMUIPanel narrow = panel(100, 200);
		list(narrow, "a", 1, 0);
		assertEquals(20 + 2, list(narrow, "b", 1, 0).y);
	}

	@Test
	public void panelFocusSkipsWidgetsThatCantTakeIt() throws Exception {
		KMUIPanel panel = panel(200, 200);
		list(panel, "a", 1, 0);
		KMUIButtonList top = list(panel, "b", 1, 1);
		list(panel, "c", 1, 0);
		KMUIButtonList bottom = list(panel, "a$b", 2, 1);
		// Focus skips the unfilled list to the first filled one; DOWN then leaves its single item
		// for the next filled list, clearing the first one's selection, and returns 0 only at the
		// last item.
		assertEquals(1, panel.setFocusDownwards());
		assertEquals(0, top.getSelected());
		assertEquals(1, panel.keyPressed(Canvas.DOWN));
		assertEquals(-1, top.getSelected());
		assertEquals(0, bottom.getSelected());
		assertEquals(1, panel.keyPressed(Canvas.DOWN));
		assertEquals(1, bottom.getSelected());
		assertEquals(0, panel.keyPressed(Canvas.DOWN));
		assertEquals(1, panel.keyPressed(Canvas.UP));
		assertEquals(1, panel.keyPressed(Canvas.UP));
		assertEquals(0, top.getSelected());
		assertEquals(-1, bottom.getSelected());
		assertEquals(0, panel.keyPressed(Canvas.UP));
	}

	@Test
	public void panelKeepsAtMostMaxWidgets() throws Exception {
		KMUIPanel panel = panel(200, 200);
		for (int i = 0; i <= KMUIPanel.MAX_WIDGETS; i++) list(panel, "a", 1, 0);
		// One list past MAX_WIDGETS is added; the count stops at MAX_WIDGETS and the messages
		// number MAX_WIDGETS as well.
		assertEquals(KMUIPanel.MAX_WIDGETS, (int) (Integer) get(panel, "currentWidget"));
		assertEquals(KMUIPanel.MAX_WIDGETS, KMUIMessage.vMessages.size());
	}

	@Test
	public void textFieldEditsByGameActionAndPostsEachChange() throws Exception {
		KMUIPanel panel = panel(200, 200);
		KMUIParametres p = new KMUIParametres();
		p.name = "TNAME";
		p.w100 = 90;
		p.h100 = 10;
		p.margin = 1;
		p.tmp5 = "";
		p.filled = 1;
		panel.addTextField(p);
		KMUIWidget field = last(panel);
		KMUIButtonList ok = list(panel, "a", 1, 1);
		panel.setFocusDownwards();
		KMUIMessage.vMessages.removeAllElements();

		// filled 1 made the field focusable; LEFT on its empty text changes nothing and returns 0.
		assertEquals(0, field.keyPressed(Canvas.LEFT));
		assertEquals(1, field.keyPressed(Canvas.UP));
		KMUIMessage m = (KMUIMessage) KMUIMessage.vMessages.lastElement();
		assertEquals("TNAME", m.idWidget);
		assertEquals(KMUIMessage.MESSAGE_CHANGED, m.message);
		assertEquals("A", m.opt);
		assertEquals(1, m.index);
		for (int i = 0; i < 25; i++) field.keyPressed(Canvas.UP);
		assertEquals("Z", ((KMUIMessage) KMUIMessage.vMessages.lastElement()).opt);
		field.keyPressed(Canvas.UP);
		assertEquals("A", ((KMUIMessage) KMUIMessage.vMessages.lastElement()).opt);
		// Seven RIGHTs grow A to eight letters, MAX_LETTERS; the next RIGHT returns 0 and posts
		// nothing.
		for (int i = 0; i < 7; i++) assertEquals(1, field.keyPressed(Canvas.RIGHT));
		int posted = KMUIMessage.vMessages.size();
		assertEquals(0, field.keyPressed(Canvas.RIGHT));
		assertEquals(posted, KMUIMessage.vMessages.size());
		// LEFT drops one letter, and the message's index carries the new length, 7.
		assertEquals(1, field.keyPressed(Canvas.LEFT));
		m = (KMUIMessage) KMUIMessage.vMessages.lastElement();
		assertEquals("AAAAAAA", m.opt);
		assertEquals(7, m.index);
		// FIRE is not an edit key, so the field returns 0.
		assertEquals(0, field.keyPressed(Canvas.FIRE));

		assertEquals(-1, ok.getSelected());
		// DOWN from the field moves focus to the list below it, selecting its item.
		assertEquals(1, panel.keyPressed(Canvas.DOWN));
		assertEquals(0, ok.getSelected());
	}
}
