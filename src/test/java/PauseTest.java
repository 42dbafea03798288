import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
	@Test
	public void softKeyAndPhonePauseShowThePauseMenu() throws Exception {
		Phone.start();
		PuzzleLevelCanvas board = Phone.newGame();
		// The left soft key pauses the level and shows menu 0 with Resume first.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForMenu(0);
		assertEquals("Resume", Phone.label(Phone.menu(), 0));
		assertEquals(0, Phone.menu().choice);
		Phone.press(Phone.FIRE);
		assertEquals(board, Phone.board());
		RMIDlet midlet = (RMIDlet) Navigator.midlet;
		// The MIDlet's pause and resume must switch screenState between 2 and 1.
		midlet.pauseApp();
		assertEquals(2, Navigator.screenState);
		midlet.startApp();
		assertEquals(1, Navigator.screenState);
		Phone.waitForMenu(0);
		Phone.press(Phone.FIRE);
		assertEquals(board, Phone.board());
		//the phone pauses while the next level loads (the loader held): no board yet, the pause menu still comes up
		Phone.finishLevel();
		//a key that the main loop takes: it is past the new level's set-up, which uses the loader too
		Phone.press(Phone.DOWN);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				// Waiting for an empty queue makes sure the loop has handled DOWN before the test
				// takes the loader's lock.
				return ((Integer) Phone.field(Navigator.host, "keyCount")).intValue() == 0;
			}
		}, 2000);
		// Holding the loader's class lock blocks loading, so the level is still on its progress
		// screen when the phone pauses.
		synchronized (ResourceLoader.class) {
			Phone.choose(1);
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					return Navigator.current() instanceof ProgressItem;
				}
			}, 2000);
			midlet.pauseApp();
			midlet.startApp();
			// The pause menu comes back even though no board exists yet.
			assertEquals(0, Phone.menu().kind);
		}
		Phone.toBoard();
	}
}
