/*
 * Checks that the keys 3-3-7-8-9 end level 0: level 1's briefing follows, the in-memory save shows
 * it open, and the stored record's first byte matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
	@Test
	public void keys33789FinishTheLevel() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.finishLevel();
		assertEquals("the next level's briefing", 1, GameCanvas.level);
		assertEquals("every crate counted", 2, GameCanvas.saveData[0]);
		assertEquals("the next level is open", 0, GameCanvas.saveData[1]);
		assertTrue(Navigator.load("dfsave")[0] == 2);
	}
}
