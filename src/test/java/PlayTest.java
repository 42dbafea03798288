/*
 * On level 0, checks that a wall blocks the player and that lighting the lamp he stands on lights
 * the floor around him as he moves. It also checks that every tile's light is the capped sum of
 * the lit lamps. On level 1 it walks into darkness and waits up to six seconds for a life to be
 * lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
	@Test
	public void walkingWallsLampLightAndTheDarkCostsLives() throws Exception {
		Phone.start();
		PuzzleLevelCanvas board = Phone.newGame();
		assertEquals(13, board.player.row);
		assertEquals(1, board.player.col);
		Phone.step(Phone.LEFT);
		assertEquals("the wall stops him", 1, board.player.col);
		Phone.step(Phone.DOWN);
		Phone.step(Phone.RIGHT);
		assertEquals(14, board.player.row);
		assertEquals("on the lamp", 2, board.player.col);
		assertEquals("dark before the lamp is lit", 0, board.tileMap[14][5]);
		Phone.press(Phone.FIRE);
		assertTrue("the carried lamp lights the floor round him", board.tileMap[14][5] > 0);
		Phone.step(Phone.RIGHT);
		assertTrue(board.tileMap[14][6] > 0);
		assertLightIsTheSumOfTheLitLamps(board);
		Phone.finishLevel();
		Phone.choose(1);
		final PuzzleLevelCanvas dark = Phone.toBoard();
		Phone.walk("DDD");
		assertEquals("in the dark", 0, dark.tileMap[dark.player.row][dark.player.col]);
		final byte lives = ((Byte) Phone.field(dark, "lives")).byteValue();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((Byte) Phone.field(dark, "lives")).byteValue() < lives;
			}
		}, 6000);
	}

	/** Every floor tile's light is the sum of the lit lamps' influence there, up to the brightest palette step. */
	private static void assertLightIsTheSumOfTheLitLamps(PuzzleLevelCanvas board) {
		boolean overlap = false;
		for (int row = 0; row < board.boardRows; row++) {
			for (int col = 0; col < board.boardCols; col++) {
				if (board.tileMap[row][col] < 0) {
					continue;
				}
				int sum = 0, lamps = 0;
				for (int k = 0; k < board.boxCount; k++) {
					// Lamp k's influence is a square 2r - 1 wide centred on the lamp, so offsets
					// shift by r - 1: with r = 3 and the lamp on row 14, row 13 gives i = 1 and
					// row 12 gives i = 0.
					int r = board.boxData[2][k], i = row - board.boxData[0][k] + r - 1, j = col - board.boxData[1][k] + r - 1;
					if (board.boxData[4][k] == 1 && i >= 0 && i < 2 * r - 1 && j >= 0 && j < 2 * r - 1 && board.boxInfluence[k][i][j] > 0) {
						sum += board.boxInfluence[k][i][j];
						lamps++;
					}
				}
				overlap |= lamps > 1;
				assertEquals(row + "," + col, Math.min(sum, PuzzleLevelCanvas.levelPalette.length - 1), board.tileMap[row][col]);
			}
		}
		// Unless two lamps reach one tile, the sum is never tested beyond a single term.
		assertTrue("two lamps light one tile", overlap);
	}
}
