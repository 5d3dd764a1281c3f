/*
 * Plays the real game through its screens as a user would: startPhone launches the MIDlet once,
 * and each job presses keys with Phone's helpers and checks the state, texts and canvas fields it
 * reaches. The jobs run in name order on one canvas, one record store and the static language and
 * sound, so each starts where the last one left off and none can run alone. Private canvas fields
 * are read and written by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, run in order through the real MIDlet, each starting on the screen that the
 * last one left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest extends Phone {

	static canvas c;

	@BeforeClass
	public static void startPhone() throws Exception {
		c = start();
	}

	/**
	 * Unboxes an int field of the canvas and wraps reflection's checked exceptions in a
	 * RuntimeException, so it can be called inside waitFor's lambdas.
	 */
	private static int field(String name) {
		try {
			return (Integer) get(c, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** From the menu through the test list and the four intros of test t into its game. */
	private static void startGame(int t) throws Exception {
		go(c, TESTS, FIRE);
		for (int i = 0; i < t; i++) press(c, DOWN);
		go(c, INTRO, FIRE, FIRE, FIRE, FIRE);
		go(c, GAME, FIRE);
	}

	/** Games 1 and 2 go on stepping on a screen 128 px tall, too short for the figure's feet. */
	private static void playOnAShortScreen() throws Exception {
		// The real height is kept here and restored after the wait, or every later game would run
		// 128 px tall.
		int tall = field("h");
		set(c, "h", 128);
		int points = field("points");
		waitFor(() -> field("points") >= points + 2000, 20);
		set(c, "h", tall);
	}

	/** FIRE stops the game: finish picture 0, then 1, then the result. */
	private static void stopGame() throws Exception {
		press(c, FIRE);
		assertEquals(0, field("finishPart"));
		waitFor(() -> field("finishPart") == 1, 20);
		waitScreen(c, RESULT);
	}

	private static void rank(String name, int points) {
		KMUIScreen.writeData("RANKING", new String[] {name}, new int[] {points});
	}

	@Test
	public void job01StartOpensTheLanguageScreen() throws Exception {
		waitScreen(c, INIT);
		assertEquals("BLANGUAGE", widget(c, 1).param.name);
	}

	@Test
	public void job02LanguageChangesThenConfirms() throws Exception {
		// The first FIRE only picks Italian and stays on INIT; the next one moves on to SOUND, by
		// which time texts come from the Italian table.
		press(c, DOWN, FIRE);
		assertEquals("it", KMUILanguage.language);
		assertEquals(INIT, c.state);
		go(c, SOUND, FIRE);
		assertEquals("Inizia il test", KMUILanguage.getText("m1"));
	}

	@Test
	public void job03SoundChangesThenConfirms() throws Exception {
		press(c, FIRE);
		assertEquals(0, KMUIScreen.sound);
		press(c, DOWN, FIRE);
		assertEquals(1, KMUIScreen.sound);
		go(c, MENU, FIRE);
		assertEquals(1, KMUIScreen.sound);
	}

	@Test
	public void job04MainMenuOpensAndComesBack() throws Exception {
		go(c, TESTS, FIRE);
		go(c, MENU, SOFT_RIGHT);
		go(c, INFO, DOWN, FIRE);
		go(c, MENU, SOFT_RIGHT);
		go(c, RANKING, DOWN, DOWN, FIRE);
		go(c, MENU, SOFT_RIGHT);
	}

	@Test
	public void job05InfoMenu() throws Exception {
		go(c, INFO, DOWN, FIRE);
		go(c, LEGAL, FIRE);
		assertEquals(KMUILanguage.getText("leg1"), text(c, 0));
		go(c, LEGAL2, FIRE);
		assertEquals(KMUILanguage.getText("leg2"), text(c, 0));
		go(c, INFO, FIRE);
		go(c, ABOUT, DOWN, FIRE);
		go(c, INFO, SOFT_RIGHT);
		go(c, SOUND, DOWN, DOWN, FIRE);
		go(c, MENU, SOFT_RIGHT);
		go(c, INFO, DOWN, FIRE);
		go(c, LANGUAGE, DOWN, DOWN, DOWN, FIRE);
		go(c, MENU, SOFT_RIGHT);
	}

	@Test
	public void job06EachTestStepsThroughItsIntrosIntoItsGame() throws Exception {
		for (int t = 0; t < 4; t++) {
			go(c, TESTS, FIRE);
			for (int i = 0; i < t; i++) press(c, DOWN);
			go(c, INTRO, FIRE);
			// Intros are numbered across tests, four each, so test t's first intro is 4*t; for
			// test 2 that is 8, and its game follows intro 11.
			assertEquals(4 * t, c.nintro);
			if (t == 0) {
				go(c, TESTS, SOFT_RIGHT);
				go(c, INTRO, FIRE);
			}
			go(c, INTRO, FIRE);
			assertEquals(4 * t + 1, c.nintro);
			go(c, INTRO, SOFT_RIGHT);
			assertEquals(4 * t, c.nintro);
			assertEquals(1, c.introsShown);
			go(c, INTRO, FIRE, FIRE, FIRE);
			assertEquals(4 * t + 3, c.nintro);
			assertEquals(KMUILanguage.getText("i" + (4 * t + 3)), text(c, 0));
			go(c, GAME, FIRE);
			assertEquals(t, field("numGame"));
			if (t == 1 || t == 2) playOnAShortScreen();
			stopGame();
			press(c, FIRE);
			// FIRE on the result leads to MENU, or to ENTERRANKING for a score worth ranking,
			// which SOFT_RIGHT declines here.
			waitFor(() -> !c.load && (c.state == MENU || c.state == ENTERRANKING), 20);
			if (c.state == ENTERRANKING) go(c, MENU, SOFT_RIGHT);
		}
	}

	@Test
	public void job07GameLeftAloneRunsItsTwentyFiveSteps() throws Exception {
		startGame(0);
		waitFor(() -> c.state == RESULT && !c.load, 60);
		assertEquals(25, field("currentTimeProgress"));
		assertTrue(field("points") == 25000 || field("points") == 26000);
	}

	@Test
	public void job08ResultFollowsEstado() throws Exception {
		// Reads the result that job07 left: estado 4 picks text r2 and image /01.png, and the
		// canvas resolves '/res' and '\\res' to them.
		assertEquals(4, field("estado"));
		assertEquals("r2", c.getText("/res"));
		assertEquals("/01.png", c.getImage("\\res"));
		assertEquals(KMUILanguage.getText("r2"), text(c, 1));
	}

	@Test
	public void job09EnterRanking() throws Exception {
		go(c, ENTERRANKING, FIRE);
		go(c, NAME, DOWN, FIRE, FIRE);
		// A FIRE with the name still empty must not leave NAME; the sleep gives any state change
		// time to show.
		press(c, FIRE);
		Thread.sleep(300);
		assertEquals(NAME, c.state);
		// UP gives A, UP steps it to B, RIGHT adds A, UP makes BB, and LEFT deletes the last
		// letter, leaving B.
		press(c, UP, UP, RIGHT, UP, LEFT);
		assertEquals("B", get(c, "name"));
		go(c, RANKING, FIRE);
		assertEquals("B", get(c, "name1"));
		assertEquals(field("points"), field("points1"));
		go(c, MENU, FIRE);

		// A later high score, and No confirmed at once: no name is asked for.
		startGame(1);
		waitFor(() -> field("points") >= 1000, 20);
		stopGame();
		go(c, ENTERRANKING, FIRE);
		go(c, MENU, FIRE);

		// A score that doesn't beat the third goes straight to the menu.
		rank("C", 5000);
		rank("D", 30000);
		rank("E", 100);
		// Game 2 is stopped at once, below the third place that D's 30000, B's score and C's 5000
		// now hold, so FIRE on its result goes straight to MENU.
		startGame(2);
		stopGame();
		go(c, MENU, FIRE);
	}

	@Test
	public void job10RankingShowsTheTopThree() throws Exception {
		go(c, RANKING, DOWN, DOWN, FIRE);
		assertEquals("D", get(c, "name1"));
		assertEquals("B", get(c, "name2"));
		assertEquals("C", get(c, "name3"));
		assertEquals(5000, field("points3"));
		go(c, MENU, FIRE);
	}

	@Test
	public void job11ExitSavesTheOptionsForTheNextStart() throws Exception {
		press(c, DOWN, DOWN, DOWN, FIRE);
		exit(c);
		// The statics are reset before the restart, so Italian and sound 1 can only come back from
		// the stored options.
		KMUILanguage.language = "en";
		KMUIScreen.sound = 0;
		c = start();
		// A start with stored options shows the menu while its state is still INIT.
		waitScreen(c, INIT);
		assertEquals("BMENU", widget(c, 0).param.name);
		assertEquals("it", KMUILanguage.language);
		assertEquals(1, KMUIScreen.sound);
		assertEquals("Inizia il test", KMUILanguage.getText("m1"));
	}
}
