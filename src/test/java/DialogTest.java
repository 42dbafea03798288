/*
 * Walks two tiles right on level 0 into a character, checks his dialog's first line and portrait
 * frame, then closes the dialog with fire and checks that the player stopped at column 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogTest {
	@Test
	public void meetingACharacterShowsItsDialogAKeyClosesIt() throws Exception {
		Phone.start();
		PuzzleLevelCanvas board = Phone.newGame();
		Phone.step(Phone.RIGHT);
		Phone.step(Phone.RIGHT);
		Phone.waitForDialog();
		assertTrue(board.dialogTexts[0].lines[0].startsWith("Thomas:"));
		assertEquals("his portrait", 123, board.dialogTexts[0].iconInfo[0]);
		for (int i = 0; i < 10 && Phone.board() == null; i++) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(board, Phone.board());
		assertEquals("he blocks the way", 2, board.player.col);
	}
}
