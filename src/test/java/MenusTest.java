/*
 * Toggles sound twice from the play menu, checking the item's label and Sound's flag each time. It
 * then opens About for the version line and chooses Exit, waiting until MIDletBridge reports a
 * different current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest {
	@Test
	public void playMenuSoundAboutAndExit() throws Exception {
		Phone.start();
		Phone.choose(1);
		Phone.waitForMenu(2);
		assertEquals("Sound Off", Phone.label(Phone.menu(), 1));
		Phone.choose(1);
		assertTrue(Sound.isSoundOn());
		Phone.waitForMenu(2);
		assertEquals("Sound On", Phone.label(Phone.menu(), 1));
		Phone.choose(1);
		assertFalse(Sound.isSoundOn());
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForMenu(0);
		Phone.choose(2);
		Phone.waitForMenu(4);
		assertEquals("Version 1.51", Phone.label(Phone.menu(), 0));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForMenu(0);
		Phone.choose(3);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Navigator.midlet;
			}
		}, 5000);
	}
}
