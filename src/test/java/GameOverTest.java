/*
 * On level 1, steps down until the player stands on a dark tile (light 0), then waits for the
 * game-over menu with no lives left. It checks that Retry builds a new board for the same level
 * with five lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void theLastLifeLostShowsGameOverAndRetryRestarts() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.finishLevel();
		Phone.choose(1);
		PuzzleLevelCanvas board = Phone.toBoard();
		for (int i = 0; i < 4 && board.tileMap[board.player.row][board.player.col] != 0; i++) {
			Phone.step(Phone.DOWN);
		}
		Phone.waitForMenu(5);
		assertEquals(0, ((Byte) Phone.field(board, "lives")).byteValue());
		Phone.choose(0);
		PuzzleLevelCanvas again = Phone.toBoard();
		assertTrue("a new board", again != board);
		assertEquals("the same level", 1, GameCanvas.level);
		assertEquals("all lives back", 5, ((Byte) Phone.field(again, "lives")).byteValue());
	}
}
