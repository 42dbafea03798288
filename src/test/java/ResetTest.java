/*
 * After level 0 is finished, chooses reset from the play menu. It checks that the stored save has
 * no score and level 1 locked again, and that the cursor sits off Continue.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetTest {
	@Test
	public void resetProgressMakesTheSaveNew() throws Exception {
		Phone.start();
		Phone.newGame();
		Phone.finishLevel();
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForMenu(2);
		Phone.choose(3);
		byte[] save = Navigator.load("dfsave");
		assertEquals("no score", 0, save[0]);
		assertEquals("level 1 locked again", -1, save[1]);
		assertEquals("Continue can't be chosen", 1, Phone.menu().choice);
	}
}
