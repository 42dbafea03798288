import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryChoiceTest {
	@Test
	public void theChoiceAtLevelTenIsSaved() throws Exception {
		Phone.start();
		Phone.newGame();
		for (int level = 0; level < 10; level++) {
			// Each pass finishes a level, takes story option 1 and returns to the board.
			Phone.finishLevel();
			Phone.choose(1);
			Phone.toBoard();
		}
		Phone.cheat();
		Phone.waitForMenu(7);
		assertEquals("Lives: 2", Phone.label(Phone.menu(), 3));
		Phone.choose(0);
		// Reads the saved record back from the record store.
		byte[] save = Navigator.load("dfsave");
		assertEquals("the story choice taken", 1, save[32]);
		assertEquals("its answer", 1, save[30]);
		Phone.finishLevel();
		assertEquals(11, GameCanvas.level);
	}
}
