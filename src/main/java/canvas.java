/*
 * Runs a MIDlet's full-screen interface as a state machine driven by one loop thread. Each pass of
 * run drains queued widget messages, checks timers and, when changeState has set load, starts a
 * loader thread that frees the old screen and builds the new one's panel and images. While load is
 * set, paint only draws a spinner; otherwise it draws the game scene through paintGame, or the
 * background, panel and soft-key image. keyPressed maps keys to game actions and offers them to
 * the panel first, acting on them only when the panel returns 0. Sound and language are read from
 * the "OPTS" store at start and written back when the loop ends, and scores go to the "RANKING"
 * store.
 */
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * This Class is used to handle all elements of canvas used to show the UI to user
 */
public class canvas extends KMUICanvas implements Runnable {

	/**
	 * Kept so that run can call notifyDestroyed once its loop ends.
	 */
	private MIDlet mid;
	/**
	 * Current screen, one of the STATE_ constants. It is set through changeState, except in the
	 * loader and the ranking prompt, which write it directly while a load pass is already running.
	 */
	int state;
	/**
	 * Raised by changeState. While it is true, paint shows only the spinner and each run pass
	 * starts a loader thread, which clears it after building the screen.
	 */
	boolean load;
	/**
	 * Widget container for the current screen. It is null on screens without widgets, after
	 * freeRes, and while the small-screen intro pause is running.
	 */
	KMUIPanel panel;
	/**
	 * Screen width, read in paint on every loading frame. Layouts branch on w <= 132 and w == 208.
	 */
	int w;
	/**
	 * Screen height. paint replaces any value below 128 with 118.
	 */
	private int h;
	/**
	 * Set when leaving the language or init screen. The loader then rereads the text file before
	 * building the next screen and clears the flag.
	 */
	boolean changeLanguage;
	/**
	 * Index chosen in the ranking prompt. A value of 1 leads to name entry; any other value leads
	 * back to the menu.
	 */
	private int enterRanking;
	/**
	 * Time the logo finished loading. run leaves the logo 2500 ms after it.
	 */
	private long timeLogo;

	/**
	 * paint tests state < STATE_LOGO, so only STATE_PRE relies on its value being below the
	 * others. Every other constant is only compared for equality.
	 */
	private static final int STATE_PRE = -2;
	private static final int STATE_LOGO = -1;
	private static final int STATE_INIT = 0;
	private static final int STATE_SOUND = 1;
	private static final int STATE_MENU = 2;
	private static final int STATE_INFO = 3;
	private static final int STATE_LANGUAGE = 4;
	private static final int STATE_ABOUT = 5;
	private static final int STATE_LEGAL = 6;
	private static final int STATE_LEGAL2 = 7;
	private static final int STATE_INTRO = 8;
	private static final int STATE_NAME = 9;
	private static final int STATE_TESTS = 10;
	private static final int STATE_RANKING = 11;
	private static final int STATE_GAME = 12;
	private static final int STATE_RESULT = 13;
	private static final int STATE_ENTERRANKING = 14;

	/**
	 * Full-screen background. On menu screens paint draws it once per screen; in the game it is
	 * drawn on every frame.
	 */
	Image back;
	Image logo;
	Image soft1;
	Image soft2;
	/**
	 * Index of the intro text last loaded. The loader pre-increments it, so the test buttons set
	 * it one below the first intro, and loadResGame picks the game from its final value.
	 */
	int nintro;
	/**
	 * Intros shown in the current test. When it reaches 4, the next intro load starts the game
	 * instead.
	 */
	int introsShown;
	/**
	 * True once saved options were found. loadResInit then goes straight to the menu instead of
	 * the language screen.
	 */
	private boolean initiated;
	/**
	 * True while keyPressed runs. paintGame returns without drawing during that time.
	 */
	boolean inkeyb;

	/**
	 * Class constructor.
	 *
	 * @param	mid 	MIDlet. Used to create the canvas.
	 */
	public canvas(MIDlet mid) {
		this.mid = mid;
		// Done before the first state change, so language handling is set up before any text is
		// read.
		KMUILanguage.init(this);
		// Sets load with STATE_PRE, so the loop's first pass starts a loader that runs loadResPre.
		changeState(STATE_PRE);
		// Full-screen mode is set before the loop thread starts, so the sizes paint reads into w
		// and h are the full-screen ones.
		setFullScreenMode(true); //Fullscreen? True or False
		(new Thread(this)).start(); //Start the canvas Thread
	}

	/**
	 * Handles next screen to be shown.
	 *
	 * @param	State 	next state.
	 */
	private void changeState(int State) {
		// The state being left is tested before it is overwritten. Leaving the language or init
		// screen marks the texts for reloading, so a language picked there takes effect on the
		// next screen.
		if (state == STATE_LANGUAGE || state == STATE_INIT) {
			changeLanguage = true;
		}
		// Hands the work to run, which starts the loader on its next pass.
		load = true; //Attiva il caricamento
		state = State;
		// Makes paint draw the new screen's background and logo once before it draws only widgets
		// on top.
		firstRun = true;
	}

	/**
	 * Add texts or some especial KMUIStrings to the View
	 *
	 * @param	label
	 */
	public String getText(String label) {
		// Result text key: "r" + (6 - estado). For example, a completed game leaves estado at 4,
		// which gives the key "r2".
		if (label.compareTo("/res") == 0) {
			// estado only rises during play, so a higher estado gives a lower key number.
			int es = 6 - estado;
			return "r" + es;
		}
		// Pads name1 with spaces until it is as wide as eight W's in the current font, then
		// appends the score. This lines up the three score columns.
		if (label.compareTo("\\name1") == 0) {
			String s = name1;
			while (KMUIFont.text_string_width(s) < KMUIFont.text_string_width("WWWWWWWW")) {
				s += " ";
			}
			// Example: name1 "---" with points1 0 becomes "---" plus padding, a space and "0".
			return s + " " + points1;
		}
		if (label.compareTo("\\name2") == 0) {
			String s = name2;
			while (KMUIFont.text_string_width(s) < KMUIFont.text_string_width("WWWWWWWW")) {
				s += " ";
			}
			return s + " " + points2;
		}
		if (label.compareTo("\\name3") == 0) {
			String s = name3;
			while (KMUIFont.text_string_width(s) < KMUIFont.text_string_width("WWWWWWWW")) {
				s += " ";
			}
			return s + " " + points3;
		}
		// Any label not handled above yields an empty string.
		return "";
	}

	/**
	 * Add texts or some especial KMUIStrings to the View
	 *
	 * @param	label
	 */
	public String getImage(String label) {
		// Score image for the result screen: "/0" + (5 - estado) + ".png". For example, estado 4
		// gives "/01.png" and estado 0 gives "/05.png".
		if (label.compareTo("\\res") == 0) {
			int es = 5 - estado;
			// The key checked here starts with a backslash, while the matching text key in getText
			// starts with a slash.
			return "/0" + es + ".png";
		}
		return "";
	}

	/**
	 * Load the resources needed by the logo
	 * @throws Exception
	 */
	final void loadResLogo() throws Exception {
		// Loads the logo background. Its load time is kept so that run can time the 2500 ms
		// display.
		back = Image.createImage("/l.png");
		timeLogo = (new Date()).getTime();
	}

	/**
	 * Function to load the resources needed by the presentation state
	 * @throws Exception
	 */
	final void loadResPre() throws Exception {
		//Initialize KMUI data
		String[] sData = new String[2];
		// Two name/value pairs, one holding the sound setting and one holding the language code.
		int[] iData = new int[2];
		// A null first name after this call means no options were saved. In that case the language
		// keeps its default and initiated stays false.
		KMUIScreen.readData("OPTS", sData, iData, 2, false);
		if (sData[0] != null) {
			int s;
			int l;
			// The pair order is checked by name, so either stored order is read correctly. run
			// saves "sound" first.
			if (sData[0].compareTo("sound") == 0) {
				s = iData[0];
				l = iData[1];
			} else {
				s = iData[1];
				l = iData[0];
			}
			KMUIScreen.sound = s;
			// Codes 0 to 6 follow the same order as run's save table and the language list
			// indexes. Any other code leaves the language unchanged.
			if (l == 0) {
				KMUILanguage.language = "en";
			} else if (l == 1) {
				KMUILanguage.language = "it";
			} else if (l == 2) {
				KMUILanguage.language = "pt";
			} else if (l == 3) {
				KMUILanguage.language = "de";
			} else if (l == 4) {
				KMUILanguage.language = "fr";
			} else if (l == 5) {
				KMUILanguage.language = "es";
			} else if (l == 6) {
				KMUILanguage.language = "pl";
			}
			sData[0] = null; //Free memory
			sData[1] = null;
			sData = null;
			iData = null;
			// Makes loadResInit skip the language screen on this start.
			initiated = true;
		}
		//Set language
		KMUILanguage.readTextFile("/text.xml", getClass());
		// This call runs inside the loader thread. The STATE_PRE branch never clears load, so the
		// load that changeState sets here makes the next loop pass load the logo.
		changeState(STATE_LOGO);
	}

	/**
	 * Delete all elements of the screen
	 */
	final void freeRes() {
		// Called by the loader before building most screens, so only one screen's panel and images
		// are held at a time.
		if (panel != null) {
			panel.delete();
		}
		back = null;
		logo = null;
		soft1 = null;
		soft2 = null;
		panel = null;
		// Asks the VM to reclaim the dropped images before the next screen allocates its own.
		System.gc();
	}

	/**
	 * Paint soft left Image
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 *
	 * @param	im 		Soft left Image
	 */
	private void drawSoftLeft(Graphics g, Image im) {
		// Anchors the image to the bottom-left corner using the stored height h.
		g.drawImage(im, 0, h - im.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paint soft Right Image
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 *
	 * @param	im 		Soft Right Image
	 */
	private void drawSoftRight(Graphics g, Image im) {
		// Anchors to the bottom-right corner. For example, with w 176 and a 40-pixel-wide image,
		// it is drawn at x 136.
		g.drawImage(im, w - im.getWidth(), h - im.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Function to load the resources needed by the language state
	 * @throws Exception
	 */
	final void loadResLanguage() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the radiobuttons
		KMUIParametres par2 = new KMUIParametres();

		//parameter for the label
		KMUIParametres par22 = new KMUIParametres();

		par.name = "PANEL1";
		par.w100 = 85;
		par.h100 = 80;
		par.posH = KMUIParametres.POS_CENTER;
		par.posV = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.memory = 1;
		// The panel is given the current screen size so it can lay itself out from the sizing
		// fields.
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;

		// This second assignment replaces the 1 set above, so the panel is built with -1.
		par.memory = -1;
		par22.name = "BLABEL";
		par22.w100 = 90;
		par22.h100 = 12;
		par22.posH = KMUIParametres.POS_LEFT;
		par22.margin = 1;
		par22.marginColor = 0xff0000;
		par22.color = 0xd6d6d6;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 0;
		// The label is a single item (tmp3 = 1) showing text key "l1".
		par22.tmp5 = "l1";
		par22.filled = 0;

		par2.name = "BLANGUAGE";
		par2.w100 = 90;
		par2.h100 = 10;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xffffff;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		// tmp3 equals the number of $-separated keys in tmp5 in every list here: seven for this
		// list.
		par2.tmp3 = 7;
		par2.tmp4 = 2;
		// Item order matches the language indexes 0 to 6 handled for BLANGUAGE in resolveMessages
		// and the codes saved to OPTS.
		par2.tmp5 = "l2$l3$l4$l5$l6$l7$l8";
		par2.checkedImages = "/rb.png";
		par2.filled = 1;
		par2.bitmap = "/boton1.png";
		par2.bitmap2 = "/boton2.png";

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		// The label is added before the list, so it sits above it in the panel.
		panel.addButtonList(par22); //Label
		panel.addButtonList(par2); //languages
		panel.setFocusDownwards();
		// soft1 is the right soft-key image. It must be non-null for the right soft key to do
		// anything in keyPressed.
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the name state
	 * @throws Exception
	 */
	final void loadResName() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the text
		KMUIParametres par2 = new KMUIParametres();

		//parameters for the button
		KMUIParametres par22 = new KMUIParametres();

		//parameters for the label
		KMUIParametres par23 = new KMUIParametres();

		// Cleared so the soft key stays hidden, and BNAME presses are ignored, until the text
		// field reports some text.
		name = "";

		par23.name = "LNAME";
		par23.w100 = 100;
		par23.h100 = 10;
		par23.posV = KMUIParametres.POS_TOP;
		par23.margin = 0;
		par23.marginColor = 0xff0006;
		par23.color = 0xd6d6d6;
		par23.memory = -1;
		par23.tmp1 = 13;
		par23.tmp2 = 1;
		par23.tmp3 = 1;
		par23.tmp4 = 2;
		par23.tmp5 = "nom";
		par23.selectedColor = 0x000000;
		par23.filled = 0;
		
		par.name = "PAINTRO";
		par.prefW = 136;
		par.prefH = 130;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xffffff;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = 1;
		par2.name = "TNAME";
		par2.w100 = 90;
		par2.h100 = 10;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xffffff;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 1;
		par2.tmp4 = 2;
		// The field starts empty. Each edit comes back as a TNAME MESSAGE_CHANGED message whose
		// opt is copied into name.
		par2.tmp5 = "";
		par2.selectedColor = 0x000000;
		par2.filled = 1;
		par22.name = "BNAME";
		par22.prefW = 14;
		par22.h100 = 10;
		par22.posH = KMUIParametres.POS_CENTER;
		par22.margin = 0;
		par22.marginColor = 0xff0006;
		par22.color = 0xc2f9c2;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 2;
		par22.tmp5 = "no";
		par22.selectedColor = 0x000000;
		par22.filled = 1;
		par22.leftImages = "/puntet.png";
		par22.rightImages = "/puntet.png";
		back = Image.createImage("/wall.png");

		//Create panel

		panel = new KMUIPanel(par);
		panel.init();
		// Label, then text field, then the confirm button BNAME, whose press saves the score.
		panel.addButtonList(par23); //Label
		panel.addTextField(par2); //message
		panel.addButtonList(par22); //ok
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the tests screen
	 * @throws Exception
	 */
	final void loadResTests() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameters for the test buttons
		KMUIParametres par22 = new KMUIParametres();
		KMUIParametres par23 = new KMUIParametres();
		KMUIParametres par24 = new KMUIParametres();
		KMUIParametres par25 = new KMUIParametres();

		par.name = "PAINTRO";
		par.w100 = 95;
		par.h100 = 82;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 4;
		par.marginColor = 0xd6d6d6;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = 1;

		// Each of the four test buttons, when pressed, sets nintro to -1, 3, 7 or 11. This selects
		// intros 0–3, 4–7, 8–11 or 12–15 and then game 0, 1, 2 or 3.
		par25.name = "BTEST0"; //Avatar 01
		par25.w100 = 100;
		par25.prefH = 37;
		par25.posH = KMUIParametres.POS_CENTER;
		par25.margin = 0;
		par25.marginColor = 0xd6d6d6;
		par25.color = 0xd6d6d6;
		par25.memory = 1;
		par25.tmp1 = 13;
		par25.tmp2 = 1;
		par25.tmp3 = 1;
		par25.tmp4 = 2;
		par25.tmp5 = "t2";
		par25.selectedColor = 0x575757;
		par25.filled = 1;
		par25.leftImages = "/avatar01.png";
		
		par22.name = "BTEST1"; //Avatar 02
		par22.w100 = 100;
		par22.prefH = 37;
		par22.posH = KMUIParametres.POS_CENTER;
		par22.margin = 0;
		par22.marginColor = 0xd6d6d6;
		par22.color = 0xd6d6d6;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 2;
		par22.tmp5 = "t3";
		par22.selectedColor = 0x575757;
		par22.filled = 1;
		par22.leftImages = "/avatar02.png";

		par23.name = "BTEST2"; //Avatar 03
		par23.w100 = 100;
		par23.prefH = 37;
		par23.posH = KMUIParametres.POS_CENTER;
		par23.margin = 0;
		par23.marginColor = 0xd6d6d6;
		par23.color = 0xd6d6d6;
		par23.memory = 1;
		par23.tmp1 = 13;
		par23.tmp2 = 1;
		par23.tmp3 = 1;
		par23.tmp4 = 2;
		par23.tmp5 = "t4";
		par23.selectedColor = 0x575757;
		par23.filled = 1;
		par23.leftImages = "/avatar03.png";

		par24.name = "BTEST3"; //Avatar 04
		par24.w100 = 100;
		par24.prefH = 37;
		par24.posH = KMUIParametres.POS_CENTER;
		par24.margin = 0;
		par24.marginColor = 0xd6d6d6;
		par24.color = 0xd6d6d6;
		par24.memory = 1;
		par24.tmp1 = 13;
		par24.tmp2 = 1;
		par24.tmp3 = 1;
		par24.tmp4 = 2;
		par24.tmp5 = "t5";
		par24.selectedColor = 0x575757;
		par24.filled = 1;
		par24.leftImages = "/avatar04.png";


		back = Image.createImage("/wall.png");

		//Create panels
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par25);
		panel.addButtonList(par22);
		panel.addButtonList(par23);
		panel.addButtonList(par24);
		panel.setFocusDownwards();
		// On this screen the right soft key returns to the menu.
		soft1 = Image.createImage("/back.png");
	}

	/**
	 * Function to load the resources needed by the result screen
	 * @throws Exception
	 */
	final void loadResResult() throws Exception {
		// Stops the game music before the result screen.
		closeMusic();

		Thread.sleep(20);
		// Switches back to the medium font set, since the game screen loaded its own font.
		KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabled.png", 0);

		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameters for the buttons
		KMUIParametres par22 = new KMUIParametres();
		KMUIParametres par25 = new KMUIParametres();

		par.name = "PAINTRO";
		par.w100 = 80;
		par.prefH = 175;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;

		
		// Title row. Its left image key is resolved by getImage into a per-score picture.
		par25.name = "BNAME";
		par25.w100 = 100;
		par25.h100 = 25;
		par25.posH = KMUIParametres.POS_CENTER;
		par25.margin = 1;
		par25.marginColor = 0xd6d6d6;
		par25.color = 0xd6d6d6;
		par25.memory = 1;
		par25.tmp1 = 13;
		par25.tmp2 = 1;
		par25.tmp3 = 1;
		par25.tmp4 = 2;
		par25.tmp5 = "r1";
		par25.selectedColor = 0xd6d6d6;
		par25.filled = 0;
		// The key "\\res" is the one getImage turns into "/0" + (5 - estado) + ".png".
		par25.leftImages = "\\res";
				
		par22.name = "BNAME";
		par22.w100 = 100;
		par22.h100 = 96;
		par22.posH = KMUIParametres.POS_CENTER;
		par22.posV = KMUIParametres.POS_CENTER;
		par22.margin = 12;
		par22.marginColor = 0xd6d6d6;
		par22.color = 0xd6d6d6;
		// This widget is built with memory 0, unlike the others on this screen.
		par22.memory = 0;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 2;
		// The key "/res" is the one getText turns into a result text key based on estado.
		par22.tmp5 = "/res";
		par22.selectedColor = 0xd6d6d6;
		par22.filled = 0;
		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par25); //Label
		panel.addButtonList(par22); //info
		panel.setFocusDownwards();
		// The right soft key and FIRE both move on to the ranking prompt.
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the ranking screen
	 * @throws Exception
	 */
	final void loadResRanking() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameters for the buttons
		KMUIParametres par22 = new KMUIParametres();
		KMUIParametres par23 = new KMUIParametres();
		KMUIParametres par24 = new KMUIParametres();
		KMUIParametres par25 = new KMUIParametres();


		par.name = "PAINTRO";
		par.prefW = 150;
		par.prefH = 190;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0x000000;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;

		
		// All four rows share the id BNAME. resolveMessages reacts to BNAME only when the message
		// is a press and name is non-empty.
		par25.name = "BNAME"; //Title
		par25.w100 = 100;
		par25.h100 = 30;
		par25.posH = KMUIParametres.POS_CENTER;
		par25.margin = 0;
		par25.marginColor = 0xd6d6d6;
		par25.color = 0xd6d6d6;
		par25.memory = 1;
		par25.tmp1 = 13;
		par25.tmp2 = 1;
		par25.tmp3 = 1;
		par25.tmp4 = 2;
		par25.tmp5 = "m3";
		par25.selectedColor = 0xd6d6d6;
		par25.filled = 0;
		par25.leftImages = "/escudo_ranking.png";
		
		par22.name = "BNAME"; //Best Score
		par22.w100 = 70;
		par22.h100 = 20;
		par22.posH = KMUIParametres.POS_CENTER;
		par22.margin = 0;
		par22.marginColor = 0xd6d6d6;
		par22.color = 0xd6d6d6;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 2;
		// The getText keys for the three ranking rows. Both routes into STATE_RANKING read name1
		// to name3 and points1 to points3 before changing state.
		par22.tmp5 = "\\name1";
		par22.selectedColor = 0xd6d6d6;
		par22.filled = 0;
		par22.leftImages = "/copa1.png";

		par23.name = "BNAME"; //Best Other Score
		par23.w100 = 70;
		par23.h100 = 20;
		par23.posH = KMUIParametres.POS_CENTER;
		par23.margin = 0;
		par23.marginColor = 0xd6d6d6;
		par23.color = 0xd6d6d6;
		par23.memory = 1;
		par23.tmp1 = 13;
		par23.tmp2 = 1;
		par23.tmp3 = 1;
		par23.tmp4 = 2;
		par23.tmp5 = "\\name2";
		par23.selectedColor = 0xd6d6d6;
		par23.filled = 0;
		par23.leftImages = "/copa2.png";

		par24.name = "BNAME"; //Best Other Score
		par24.w100 = 70;
		par24.h100 = 20;
		par24.posH = KMUIParametres.POS_CENTER;
		par24.margin = 0;
		par24.marginColor = 0xd6d6d6;
		par24.color = 0xd6d6d6;
		par24.memory = 1;
		par24.tmp1 = 13;
		par24.tmp2 = 1;
		par24.tmp3 = 1;
		par24.tmp4 = 2;
		par24.tmp5 = "\\name3";
		par24.selectedColor = 0xd6d6d6;
		par24.filled = 0;
		par24.leftImages = "/copa3.png";

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par25); //Label
		panel.addButtonList(par22); //info
		panel.addButtonList(par23); //info
		panel.addButtonList(par24); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the intro screen
	 *
	 * @param	intro 	current intro message.
	 * @throws Exception
	 */
	final void loadResIntro(int intro) throws Exception {
		// Intro texts use the small font. It is reloaded only when the medium one is active.
		if (KMUIFont.s == KMUIFont.SIZE_MEDIUM) {
			// The font is reinitialised only when switching from medium, so later intros in a row
			// skip the reload.
			KMUIFont.init(KMUIFont.SIZE_SMALL, "/enableds.png", 0);
		}

		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameters for the buttons
		KMUIParametres par2 = new KMUIParametres();

		// Stored so that the next load can pre-increment it and so that loadResGame can pick the
		// game.
		nintro = intro;
		// Text key for this intro, for example "i5" for intro 5.
		String t = "i" + intro;


		par.name = "PAINTRO";
		par.w100 = 100;
		// A width of exactly 208 gets a taller text panel (50 instead of 36).
		if (w == 208) {
			par.h100 = 50;
		} else {
			par.h100 = 36;
		}

		par.posV = KMUIParametres.POS_BOOTOM;
		par.posH = KMUIParametres.POS_LEFT;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;

		par2.name = "BINTRO";
		par2.w100 = 87;
		par2.h100 = 100;
		par2.posH = KMUIParametres.POS_LEFT;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xd6d6d6;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 1;
		par2.tmp4 = 2;
		par2.tmp5 = t;
		par2.selectedColor = 0;
		par2.filled = 0;

		// Positions 0 and 2 of each group of four intros share two common images across all tests.
		// Positions 1 and 3 use the test's own image: intros 1 and 3 use "/1.png", 5 and 7 use
		// "/2.png", 9 and 11 use "/3.png", and any other index (13 or 15) uses "/4.png".
		if (intro == 0 || intro == 4 || intro == 8 || intro == 12) {
			back = Image.createImage("/leyendo.png");
		} else if (intro == 2 || intro == 6 || intro == 10 || intro == 14) {
			back = Image.createImage("/pasar.png");
		} else if (intro == 1 || intro == 3) {
			back = Image.createImage("/1.png");
		} else if (intro == 5 || intro == 7) {
			back = Image.createImage("/2.png");
		} else if (intro == 9 || intro == 11) {
			back = Image.createImage("/3.png");
		} else {
			back = Image.createImage("/4.png");
		}

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		// The right soft key on an intro goes back one intro, or to the tests screen from the
		// first one.
		soft1 = Image.createImage("/back.png");
	}

	/**
	 * Function to load the resources needed by the messages screen
	 * @throws Exception
	 */
	final void loadResMessage() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the button
		KMUIParametres par2 = new KMUIParametres();

		par.name = "PANELMES";
		par.w100 = 75;
		par.h100 = 75;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = 1;


		par2.name = "BMESSAGE";
		par2.w100 = 100;
		par2.h100 = 20;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xd6d6d6;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 4;
		par2.tmp4 = 2;
		// Four text keys shown as one four-item list (tmp3 = 4).
		par2.tmp5 = "ab1$ab2$ab3$ab4";
		par2.selectedColor = 0;
		par2.filled = 0;

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the legal screen
	 * @throws Exception
	 */
	final void loadResMessage2(int part) throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the button
		KMUIParametres par2 = new KMUIParametres();

		String t;
		// part 0 selects "leg1" and any other value selects "leg2". The loader passes 0 for
		// STATE_LEGAL and 1 for STATE_LEGAL2.
		if (part == 0) {
			t = "leg1";
		} else {
			t = "leg2";
		}


		par.name = "PANELMES";
		par.w100 = 75;
		par.h100 = 60;
		par.posV = KMUIParametres.POS_CENTER;
		par.posH = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = 1;

		par2.name = "BMESSAGE";
		par2.w100 = 100;
		par2.h100 = 100;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xd6d6d6;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 1;
		par2.tmp4 = 2;
		par2.tmp5 = t;
		par2.selectedColor = 0;
		par2.filled = 0;

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the information screen
	 * @throws Exception
	 */
	final void loadResInfo() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the button
		KMUIParametres par2 = new KMUIParametres();

		par.name = "PANEL3";
		par.w100 = 50;
		par.h100 = 40;
		par.posV = KMUIParametres.POS_BOOTOM;
		par.posH = KMUIParametres.POS_LEFT;
		par.margin = 2;
		par.marginColor = 0xf9af7d;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;

		par2.name = "BINFO";
		par2.w100 = 100;
		par2.h100 = 25;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xf9af7d;
		par2.color = 0xd6d6d6;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 4;
		par2.tmp4 = 0;
		// Index order matches the BINFO handling: 0 goes to legal, 1 to about, 2 to sound and 3 to
		// language.
		par2.tmp5 = "m5$m6$m7$m8";
		par2.selectedColor = 0;
		par2.filled = 1;
		par2.bitmap = "/boton1.png";
		par2.bitmap2 = "/boton2.png";

		back = Image.createImage("/menu.png");

		// Only "es" gets the first logo. Every other language gets the other image.
		if (KMUILanguage.language.compareTo("es") == 0) {
			logo = Image.createImage("/logo.png");
		} else {
			logo = Image.createImage("/logo_en.png");
		}
		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/back.png");
	}

	/**
	 * Function to load the resources needed by the menu screen
	 * @throws Exception
	 */
	final void loadResMenu() throws Exception {
		// Brings back the medium font after the intro screens left the small one active.
		if (KMUIFont.s == KMUIFont.SIZE_SMALL) {
			KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabled.png", 0);
		}

		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the button
		KMUIParametres par2 = new KMUIParametres();
		par.name = "PANEL3";
		par.w100 = 50;
		par.h100 = 40;
		par.posV = KMUIParametres.POS_BOOTOM;
		par.posH = KMUIParametres.POS_LEFT;
		par.margin = 2;
		par.marginColor = 0xf9af7d;
		par.color = 0xd6d6d6;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;

		par2.name = "BMENU";
		par2.w100 = 100;
		par2.h100 = 25;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xf9af7d;
		par2.color = 0xd6d6d6;
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 4;
		par2.tmp4 = 0;
		// Index order matches the BMENU handling: 0 opens tests, 1 info, 2 ranking, and anything
		// else ends the loop.
		par2.tmp5 = "m1$m2$m3$m4";
		par2.selectedColor = 0;
		par2.filled = 1;
		par2.bitmap = "/boton1.png";
		par2.bitmap2 = "/boton2.png";

		back = Image.createImage("/menu.png");

		if (KMUILanguage.language.compareTo("es") == 0) {
			logo = Image.createImage("/logo.png");
		} else {
			logo = Image.createImage("/logo_en.png");
		}
		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		// playMusic1 closes any running player first, so returning to the menu restarts the menu
		// music instead of layering it.
		playMusic1();
	}
    
    	

	/**
	 * Function to load the resources needed by the enter ranking screen
	 * @throws Exception
	 */
	final void loadResEnterRanking() throws Exception {

		// The three slots are preset to 0 so the comparison below works even if fewer entries come
		// back.
		String[] sData = new String[3];
		int[] iData = new int[3];
		iData[0] = 0;
		iData[1] = 0;
		iData[2] = 0;

		KMUIScreen.readData("RANKING", sData, iData, 3, true);
		// Example: with ranking scores 25000, 20000 and 15000, a score of 15000 skips the prompt
		// and 16000 shows it.
		if (points <= iData[2]) { //The score doesn't beat the last ranking entry, skip this panel
			loadResMenu();
			// Set directly because this already runs inside the loader. The loader clears load
			// right after, so the menu built above is what appears.
			state = STATE_MENU;
			iData = null;
			sData[0] = null;
			sData[1] = null;
			sData[2] = null;
			sData = null;
			return;
		}

		iData = null;
		sData[0] = null;
		sData[1] = null;
		sData[2] = null;
		sData = null;


		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the text
		KMUIParametres par2 = new KMUIParametres();
		KMUIParametres par22 = new KMUIParametres();


		par.name = "PANEL2";
		par.w100 = 85;
		par.h100 = 75;
		par.posH = KMUIParametres.POS_CENTER;
		par.posV = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.memory = 1;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;
		par.memory = -1;
		par22.name = "BLABEL";
		par22.w100 = 90;
		par22.h100 = 50;
		par22.posH = KMUIParametres.POS_CENTER;
		par22.margin = 1;
		par22.marginColor = 0xff0000;
		par22.color = 0xd6d6d6;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 0;
		par22.tmp5 = "e1";
		par22.filled = 0;

		par2.name = "BENTERRANKING";
		par2.w100 = 90;
		par2.h100 = 11;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xffffff; //ffffff
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		// Two items ("s2$s3"). Confirming item 1 leads to name entry; any other index leads to the
		// menu.
		par2.tmp3 = 2;
		par2.tmp4 = 6;
		par2.tmp5 = "s2$s3";
		par2.checkedImages = "/rb.png";
		par2.filled = 1;
		par2.bitmap = "/boton1.png";
		par2.bitmap2 = "/boton2.png";

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par22); //Label
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the sound screen
	 * @throws Exception
	 */
	final void loadResSound() throws Exception {
		//parameter for the panel
		KMUIParametres par = new KMUIParametres();

		//parameter for the text
		KMUIParametres par2 = new KMUIParametres();
		KMUIParametres par22 = new KMUIParametres();


		par.name = "PANEL2";
		par.w100 = 75;
		par.h100 = 75;
		par.posH = KMUIParametres.POS_CENTER;
		par.posV = KMUIParametres.POS_CENTER;
		par.margin = 2;
		par.marginColor = 0xff0000;
		par.color = 0xd6d6d6;
		par.memory = 1;
		par.screenH = h;
		par.screenW = w;
		par.initScreenX = 0;
		par.initScreenY = 0;

		par.memory = -1;
		par22.name = "BLABEL";
		par22.w100 = 90;
		par22.h100 = 20;
		par22.posH = KMUIParametres.POS_LEFT;
		par22.margin = 1;
		par22.marginColor = 0xff0000;
		par22.color = 0xd6d6d6;
		par22.memory = 1;
		par22.tmp1 = 13;
		par22.tmp2 = 1;
		par22.tmp3 = 1;
		par22.tmp4 = 0;
		par22.tmp5 = "s1";
		par22.filled = 0;

		par2.name = "BSOUND";
		par2.w100 = 90;
		par2.h100 = 11;
		par2.posH = KMUIParametres.POS_CENTER;
		par2.posV = KMUIParametres.POS_CENTER;
		// The list is offset with prefY here; the ranking prompt's otherwise similar list has
		// none.
		par2.prefY = 14;
		par2.margin = 1;
		par2.marginColor = 0xff0000;
		par2.color = 0xffffff; //ffffff
		par2.memory = 1;
		par2.tmp1 = 13;
		par2.tmp2 = 1;
		par2.tmp3 = 2;
		par2.tmp4 = 6;
		// The chosen index is stored as KMUIScreen.sound. The playMusic methods only start music
		// when it equals 1.
		par2.tmp5 = "s2$s3";
		par2.checkedImages = "/rb.png";
		par2.filled = 1;
		par2.bitmap = "/boton1.png";
		par2.bitmap2 = "/boton2.png";

		back = Image.createImage("/wall.png");

		//Create panel
		panel = new KMUIPanel(par);
		panel.init();
		panel.addButtonList(par22); //Label
		panel.addButtonList(par2); //info
		panel.setFocusDownwards();
		soft1 = Image.createImage("/continue.png");
	}

	/**
	 * Function to load the resources needed by the init screen
	 * @throws Exception
	 */
	final void loadResInit() throws Exception {
		/* Initialize the resources */
		KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabled.png", 0);
		// With saved options, startup goes straight to the menu. Otherwise the language screen is
		// built while state stays STATE_INIT, so confirming a language then leads to the sound
		// screen.
		if (initiated) {
			loadResMenu();
		} else {
			loadResLanguage();
		}

	}

	/**
	 * Called when a key is pressed.
	 *
	 * @param	key 	pressed key code used for getting the game action.
	 */
	public void keyPressed(int key) {
		// Raised first so paintGame skips drawing while this handler may be changing game fields
		// such as finishPart.
		inkeyb = true;
		int gaction = -1000;
		boolean se = false;
		try {
			// getGameAction throws IllegalArgumentException for key codes that are not valid. Only
			// -6 and -7 are rescued there, as left and right soft keys.
			gaction = getGameAction(key);
		} catch (Exception e) {
			if (key == -6) {
				gaction = KMUIScreen.SOFT_LEFT;
				se = true;
			}
			if (key == -7) {
				gaction = KMUIScreen.SOFT_RIGHT;
				se = true;
			}
		}
		// se skips remapping for keys already resolved in the catch. Soft-key checks come before
		// the number keys, so they win on any overlap.
		if (!se) {
			if (KMUIScreen.isRightSoftkeyPressed(gaction, key)) {
				gaction = KMUIScreen.SOFT_RIGHT;
			} else if (KMUIScreen.isLeftSoftkeyPressed(gaction, key)) {
				gaction = KMUIScreen.SOFT_LEFT;
			} else if (key == KEY_NUM5) {
				gaction = FIRE;
			} else if (key == KEY_NUM2) {
				gaction = UP;
			} else if (key == KEY_NUM8) {
				gaction = DOWN;
			} else if (key == KEY_NUM4) {
				gaction = LEFT;
			} else if (key == KEY_NUM6) {
				gaction = RIGHT;
			}
		}





		int r = 0;

		// Without a panel, r stays 0 and the canvas handles the key itself.
		if (panel != null) {
			r = panel.keyPressed(gaction);
		}

		// The panel returns 0 when it leaves the key to the canvas. Any other result stops screen
		// changes here.
		if (r == 0) {


			// Requiring soft1 means the right soft key only works while its image is in use. The
			// small-screen intro pause nulls it.
			if (gaction == KMUIScreen.SOFT_RIGHT && soft1 != null) { //RSK
				if (state == STATE_INTRO) {
					// On the first intro of a test, back leads to the tests screen.
					if (introsShown == 1) {
						changeState(STATE_TESTS);
					} else {
						// On small screens the panel is dropped first. Otherwise the loader would
						// see a panel and only hide it instead of loading the earlier intro.
						if (w <= 132) {
							panel.delete();
							panel = null;
						}
						// The loader adds one to each counter, so subtracting two steps back one
						// screen. For example, nintro 2 and introsShown 2 become 0 and 0, and the
						// loader shows intro 1 with introsShown 1.
						nintro -= 2;
						introsShown -= 2;
						changeState(STATE_INTRO);
					}
				} else if (state == STATE_TESTS) {
					changeState(STATE_MENU);
				} else if (state == STATE_INIT) {
					changeState(STATE_SOUND);
				} else if (state == STATE_LANGUAGE) {
					changeState(STATE_MENU);
				} else if (state == STATE_SOUND) {
					changeState(STATE_MENU);
				} else if (state == STATE_ENTERRANKING) {
					if (enterRanking == 1) {
						changeState(STATE_NAME);
					} else {
						changeState(STATE_MENU);
					}
				} else if (state == STATE_RANKING) {
					changeState(STATE_MENU);
				} else if (state == STATE_INFO) {
					changeState(STATE_MENU);
				} else if (state == STATE_ABOUT) {
					changeState(STATE_INFO);
				} else if (state == STATE_LEGAL) {
					changeState(STATE_LEGAL2);
				} else if (state == STATE_NAME) {
					// Pressing the key only queues a BNAME press when a name was typed.
					// resolveMessages then saves it on the next loop pass.
					if (name.length() > 0) {
						KMUIMessage.vMessages.addElement(new KMUIMessage("BNAME", KMUIMessage.MESSAGE_PRESSED, 0, null));
					}
				} else if (state == STATE_LEGAL2) {
					changeState(STATE_INFO);
				} else if (state == STATE_RESULT) {
					// The right soft key on the result screen moves to the ranking prompt, the
					// same as FIRE.
					changeState(STATE_ENTERRANKING);
				}
			} else if (gaction == FIRE) {
				if (state == STATE_INTRO) {
					// Reloading STATE_INTRO shows the next intro, because the loader
					// pre-increments nintro. After four intros it starts the game.
					changeState(STATE_INTRO);
				} else {
					if (state == STATE_ABOUT || state == STATE_LEGAL2) {
						changeState(STATE_INFO);
					} else if (state == STATE_LEGAL) {
						changeState(STATE_LEGAL2);
					} else if (state == STATE_RANKING) {
						changeState(STATE_MENU);
					} else if (state == STATE_RESULT) {
						changeState(STATE_ENTERRANKING);
					} else if (state == STATE_NAME) {
						if (name.length() > 0) {
							KMUIMessage.vMessages.addElement(new KMUIMessage("BNAME", KMUIMessage.MESSAGE_PRESSED, 0, null));
						}
					} else if (state == STATE_GAME) {
						// finishPart starts at -1 in every game. The first FIRE shows finish0, the
						// second shows finish1, and the third goes to the result screen.
						finishPart++;
						if (finishPart == 0) {
							// The game images are freed before the finish image is loaded into
							// back.
							freeResGame();
							loadResFinish(0);
							// tfinish restarts the timers that paintGame uses for each finish
							// image.
							tfinish = (new Date()).getTime();
						} else if (finishPart == 1) {
							freeResFinish();
							loadResFinish(1);
							tfinish = (new Date()).getTime();
						} else {
							freeResFinish();
							changeState(STATE_RESULT);
						}
					} else if (state == STATE_RESULT) {
						changeState(STATE_ENTERRANKING);
					}
				}
			}


		}
		// Cleared last, so drawing resumes only after all state changes from this key are done.
		inkeyb = false;
	}

	//Auxiliar
	/* sc[x][0]= CENTERX = POSX + TRUNC(MEDIUM(SPRITEWIDTH)*COS(x*2*PI/16)); ANGULO=x*2*PI/16
	sc[x][1]= CENTERY = POSY + TRUNC(MEDIUM(SPRITEWIDTH)*SEN(x*2*PI/16)); */
	static final int[][] sc = {
		{26, 0}, {24, 9}, {18, 18}, {9, 24}, {0, 25}, {-9, 24}, {-18, 18}, {-24, 9}, {-25, 0}, {-24, -9}, {-18, -18}, {-9, -24}, {0, -25}, {9, -24}, {18, -18}, {24, -9}
	};

	/**
	 * Paints the intermediate state between 2 screen to suggest to user that we are waiting.
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 *
	 * @param	pos 	index to be painted
	 */
	public void paintWaiting(Graphics g, int pos) {
		// Dots are placed around the screen center.
		int pmx = getWidth() / 2;
		int pmy = getHeight() / 2;
		int t = 4;
		int color = 0xff;
		int dec = 12;

		// All 16 dots are first drawn black. Dots 0 to pos are then redrawn in a gray that starts
		// at 0xff and drops by 12 per dot. For example, pos 3 gives shades 255, 243, 231 and 219,
		// and the rest stay black.
		for (int i = 0; i < sc.length; i++) {
			int xx = pmx + sc[i][0];
			// y is subtracted so a positive table value moves the dot up, since screen y grows
			// downward.
			int yy = pmy - sc[i][1];

			//Paint ellipses in black
			g.setColor(0);
			// Each dot is a t by t rounded square whose bottom-right corner sits on the table
			// point.
			g.fillRoundRect(xx - t, //PointerX
					yy - t, //PointerY
					t, //width
					t, //height
					90, //arcwidth
					60); //arcHeight
			if (i > pos) {
				continue;
			}


			//Paint ellipses in white
			g.setColor(color, color, color);
			g.fillRoundRect(xx - t, //PointerX
					yy - t, //PointerY
					t, //width
					t, //height
					90, //arcwidth
					60); //arcHeight
			color -= dec;

		}

	}
	/**
	 * True until paint has drawn the current screen's background once. Later frames paint only the
	 * panel and soft keys on top.
	 */
	boolean firstRun = true;
	/**
	 * Index of the spinner's leading dot. It steps every 300 ms and wraps after 16.
	 */
	int ppos = 0;
	/**
	 * Time of the last spinner step. run resets it when a loader starts.
	 */
	long ttt = (new Date()).getTime();

	/**
	 * Paint elemnts of the actual screen
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 */
	public void paint(Graphics g) {

		// state < STATE_LOGO is only true for STATE_PRE. Screen size is reread on every loading
		// frame, so the loader builds layouts from current sizes.
		if (load || state < STATE_LOGO) {
			w = getWidth();
			h = getHeight();

			//Dectect errors in screen size
			if (h < 128) {
				h = 118;
			}
			paintWaiting(g, ppos);
			long t = (new Date()).getTime();
			// Advances the spinner one dot per 300 ms. For example, 16 steps take 4.8 s to go
			// round once.
			if (t - ttt > 300) {
				ppos = (ppos + 1) % sc.length;
				ttt = t;
			}
			return;
		}
		// The game redraws everything itself on each frame.
		if (state == STATE_GAME) {
			paintGame(g);
			return;
		}

		// Drawn once per screen. A missing background leaves a black fill under the widgets.
		if (firstRun) {
			if (back != null) {
				g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, w, h);
			}
			if (logo != null) {
				// On heights below 125 the logo is raised by 10 pixels.
				if (h < 125) {
					g.drawImage(logo, 0, -10, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			firstRun = false;
		}

		if (panel != null) {
			panel.paint(g);
		}
		if (soft1 != null) {
			// On the name screen with h above 128, the soft key shows only after text is entered.
			// Otherwise the background under it is redrawn, erasing a key drawn earlier, because
			// the background itself is not repainted each frame.
			if (state == STATE_NAME) {
				if (h > 128) {
					if (name.length() > 0) {
						drawSoftRight(g, soft1);
					} else { //Mostrar el background
						if (back != null) {
							int ww = soft1.getWidth();
							int hh = soft1.getHeight();
							int xx = w - ww;
							int yy = h - hh;
							g.drawRegion(back, xx, yy, ww, hh, 0, xx, yy, Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					// At heights of 128 or less the key is drawn even with an empty name.
					drawSoftRight(g, soft1);
				}
			} else {
				drawSoftRight(g, soft1);
			}
		}
		if (soft2 != null) {
			drawSoftLeft(g, soft2);
		}
	}
	/**
	 * Text from the TNAME field. It is reset to "" by loadResName.
	 */
	private String name = "";
	/**
	 * Top three ranking names and scores, read from RANKING just before the ranking screen loads.
	 */
	private String name1;
	private int points1;
	private String name2;
	private int points2;
	private String name3;
	private int points3;
	/**
	 * Current game score. It rises by 1000 per progress step and is written to RANKING with the
	 * typed name.
	 */
	private int points;
	static final int FPS = 50;
	long runTime;

	/**
	 * Do all actions related to user need or clicks.
	 */
	private void resolveMessages() {
		// The queue is handled from the head, and each message is removed only after its handler
		// runs. Handlers can call changeState, and run checks load only after the queue is empty.
		while (!KMUIMessage.vMessages.isEmpty()) {
			KMUIMessage mes = (KMUIMessage) KMUIMessage.vMessages.elementAt(0);

			if (mes.idWidget.compareTo("BNAME") == 0) {
				// MESSAGE_INITITATED comes when a widget is added; the lists below answer it by
				// showing their current checked item.
				if (mes.message == KMUIMessage.MESSAGE_CHANGED) {
				} else if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					// Writes one (name, points) record, then rereads the top three into the fields
					// the ranking screen shows.
					if (name.length() > 0) {
						String[] sData = new String[1];
						int[] iData = new int[1];
						sData[0] = name;
						iData[0] = points;
						KMUIScreen.writeData("RANKING", sData, iData);

						sData = new String[3];
						iData = new int[3];
						// Defaults are preset so that any slot readData leaves alone shows "---"
						// and 0.
						sData[0] = "---";
						iData[0] = 0;
						sData[1] = "---";
						iData[1] = 0;
						sData[2] = "---";
						iData[2] = 0;
						KMUIScreen.readData("RANKING", sData, iData, 3, true); //Name [0] - Points [1]
						name1 = sData[0];
						name2 = sData[1];
						name3 = sData[2];
						points1 = iData[0];
						points2 = iData[1];
						points3 = iData[2];

						// Reached from the name screen through either a queued key press or the
						// button itself.
						changeState(STATE_RANKING);
					}
				}
			} else if (mes.idWidget.compareTo("BTEST0") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					// The loader's ++nintro turns -1 into intro 0. After four intros nintro is 3,
					// which loadResGame maps to game 0. Likewise 3 leads to game 1, 7 to game 2
					// and 11 to game 3.
					nintro = -1;
					introsShown = 0;
					changeState(STATE_INTRO);
				}
			} else if (mes.idWidget.compareTo("BTEST1") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					nintro = 3;
					introsShown = 0;
					changeState(STATE_INTRO);
				}
			} else if (mes.idWidget.compareTo("BTEST2") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					nintro = 7;
					introsShown = 0;
					changeState(STATE_INTRO);
				}
			} else if (mes.idWidget.compareTo("BTEST3") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					nintro = 11;
					introsShown = 0;
					changeState(STATE_INTRO);
				}
			} else if (mes.idWidget.compareTo("TNAME") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_CHANGED) {
					// opt holds the field's current text. A non-empty value enables saving.
					name = mes.opt;
				}
			} else if (mes.idWidget.compareTo("BMENU") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					// instance is the list that sent the message, so its selection is read
					// directly.
					KMUIButtonList bl = (KMUIButtonList) mes.instance;
					int in = bl.getSelected();
					if (in == 0) { //Start Test
						changeState(STATE_TESTS);
					} else if (in == 1) { //info
						changeState(STATE_INFO);
					} else if (in == 2) { //ranking
						String[] sData = new String[3];
						int[] iData = new int[3];
						sData[0] = "---";
						iData[0] = 0;
						sData[1] = "---";
						iData[1] = 0;
						sData[2] = "---";
						iData[2] = 0;
						KMUIScreen.readData("RANKING", sData, iData, 3, true); //Name [0] - Points [1]
						name1 = sData[0];
						name2 = sData[1];
						name3 = sData[2];
						points1 = iData[0];
						points2 = iData[1];
						points3 = iData[2];
						changeState(STATE_RANKING);
					} else { //salir
						// Ends run's loop, which then saves options and destroys the MIDlet.
						isRunning = false;
					}
				}
			} else if (mes.idWidget.compareTo("BINFO") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					KMUIButtonList bl = (KMUIButtonList) mes.instance;
					int in = bl.getSelected();
					if (in == 0) { //mas info
						changeState(STATE_LEGAL);
					} else if (in == 1) { //créditos
						changeState(STATE_ABOUT);
					} else if (in == 2) { //sonido
						changeState(STATE_SOUND);
					} else if (in == 3) { //idioma
						changeState(STATE_LANGUAGE);
					}
				}
			} else if (mes.idWidget.compareTo("BLANGUAGE") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					KMUIButtonList bl = (KMUIButtonList) mes.instance;
					int in = bl.getSelected();
					// The pressed item is checked, then compared with getLastChecked. A match
					// moves on (to sound during setup, otherwise to the menu); a mismatch only
					// switches the language code.
					bl.setChecked(in);
					int ina = bl.getLastChecked();
					if (in == ina) {
						// While still in STATE_INIT (first start), the next step is the sound
						// screen.
						if (state == STATE_INIT) {
							changeState(STATE_SOUND);
						} else {
							changeState(STATE_MENU);
						}
					} else {
						// Indexes follow the same order as the list keys and the OPTS codes.
						if (in == 0) {
							KMUILanguage.language = "en";
						} else if (in == 1) {
							KMUILanguage.language = "it";
						} else if (in == 2) {
							KMUILanguage.language = "pt";
						} else if (in == 3) {
							KMUILanguage.language = "de";
						} else if (in == 4) {
							KMUILanguage.language = "fr";
						} else if (in == 5) {
							KMUILanguage.language = "es";
						} else if (in == 6) {
							KMUILanguage.language = "pl";
						}
					}
				} else if (mes.message == KMUIMessage.MESSAGE_INITITATED) {
					// On creation the list checks the item of the current language. Codes outside
					// the seven leave nothing checked.
					if (KMUILanguage.language.compareTo("en") == 0) {
						((KMUIButtonList) mes.instance).setChecked(0);
					} else if (KMUILanguage.language.compareTo("it") == 0) {
						((KMUIButtonList) mes.instance).setChecked(1);
					} else if (KMUILanguage.language.compareTo("pt") == 0) {
						((KMUIButtonList) mes.instance).setChecked(2);
					} else if (KMUILanguage.language.compareTo("de") == 0) {
						((KMUIButtonList) mes.instance).setChecked(3);
					} else if (KMUILanguage.language.compareTo("fr") == 0) {
						((KMUIButtonList) mes.instance).setChecked(4);
					} else if (KMUILanguage.language.compareTo("es") == 0) {
						((KMUIButtonList) mes.instance).setChecked(5);
					} else if (KMUILanguage.language.compareTo("pl") == 0) {
						((KMUIButtonList) mes.instance).setChecked(6);
					}
				}
			} else if (mes.idWidget.compareTo("BSOUND") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					KMUIButtonList bl = (KMUIButtonList) mes.instance;
					int in = bl.getSelected();
					bl.setChecked(in);
					int ina = bl.getLastChecked();
					if (in == ina) {
						changeState(STATE_MENU);
					} else {
						// The music is not restarted here. The next menu load calls playMusic1,
						// which reads the new value.
						KMUIScreen.sound = in;
					}
				} else if (mes.message == KMUIMessage.MESSAGE_INITITATED) {
					((KMUIButtonList) mes.instance).setChecked(KMUIScreen.sound);
				}
			} else if (mes.idWidget.compareTo("BENTERRANKING") == 0) {
				if (mes.message == KMUIMessage.MESSAGE_PRESSED) {
					KMUIButtonList bl = (KMUIButtonList) mes.instance;
					int in = bl.getSelected();
					bl.setChecked(in);
					int ina = bl.getLastChecked();
					if (in == ina) {
						if (enterRanking == 1) {
							changeState(STATE_NAME);
						} else {
							changeState(STATE_MENU);
						}
					} else {
						// Stores the chosen index so a later confirmation, by key or by list,
						// knows where to go.
						enterRanking = in;
					}
				} else if (mes.message == KMUIMessage.MESSAGE_INITITATED) {
					((KMUIButtonList) mes.instance).setChecked(0);
					// The list opens on No, so confirming it at once must not reuse an earlier Yes.
					enterRanking = 0;
				}
			}
			mes = null;
			KMUIMessage.vMessages.removeElementAt(0);
		}
	}
	boolean isRunning = true;
	boolean insideProcess = false;
	long timeIntro;

	/**
	 * Principal cycle of the game
	 */
	public void run() {
		// An exception anywhere in the loop ends it. The options are then saved and the MIDlet
		// destroyed as on a normal exit.
		try {
			while (isRunning) {
				// Start time of this pass, used to pace passes at 50 ms or more.
				long t = (new Date()).getTime(); //Initial time in milliseconds
				resolveMessages();
				//Determine next visual after the playing the game
				if (state == STATE_GAME) {

					// finish is raised by paintGame. With progress at 25 the game ends on the
					// result screen; otherwise the finish sequence moves to its next image. The
					// flag is cleared so each request is handled once.
					if (finish) {
						if (currentTimeProgress == 25) { //game finished
							changeState(STATE_RESULT);
						} else {
							finishPart++;
							loadResFinish(finishPart);
							tfinish = (new Date()).getTime();
						}
						finish = false;
					}
				}

				// On small screens the loader removes the intro panel, leaving the background
				// alone. After 1000 ms this reload shows the next intro, or starts the game after
				// the fourth.
				if (w <= 132 && state == STATE_INTRO && panel == null) {
					long tt = (new Date()).getTime();
					if (tt - timeIntro >= 1000) {
						changeState(STATE_INTRO);
					}
				}

				//End of the logo display
				if (state == STATE_LOGO && !load) {
					long tt = (new Date()).getTime();
					if (tt - timeLogo > 2500) {
						changeState(STATE_INIT);
					}
				}
				//Dectect sounds
				if (playSound) {
					playSound();
					playSound = false;
				}
				// Cleared here and set again only when a loader starts below, so the wait loop
				// runs only during loads.
				insideProcess = false;
				//Dectect load often
				if (load) {
					//Load the resources of the new state in a separate thread
					Thread thread = new Thread() {

						// Runs the chosen loader off the loop thread while the loop keeps
						// repainting the spinner.
						public void run() {
							try {
								// The first load has no screen to free and calls changeState
								// itself to move on to the logo.
								if (state == STATE_PRE) {
									loadResPre();
								} else {
									// Intro loads skip this freeRes because the intro branch
									// decides by whether a panel still exists. It frees resources
									// itself where needed.
									if (state != STATE_INTRO) {
										freeRes();
									}
									// Texts are reread before the screen is built so its widgets
									// use the current language.
									if (changeLanguage) { //Needed update language
										KMUILanguage.readTextFile("/text.xml", getClass());
										changeLanguage = false;
									}

									/* Initialize the resources according to the screen */
									if (state == STATE_LOGO) {
										loadResLogo();
									} else if (state == STATE_INIT) {
										loadResInit();
									} else if (state == STATE_SOUND) {
										loadResSound();
									} else if (state == STATE_MENU) {
										loadResMenu();
									} else if (state == STATE_TESTS) {
										loadResTests();
									} else if (state == STATE_ENTERRANKING) {
										loadResEnterRanking();
									} else if (state == STATE_INTRO) {
										// Example on a small screen: after intro 1, a reload only
										// removes the panel and starts timeIntro. A second later
										// run reloads, finds no panel, and shows intro 2. Larger
										// screens load each intro at once.
										if (introsShown < 4) {
											if (w <= 132) { //Small screen
												if (panel != null && introsShown > 0) {
													panel.delete();
													panel = null;
													soft1 = null;
													timeIntro = (new Date()).getTime();
												} else {
													freeRes();
													loadResIntro(++nintro);
													introsShown++;
												}
											} else {
												freeRes();
												loadResIntro(++nintro);
												introsShown++;
											}
										} else {
											if (w <= 132) { //Small screen
												if (panel != null) {
													panel.delete();
													panel = null;
													soft1 = null;
													timeIntro = (new Date()).getTime();
												} else {
													freeRes();
													loadResGame();
													// Set directly so the game appears when load is
													// cleared below, without another load pass.
													state = STATE_GAME;
												}
											} else {
												freeRes();
												loadResGame();
												state = STATE_GAME;
											}
										}
									} else if (state == STATE_INFO) {
										loadResInfo();
									} else if (state == STATE_LANGUAGE) {
										loadResLanguage();
									} else if (state == STATE_ABOUT) {
										loadResMessage();
									} else if (state == STATE_LEGAL) {
										loadResMessage2(0);
									} else if (state == STATE_LEGAL2) {
										loadResMessage2(1);
									} else if (state == STATE_RANKING) {
										loadResRanking();
									} else if (state == STATE_GAME) {
										loadResGame();
									} else if (state == STATE_RESULT) {
										loadResResult();
									} else if (state == STATE_NAME) {
										loadResName();
									}
									// Ends the spinner. The next paint shows the new screen.
									load = false;
								}
							} catch (Exception e) {
							}
							// Releases run from its wait loop. This also happens if the loader
							// threw.
							insideProcess = false;
						}
					};


					// Restarts spinner timing so it steps from the start of this load.
					ttt = (new Date()).getTime();
					insideProcess = true;
					thread.start();
				}



				repaint();
				serviceRepaints();

				// The loop thread stays here while the loader works, repainting every 50 ms so the
				// spinner moves. Messages and timers wait until loading ends.
				while (insideProcess) {
					repaint();
					serviceRepaints();
					Thread.sleep(50);
				}

				//Pause until the next cycle (at least 50 ms per cycle)
				long rt = (new Date()).getTime() - t;
				if (rt < 50) {
					try {
						Thread.sleep(50 - rt);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		// Saves the sound flag and a language code, using the same 0–6 table that loadResPre
		// reads.
		closeMusic();
		String[] sData = new String[2];
		int[] iData = new int[2];
		iData[0] = KMUIScreen.sound;
		sData[0] = "sound";
		sData[1] = "language";
		if (KMUILanguage.language.compareTo("en") == 0) {
			iData[1] = 0;
		} else if (KMUILanguage.language.compareTo("it") == 0) {
			iData[1] = 1;
		} else if (KMUILanguage.language.compareTo("pt") == 0) {
			iData[1] = 2;
		} else if (KMUILanguage.language.compareTo("de") == 0) {
			iData[1] = 3;
		} else if (KMUILanguage.language.compareTo("fr") == 0) {
			iData[1] = 4;
		} else if (KMUILanguage.language.compareTo("es") == 0) {
			iData[1] = 5;
		} else if (KMUILanguage.language.compareTo("pl") == 0) {
			iData[1] = 6;
		}

		// The old store is deleted first so the written pair is the one read at the next start.
		KMUIScreen.deleteRecStore("OPTS");
		KMUIScreen.writeData("OPTS", sData, iData);

		mid.notifyDestroyed(); //MIDlet Destroyed
	}
	//Regions (x, y, width, height) of the man parts in the sprite sheet
	static int[][] manParts = {
		{0, 16, 76, 73}, {5, 93, 68, 72}, {5, 167, 68, 71},
		{88, 15, 13, 28}, {109, 25, 15, 3}, {109, 30, 15, 2}, {114, 35, 4, 3}, {112, 38, 4, 3},
		{90, 48, 11, 22}, {104, 48, 13, 22}, {101, 79, 9, 6}, {96, 87, 23, 8},
		{76, 107, 59, 25}, {139, 107, 59, 25},
		{83, 133, 53, 40}, {138, 133, 53, 40},
		{94, 175, 28, 55}, {152, 175, 28, 55},
		{131, 4, 67, 82},
		{205, 4, 37, 107},
		{270, 0, 19, 46},
		{253, 48, 54, 61},
		{196, 114, 55, 65},
		{253, 114, 55, 65},
		{198, 181, 51, 56},
		{252, 181, 51, 56}
	};

	/**
	 * Each frame lists parts as part index, x offset, y offset, measured from the figure anchor
	 * (pmx + dx, pmy + dy - 5). Parts are drawn in list order, so later rows cover earlier ones.
	 * Game 3 uses these frames.
	 */
	static int[][][] anim4 = {
		{//0
			{25, -30, 14},
			{12, -78, -36},//espalda
			{13, 8, -36},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
		},
		{//1
			{25, -30, 14},
			{12, -78, -36},//espalda
			{13, 8, -36},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
		},
		{//2
			{25, -30, 14},
			{14, -71, -28},//espalda
			{15, 7, -28},//espalda
			{19, -22, -90},
			{11, -12, -54},
			{4, -10, -66},
		},
		
		
		{//3
			{25, -30, 14},
			{14, -71, -28},//espalda
			{15, 6, -28},//espalda
			{19, -22, -90},
			{10, -7, -50},
			{6, -10, -66},

			
		},
					
		{//4
			{25, -30, 14},
			{14, -71, -28},//espalda
			{15, 7, -28},//espalda
			{19, -22, -90},
			{10, -7, -50},
			{6, -10, -66},

			
		},
		{//5
			{25, -30, 14},
			{12, -78, -36},//espalda
			{13, 8, -36},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{4, -13, -66},
			
		},
	};
	/**
	 * Frames for game 0, each made of four parts.
	 */
	static int[][][] anim3 = {
		{//0
			{13, 8, -2},
			{0, -34, 35},
			{18, -30, -30},
			{6, 15, -6},
		},
		{//1
			{13, 8, -2},
			{0, -34, 35},
			{18, -30, -30},
			{6, 15, -6},
		},
		{//2
			{13, 2, -2},
			{1, -34, 35},
			{18, -34, -30},
			{6, 11, -6},
		},
		{//3
			{15, 2, -2},
			{2, -34, 35},
			{18, -34, -30},
			{6, 11, -6},
		}
	};
	/**
	 * Frames for game 1. Frame 1 starts with part 24 and frame 2 with part 25, which shift the
	 * figure by one pixel in the walking games.
	 */
	static int[][][] anim1 = {
		{//0
			{22, -34, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{4, -13, -66},
		},
		{//1
			{24, -36, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{4, -13, -66},
		},
		{//2
			{25, -30, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
		},
		{//3
			{23, -34, 14},
			{12, -78, -36},//espalda
			{13, 8, -36},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
		},
	};
	/**
	 * Frames for game 2: the game 1 frames with part 8 added last in each one.
	 */
	static int[][][] anim2 = {
		{//0
			{22, -34, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{4, -13, -66},
			{8, -11, -107},
		},
		{//1
			{24, -36, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{4, -13, -66},
			{8, -11, -107},
		},
		{//2
			{25, -30, 14},
			{14, -72, -26},//espalda
			{15, 5, -26},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
			{8, -11, -107},
		},
		{//3
			{23, -34, 14},
			{12, -78, -36},//espalda
			{13, 8, -36},//espalda
			{19, -25, -90},
			{11, -15, -54},
			{5, -13, -66},
			{8, -11, -107},
		}
	};
	/**
	 * Base x shift of the figure. It is also read when DX_FLECHA is initialised, giving -16 + 10 =
	 * -6.
	 */
	static int ddx = 10;
	static final int DX_FLECHA = -16 + ddx;
	static final int DY_FLECHA = 50;
	/**
	 * Change in dy per animation frame: DY_AVANCE (+5) while walking forward and DY_GEN (-5) while
	 * walking back.
	 */
	static final int DY_GEN = -5;
	static final int DY_AVANCE = 5;
	
	/**
	 * Score text is centered inside the widthContador-wide area that starts posContador pixels
	 * into the counter image. The progress bar starts at posBarX, posBarY within it.
	 */
	int posContador = 5;
	int widthContador = 56;
	int posBarX = 73;
	int posBarY = 12;
	int widthBar = 92;
	int heightBar = 7;
	private Image contador;
	private Image man;
	private Image luna;
	private Image estrellas;
	private Image globo;
	private Image flechas;

	private Image ojos;

	/**
	 * x of the counter image, centered on the screen. The bar and score positions are measured
	 * from it.
	 */
	private int posContadorXAbs;
	/**
	 * Milliseconds per progress step: 1200 or 1600 depending on the game.
	 */
	private int timeProgress;
	/**
	 * Progress steps done, shown in the bar. It reaches 25 when a game completes.
	 */
	private int currentTimeProgress;
	/**
	 * Time of the last progress step. lt and lt2 hold the times of the last animation frame and
	 * the last star move.
	 */
	private long time;
	private int fr;
	private static int[][][] anim;
	private int pmx;
	private int pmy;
	private int dy;
	private long lt;
	private long lt2;
	/**
	 * Milliseconds per animation frame (350). timeEstrellas is the interval between star moves.
	 */
	private int timeAnimation;
	private int timeEstrellas;
	private int dxLuna;
	private int dyLuna;
	private int dxxEstrellas;
	private int dxEstrellas;
	private int dyEstrellas;
	/**
	 * Star ticks: each tick moves the stars by dxEstrellas, except every fourth, which reverses
	 * the direction instead. For example, from P the stars go to P+3, P+6, P+9, then reverse, then
	 * P+6, P+3, P.
	 */
	private int currentMovEstrellas;
	private int numMovEstrellas;
	private int posEstrellas;
	/**
	 * How long each finish image stays up: 1300 ms and 2500 ms.
	 */
	private int timeFinish0;
	private int timeFinish1;
	private long tfinish;
	private int posXOjo1;
	private int posXOjo2;
	private int posYOjo;
	/**
	 * Milliseconds between eye frames on the second finish image.
	 */
	private int timeFinishOjos;
	private long tfinishojos;
	private int frojos;
	/**
	 * Rises by one every five progress steps and is set to 4 when a game completes. getText and
	 * getImage turn it into the result text and picture.
	 */
	private int estado;
	/**
	 * Raised by paintGame and consumed by run.
	 */
	private boolean finish;
	/**
	 * -1 while playing, then 0 and 1 for the two finish images.
	 */
	private int finishPart;
	/**
	 * Which of the four games runs. It is chosen from nintro.
	 */
	private int numGame;


	/**
	 * Load last visual when you finish the game
	 */
	private void loadResFinish(int num) {
		try {
			// num 0 loads the first finish image. Any other value loads the second, plus the eye
			// strip on wider screens.
			if (num == 0) {
				back = Image.createImage("/finish0.png");
			} else {
				back = Image.createImage("/finish1.png");
				// Only loaded above width 132. paintGame checks the same width before drawing the
				// eyes.
				if(w > 132){
					ojos = Image.createImage("/espiral_ojos.png");
				}
				// Fixed pixel positions of the two eye frames.
				posXOjo1 = 44;
				posXOjo2 = 109;
				posYOjo = 88;
			}
		} catch (Exception e) {
		}


	}

	/**
	 * Free all resources used in last visual when you finish the game
	 */
	private void freeResFinish() {
		// Drops the finish images. paintGame calls it before moving to the result screen.
		back = null;
		ojos = null;
		System.gc();
	}

	/**
	 * Load all resources used in the game
	 */
	final void loadResGame() throws Exception {
		// Switches to the game font. loadResResult restores the medium font afterwards.
		KMUIFont.init(KMUIFont.SIZE_MEDIUM, "/enabledg.png", 0);
		
		// Vertical walk offset, reset for every game.
		dy = 0;
		// After four intros, nintro is 3, 7, 11 or 15, which maps to games 0, 1, 2 and 3.
		if (nintro < 4) {
			numGame = 0;
			loadResGame0();
		} else if (nintro < 8) {
			numGame = 1;
			loadResGame1();
		} else if (nintro < 12) {
			numGame = 2;
			loadResGame2();
		} else {
			numGame = 3;
			loadResGame3();
		}
		
		
		playSound = false; //Set this variable to true when flechas change direction to dectect need
		// playMusic2 closes the menu player before starting the game music.
		playMusic2();
	}
	
		

	/**
	 * Load all resources used in the game without arrows.
	 */
	private void loadResGame0() {
		try {
			man = Image.createImage("/man.png");

			back = Image.createImage("/ciudad.png");
			contador = Image.createImage("/contador.png");
			luna = Image.createImage("/luna.png");
			estrellas = Image.createImage("/estrellas.png");
			
		} catch (Exception e) {
		}
		// Figure anchor: screen center, raised by 10 pixels for this game.
		pmx = w / 2;
		pmy = h / 2 - 5 - 5;
		dxLuna = 10;
		dyLuna = 5;
		dxEstrellas = 3;
		numMovEstrellas = 4;
		currentMovEstrellas = 0;
		// The moon is drawn at x dxLuna (10), so the stars start just right of it.
		posEstrellas = 10 + luna.getWidth();
		anim = anim3;
		fr = 0;
		estado = 0;
		frojos = 0;
		// Example: w 240 with a 180-pixel-wide counter gives x 120 - 90 = 30.
		posContadorXAbs = (w >> 1) - (contador.getWidth() >> 1); //Counter centered on screen
		points = 0;
		sPoints = "" + points;
		// At 1200 ms per step, the 26 steps before the clamp take about 31 s. Games using 1600
		// take about 42 s.
		timeProgress = 1200;
		currentTimeProgress = 0;
		timeAnimation = 350;
		timeEstrellas = 1100;
		// -1 so the first FIRE in keyPressed makes it 0.
		finishPart = -1;
		finish = false;
		timeFinish0 = 1300;
		timeFinish1 = 2500;
		timeFinishOjos = 90;
		// All three timers start together, so the first step, frame and star move come one
		// interval after loading.
		long time1 = (new Date()).getTime();
		time = time1;
		lt = time1;
		lt2 = time1;
	}

	/**
	 * Load all resources used in the game whith arrows.
	 */
	private void loadResGame1() {
		try {
			man = Image.createImage("/man.png");

			back = Image.createImage("/ciudad.png");
			contador = Image.createImage("/contador.png");
			luna = Image.createImage("/luna.png");
			estrellas = Image.createImage("/estrellas.png");
			flechas = Image.createImage("/arrows.png");
			globo = Image.createImage("/globo.png");
		} catch (Exception e) {
		}
		
		// The bubble texts are set here per language instead of being read from the text file.
		if (KMUILanguage.language.compareTo("en") == 0) {
			sforward = "forwards!";
			sback = "backwards!";
		} else if (KMUILanguage.language.compareTo("it") == 0){
			sforward = "avanti!";
			sback = "indietro!";
		} else if (KMUILanguage.language.compareTo("pt") == 0){
			sforward = "Para a frente!";
			sback = "Para tr\u00e1s!";
		} else if (KMUILanguage.language.compareTo("de") == 0){
			sforward = "Nach vorne!";
			sback = "Nach hinten!";
		} else if (KMUILanguage.language.compareTo("fr") == 0){
			sforward = "En avant!";
			sback = "En arri\u00e8re!";
		} else if (KMUILanguage.language.compareTo("es") == 0) {
			sforward = "Hacia delante!";
			sback = "Hacia atr\u00e1s!";
		} else if (KMUILanguage.language.compareTo("pl") == 0) {
			sforward = "Do przodu!";
			sback = "Do tylu!";
		}
		
		pmx = w / 2;
		pmy = h / 2 - 5;
		dxLuna = 10;
		dyLuna = 5;
		dxEstrellas = 3;
		numMovEstrellas = 4;
		currentMovEstrellas = 0;
		posEstrellas = 10 + luna.getWidth();
		// The walk starts forward. Every fifth progress step reverses it.
		forward = true;
		anim = anim1;
		fr = 0;
		estado = 0;
		frojos = 0;
		posContadorXAbs = (w >> 1) - (contador.getWidth() >> 1); //Counter centered on screen
		points = 0;
		sPoints = "" + points;
		timeProgress = 1600;
		currentTimeProgress = 0;
		timeAnimation = 350;
		timeEstrellas = 1500;
		finishPart = -1;
		finish = false;
		timeFinish0 = 1300;
		timeFinish1 = 2500;
		timeFinishOjos = 90;
		long time1 = (new Date()).getTime();
		time = time1;
		lt = time1;
		lt2 = time1;
		// The first bubble shows at the start and hides after 1.5 s.
		showBubble = true;
		timeBubble = time1; 
	}
	
	private void loadResGame2() {
		try {
			man = Image.createImage("/man.png");

			back = Image.createImage("/ciudad.png");
			contador = Image.createImage("/contador.png");
			luna = Image.createImage("/luna.png");
			estrellas = Image.createImage("/estrellas.png");
		} catch (Exception e) {
		}
		pmx = w / 2;
		pmy = h / 2 - 5;
		dxLuna = 10;
		dyLuna = 5;
		dxEstrellas = 3;
		numMovEstrellas = 4;
		currentMovEstrellas = 0;
		posEstrellas = 10 + luna.getWidth();
		anim = anim2;
		fr = 0;
		estado = 0;
		frojos = 0;
		posContadorXAbs = (w >> 1) - (contador.getWidth() >> 1); //Counter centered on screen
		points = 0;
		sPoints = "" + points;
		timeProgress = 1200;
		currentTimeProgress = 0;
		timeAnimation = 350;
		timeEstrellas = 1500;
		finishPart = -1;
		finish = false;
		timeFinish0 = 1300;
		timeFinish1 = 2500;
		timeFinishOjos = 90;
		long time1 = (new Date()).getTime();
		time = time1;
		lt = time1;
		lt2 = time1;
	}
	
	private void loadResGame3() {
		try {
			man = Image.createImage("/man.png");

			back = Image.createImage("/ciudad.png");
			contador = Image.createImage("/contador.png");
			luna = Image.createImage("/luna.png");
			estrellas = Image.createImage("/estrellas.png");
		} catch (Exception e) {
		}
		pmx = w / 2;
		// This game's anchor is 30 pixels lower than game 1's.
		pmy = h / 2 - 5 + 30;
		dxLuna = 10;
		dyLuna = 5;
		dxEstrellas = 3;
		numMovEstrellas = 4;
		currentMovEstrellas = 0;
		posEstrellas = 10 + luna.getWidth();
		anim = anim4;
		fr = 0;
		estado = 0;
		frojos = 0;
		posContadorXAbs = (w >> 1) - (contador.getWidth() >> 1); //Counter centered on screen
		points = 0;
		sPoints = "" + points;
		timeProgress = 1600;
		currentTimeProgress = 0;
		timeAnimation = 350;
		timeEstrellas = 1500;
		finishPart = -1;
		finish = false;
		timeFinish0 = 1300;
		timeFinish1 = 2500;
		timeFinishOjos = 90;
		long time1 = (new Date()).getTime();
		time = time1;
		lt = time1;
		lt2 = time1;
	}

	/**
	 * Free all resources used in the game
	 */
	private void freeResGame() {
		// Drops the game images before the finish image is loaded into back.
		man = null;
		back = null;
		luna = null;
		estrellas = null;
		flechas = null;
		globo = null;
		sPoints = null;
		contador = null;
		
		System.gc();
	}

	/**
	 * Paint the progress bar on screen
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 *
	 * @param	prog	progress in 25 steps
	 */
	private void fillBar(Graphics g, int prog) {
		// Multiplying before dividing keeps the width exact in whole pixels. For example, prog 10
		// gives 920 / 25 = 36 pixels, and prog 25 fills all 92.
		int ww = prog * widthBar / 25;
		g.setColor(0xff0000);
		g.fillRect(posContadorXAbs + posBarX, posBarY, ww, heightBar);
	}
	
	/**
	 * Paint the game on screen
	 *
	 * @param	g 		Graphics Object where the image will be paint.
	 */
	public synchronized void paintGame(Graphics g) {
		

		// Skips drawing while keyPressed may be changing finishPart and the images.
		if (inkeyb) {
			return;
		}
		// Shows only the first finish image. After timeFinish0 it raises finish, and run moves on.
		if (finishPart == 0) {
			g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
			long t = (new Date()).getTime();
			if (t - tfinish > timeFinish0) {
				finish = true;
			}
			return;
		}
		// Eyes on the second finish image. Progress is not advanced here, so run moves on because
		// it is below 25.
		if (finishPart == 1) {
			long t = (new Date()).getTime();
			
			
			// The eye frame steps once 90 ms have passed since its last step (tfinishojos).
			// frojos cycles 0..5.
			if (t - tfinishojos > timeFinishOjos) {
				// frojos cycles 0 to 5, stepping once more than 90 ms have passed since the last
				// step.
				tfinishojos = t;
				frojos++;
				if (frojos == 6) {
					frojos = 0;
				}
			}
			if(w > 132){
				// The strip holds six frames. The second eye counts frames from the other end:
				// with width 120 and frojos 1, the two source x values are 20 and 80.
				int ww = ojos.getWidth() / 6;
				g.drawRegion(ojos, ww * frojos, 0, ww, ojos.getHeight(), 0, posXOjo1, posYOjo, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(ojos, ojos.getWidth() - ww - ww * frojos, 0, ww, ojos.getHeight(), 0, posXOjo2, posYOjo, Graphics.TOP | Graphics.LEFT);
			}
			// Drawn after the eyes, so the background image covers them.
			g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
		
			// After 2500 ms on the second image the result screen loads.
			if (t - tfinish > timeFinish1) {
				freeResFinish();
				changeState(STATE_RESULT);
			}
			return;
		}
		
		//Draw background
		g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);

		//Draw moon
		g.drawImage(luna, dxLuna, contador.getHeight() + dyLuna, Graphics.TOP | Graphics.LEFT);

		//Draw moving stars
		g.drawImage(estrellas, posEstrellas, contador.getHeight() + dyLuna + dyEstrellas, Graphics.TOP | Graphics.LEFT);

		
		//Move man
		if (numGame == 0) { //Go Forward without arrows
			long t = (new Date()).getTime();

			//Cycle to advance estado
			long tres = t - time;
			// One step per timeProgress: +1000 points, and estado +1 on every fifth step. At step
			// 26 the count is pulled back to 25 and finish is raised, leaving 26000 points.
			if (tres >= timeProgress) {
				currentTimeProgress++;
				if (currentTimeProgress % 5 == 0) {
					estado++;
				}
				points += 1000;
				if (currentTimeProgress == 26) { //Finish the game
					currentTimeProgress--;
					estado = 4;
					finish = true;
				}
				time = t;
			}

			//Cycle to move man
			tres = t - lt;
			if (tres >= timeAnimation) {
				lt = t;
				// The frame index wraps over the table length.
				fr = ++fr % anim.length;
			}

			//Cycle to move stars
			tres = t - lt2;
			if (tres >= timeEstrellas) {
				lt2 = t;
				currentMovEstrellas++;
				if (currentMovEstrellas == numMovEstrellas) {
					dxEstrellas = -dxEstrellas;
					currentMovEstrellas = 0;
				} else {
					posEstrellas += dxEstrellas;
				}
			}

			//remember x,y data are cummulative
			int dx = ddx;
			// dx restarts at ddx on each frame, so any one-pixel shift from the foot parts lasts
			// only for that drawing.
			for (int i = 0; i < anim[fr].length; i++) {
				int pos = anim[fr][i][0]; //Get actual part
				int[] p = manParts[pos];
				g.drawRegion(man, p[0], p[1], p[2], p[3], 0, pmx + dx + anim[fr][i][1], pmy + dy - 5 + anim[fr][i][2], Graphics.TOP | Graphics.LEFT);
			}
		} else if (numGame == 1) { //Go back and forth with arrows
			long t = (new Date()).getTime();
			long tres;

			//Cycle to animate man
			tres = t - lt;
			// dy moves once per animation frame: +5 forward and -5 back.
			if (tres >= timeAnimation) {
				lt = t;
				fr = ++fr % anim.length;
				if (forward) {
					dy += DY_AVANCE;
				} else {
					dy += DY_GEN;
				}
			}

			//Cycle to advance estado and direction of the man (alternate)
			tres = t - time;
			if (tres >= timeProgress) {
				currentTimeProgress++;
				// Every fifth step reverses the walk, raises the sound flag, shows the bubble
				// again and advances estado.
				if (currentTimeProgress % 5 == 0) { //Run
					forward = !forward; //Change direction
					playSound = true;
					showBubble = true;
					timeBubble = (new Date()).getTime();
					estado++;
				}
				points += 1000;
				if (currentTimeProgress == 26) { //Finish the game
					currentTimeProgress--;
					estado = 4;
					finish = true;
				}
				time = t;
			}

			//Cycle to move stars
			tres = t - lt2;
			if (tres >= timeEstrellas) {
				lt2 = t;
				currentMovEstrellas++;
				if (currentMovEstrellas == numMovEstrellas) {
					dxEstrellas = -dxEstrellas;
					currentMovEstrellas = 0;
				} else {
					posEstrellas += dxEstrellas;
				}
			}

			//PAINT arrows
			g.drawRegion(man, manParts[20][0], manParts[20][1], manParts[20][2], manParts[20][3], 0, pmx + DX_FLECHA, pmy - 5 + DY_FLECHA, Graphics.TOP | Graphics.LEFT);

			//remember x,y data are cummulative
			int dx = ddx;
			for (int i = 0; i < anim[fr].length; i++) {
				int pos = anim[fr][i][0]; //Get actual part
				int[] p = manParts[pos];


				if (forward) {
					// When a part would go below the screen, dy and the frame reset and the same
					// part index is tried again. The old dy is kept for the walk back. At a dy of 0
					// or less a reset can't lift the part, so it is drawn where it is.
					if (dy > 0 && pmy + dy - 5 + anim[fr][i][2] + p[3] > h) {
						tmpdy = dy;
						tmpldown = pmy - 5 + anim[fr][i][2] + p[3];
						dy = 0;
						fr = 0;
						i--;
						continue;
					}
				} else {
					// Walking back, dy drops by 5 per frame. Once it is below -5 it jumps to
					// tmpdy, the value saved at the last reset. For example, 0 then -5 then -10
					// restores the saved 60.
					if (dy < -5) {
						dy = tmpdy;
						fr = 0;
						i--;
						continue;
					}
				}



				// Only the first part of a frame shifts dx: part 24 moves the figure one pixel
				// left and part 25 one pixel right.
				if (i == 0) { //Primero
					if (pos == 24) { //Pie izquierdo
						dx--;
					} else if (pos == 25) { //Pie derecho
						dx++;
					}

				}

				g.drawRegion(man, p[0], p[1], p[2], p[3], 0, pmx + dx + anim[fr][i][1], pmy + dy - 5 + anim[fr][i][2], Graphics.TOP | Graphics.LEFT);
			}

			if (!forward) {
				// The arrow image is split into four equal columns. Walking back draws column 0 at
				// the bottom with column 3 above it. For example, with width 80 the columns start
				// at 0 and 60.
				g.drawRegion(flechas, 0, 0, flechas.getWidth() >> 2, flechas.getHeight(), 0, 0, h - flechas.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawRegion(flechas, flechas.getWidth() - (flechas.getWidth() >> 2), 0, flechas.getWidth() >> 2, flechas.getHeight(), 0, 0, h - (flechas.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
                                if (showBubble){
					g.drawImage(globo, 0, contador.getHeight() + luna.getHeight(), Graphics.TOP | Graphics.LEFT);

					//Paint the text in the center of the image

					int px = (globo.getWidth() >> 1) - (KMUIFont.text_string_width(sback) >> 1);
					int py = (globo.getHeight() >> 1) - (KMUIFont.text_get_height() >> 1);
					KMUIFont.print_Text(g, sback, px + 3, contador.getHeight() + luna.getHeight() + py);

					//Hide the bubble after 1.5 seconds
					long ct = (new Date()).getTime();
					if (ct - timeBubble > 1500) {
						showBubble = false;
					}
				}

			} else {
				if (forward) {
					// Walking forward draws column 2 at the bottom with column 1 above it.
					g.drawRegion(flechas, flechas.getWidth() - (flechas.getWidth() >> 2) - (flechas.getWidth() >> 2), 0, flechas.getWidth() >> 2, flechas.getHeight(), 0, 0, h - flechas.getHeight(), Graphics.TOP | Graphics.LEFT);
					g.drawRegion(flechas, flechas.getWidth() >> 2, 0, flechas.getWidth() >> 2, flechas.getHeight(), 0, 0, h - (flechas.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
                                        if (showBubble){
						g.drawImage(globo, 0, contador.getHeight() + luna.getHeight(), Graphics.TOP | Graphics.LEFT);

						//Paint the text in the center of the image
						int px = (globo.getWidth() >> 1) - (KMUIFont.text_string_width(sforward) >> 1);
						int py = (globo.getHeight() >> 1) - (KMUIFont.text_get_height() >> 1);
						KMUIFont.print_Text(g, sforward, px + 3, contador.getHeight() + luna.getHeight() + py);

						//Hide the bubble after 1.5 seconds
						long ct = (new Date()).getTime();
						if (ct - timeBubble > 1500) {
							showBubble = false;
						}
					}
				}
			}

		} else if (numGame == 2) { //Go forward with arrows
			long t = (new Date()).getTime();

			//Cycle to advance estado and direction of the man (alternate)
			long tres = t - time;
			// This game raises finish when it reaches 25 and does not add a 26th step, so it ends
			// at 25000 points.
			if (tres >= timeProgress) {
				currentTimeProgress++;
				if (currentTimeProgress % 5 == 0) { //Run
					estado++;
					forward = !forward; //Change direction
				}
				points += 1000;
				if (currentTimeProgress == 25) { //Finish the game
					estado = 4;
					finish = true;
				}
				time = t;
			}
			

			//Cycle to animate man
			tres = t - lt;
			if (tres >= timeAnimation) {
				lt = t;
				fr = ++fr % anim.length;
				// dy only grows here, so the reset below is what brings the figure back up.
				dy += DY_AVANCE;
			}


			//Cycle to move stars
			tres = t - lt2;
			if (tres >= timeEstrellas) {
				lt2 = t;
				currentMovEstrellas++;
				if (currentMovEstrellas == numMovEstrellas) {
					dxEstrellas = -dxEstrellas;
					currentMovEstrellas = 0;
				} else {
					posEstrellas += dxEstrellas;
				}
			}

			//PAINT arrows
			g.drawRegion(man, manParts[20][0], manParts[20][1], manParts[20][2], manParts[20][3], 0, pmx + DX_FLECHA, pmy - 5 + DY_FLECHA, Graphics.TOP | Graphics.LEFT);
			
			//remember x,y data are cummulative
			int dx = ddx;
			for (int i = 0; i < anim[fr].length; i++) {
				int pos = anim[fr][i][0]; //Get actual part
				int[] p = manParts[pos];

				// Same reset as the forward case of game 1: the part index is tried again with dy
				// 0 and frame 0.
				if (dy > 0 && pmy + dy - 5 + anim[fr][i][2] + p[3] > h) {
					tmpdy = dy;
					tmpldown = pmy - 5 + anim[fr][i][2] + p[3];
					dy = 0;
					fr = 0;
					i--;
					continue;
				}

				if (i == 0) { //Primero
					if (pos == 24) { //Pie izquierdo
						dx--;
					} else if (pos == 25) { //Pie derecho
						dx++;
					}
				}
				g.drawRegion(man, p[0], p[1], p[2], p[3], 0, pmx + dx + anim[fr][i][1], pmy + dy - 5 + anim[fr][i][2], Graphics.TOP | Graphics.LEFT);
			}


		} else if (numGame == 3) { //Go forward without arrows
			long t = (new Date()).getTime();
			long tres;

			//Cycle to advance estado
			tres = t - time;
			// Same timing as game 0, with its own frames and a 1600 ms step.
			if (tres >= timeProgress) {
				currentTimeProgress++;
				if (currentTimeProgress % 5 == 0) {
					estado++;
				}
				points += 1000;
				if (currentTimeProgress == 26) { //Finish the game
					currentTimeProgress--;
					estado = 4;
					finish = true;
				}
				time = t;
			}

			//Cycle to move man
			tres = t - lt;
			if (tres >= timeAnimation) {
				lt = t;
				fr = ++fr % anim.length;
			}

			//Cycle to move stars
			tres = t - lt2;
			if (tres >= timeEstrellas) {
				lt2 = t;
				currentMovEstrellas++;
				if (currentMovEstrellas == numMovEstrellas) {
					dxEstrellas = -dxEstrellas;
					currentMovEstrellas = 0;
				} else {
					posEstrellas += dxEstrellas;
				}
			}


			//remember x,y data are cummulative
			int dx = ddx;
			for (int i = 0; i < anim[fr].length; i++) {
				int pos = anim[fr][i][0]; //Get actual part
				int[] p = manParts[pos];
				g.drawRegion(man, p[0], p[1], p[2], p[3], 0, pmx + dx + anim[fr][i][1], pmy + dy - 5 + anim[fr][i][2], Graphics.TOP | Graphics.LEFT);
			}
		}

		//Actualizar puntos
		sPoints = "" + points;
		//Calcular aproximadamente la posición para centrar sPoints en el contador

		int posNumX = posContadorXAbs + posContador + ((widthContador) >> 1) - (KMUIFont.text_string_width(sPoints) >> 1);
		// Vertically centered within the counter's height.
		int posNumY = (contador.getHeight() >> 1) - (KMUIFont.text_get_height() >> 1);

		//Draw counter in the middle
		g.drawImage(contador, posContadorXAbs, 0, Graphics.TOP | Graphics.LEFT);
		//Draw progress in the timebar
		fillBar(g, currentTimeProgress);
		//Draw counter text in the middle
		KMUIFont.print_Text(g, sPoints, posNumX, posNumY);


	}
	/**
	 * dy saved at the last bottom reset. Walking back restores it once dy falls below -5.
	 */
	int tmpdy;
	int tmpldown;
	/**
	 * Score text, rebuilt on every game frame.
	 */
	String sPoints;
	/**
	 * Time the current bubble appeared. It hides 1500 ms later.
	 */
	long timeBubble;
	/**
	 * Walking direction in game 1. Game 2 flips it too, but its drawing does not read it.
	 */
	boolean forward;
	String sforward;
	String sback;
	/**
	 * Raised on each direction change in game 1 and cleared by run after calling playSound.
	 */
	boolean playSound;
	/**
	 * Current music player. The playMusic methods replace it and closeMusic stops it.
	 */
	Player midiPlayer = null;

	private void playSound() {
	}
	boolean showBubble;

	private void playMusic1() {
		try {
			// Closing first keeps a single player running.
			closeMusic();
			// Music plays only when the sound setting equals 1.
			if (KMUIScreen.sound == 1) {
				// Reads the MIDI file from the application's resources, prefetches it, then starts
				// it. Any failure is ignored and leaves the game silent.
				midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/play1.mid"), "audio/midi");
				midiPlayer.prefetch();
				if (midiPlayer != null) {
					midiPlayer.start();
				}
			}

		} catch (Exception e) {
		}

	}

	private void playMusic2() {
		try {
			closeMusic();
			if (KMUIScreen.sound == 1) {
				// Game music, started by loadResGame and stopped by loadResResult.
				midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/play2.mid"), "audio/midi");
				midiPlayer.prefetch();
				if (midiPlayer != null) {
					midiPlayer.start();
				}
			}
		} catch (Exception e) {
		}
	}

	private void closeMusic() {
		try {
			// Stops playback, then releases its resources and closes it. Errors are ignored.
			if (midiPlayer != null) {
				midiPlayer.stop();
				midiPlayer.deallocate();
				midiPlayer.close();
			}
		} catch (Exception e) {
		}
	}
}
