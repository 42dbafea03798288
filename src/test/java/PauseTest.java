import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
	@Test
	public void softKeyAndPhonePauseShowThePauseMenu() throws Exception {
		Phone.start();
		PuzzleLevelCanvas board = Phone.newGame();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitForMenu(0);
		assertEquals("Resume", Phone.label(Phone.menu(), 0));
		assertEquals(0, Phone.menu().choice);
		Phone.press(Phone.FIRE);
		assertEquals(board, Phone.board());
		RMIDlet midlet = (RMIDlet) Navigator.midlet;
		midlet.pauseApp();
		assertEquals(2, Navigator.screenState);
		midlet.startApp();
		assertEquals(1, Navigator.screenState);
		Phone.waitForMenu(0);
		Phone.press(Phone.FIRE);
		assertEquals(board, Phone.board());
	}
}
