/*
 * Starts a new game from the menus and waits for level 0's intro Animation. It checks that the
 * frame counter passes 10 within a second without input, then that three fire presses bring up the
 * board within two seconds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest {
	@Test
	public void theIntroOfLevelZeroPlaysAndKeysSkipIt() throws Exception {
		Phone.start();
		Phone.choose(1);
		Phone.waitForMenu(2);
		Phone.choose(2);
		Phone.waitForMenu(6);
		Phone.choose(1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Navigator.current() instanceof Animation;
			}
		}, 5000);
		Animation intro = (Animation) Navigator.current();
		Thread.sleep(1000);
		assertTrue("it runs on its own", ((Integer) Phone.field(intro, "frame")).intValue() > 10);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE);
		}
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.board() != null;
			}
		}, 2000);
	}
}
