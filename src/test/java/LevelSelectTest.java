/*
 * After level 0 is finished, opens level select from the play menu and checks the labels of the
 * first and last items. It checks that only the open levels take the cursor, and that choosing
 * level 1 shows its briefing and then its board.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelSelectTest {
	@Test
	public void fifteenLevelsLockedOnesOffBriefingThenBoard() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.finishLevel();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForMenu(2);
		Phone.choose(0);
		Phone.waitForMenu(1);
		IconIds select = Phone.menu();
		assertEquals("Lamplight Lane   2/2", Phone.label(select, 0));
		assertEquals(ResourceLoader.getString(78), Phone.label(select, 14));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// With only items 0 and 1 choosable, two presses down go from 0 to 1 and wrap back to 0.
		assertEquals("only the levels won and the next can be chosen", 0, select.choice);
		Phone.choose(1);
		Phone.waitForMenu(6);
		assertEquals(ResourceLoader.getString(65), Phone.menu().heading);
		assertEquals(ResourceLoader.getString(117), Phone.label(Phone.menu(), 0));
		Phone.choose(1);
		PuzzleLevelCanvas board = Phone.toBoard();
		assertEquals(1, GameCanvas.level);
		assertTrue(board.boardRows > 0);
	}
}
