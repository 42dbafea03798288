/*
 * After cheating past level 0, walks a fixed route through level 1 to its exit and closes the
 * dialog. It then checks that level 2's briefing follows and that the stored save records level
 * 1's result and opens level 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
	@Test
	public void theExitEndsTheLevelSavesItsScoreAndOpensTheNext() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.finishLevel();
		Phone.choose(1);
		Phone.toBoard();
		Phone.walk("DFRRRRRRRUFDDFDRDDDLLLLLLLLLL");
		Phone.waitForDialog();
		Phone.press(Phone.FIRE);
		Phone.waitForMenu(6);
		assertEquals(2, GameCanvas.level);
		byte[] save = Navigator.load("dfsave");
		assertEquals("level 1's crate lit", 1, save[1]);
		assertEquals("level 2 open", 0, save[2]);
	}
}
