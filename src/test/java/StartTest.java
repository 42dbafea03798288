/*
 * Boots the game in a headless emulated 240x320 phone and follows start-up from the splash canvas
 * to the main menu. It checks that the splash paints something non-black in its middle, then steps
 * through the menus with the Phone helpers. Navigator.host stays null while the splash is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void splashSoundQuestionIntroThenMainMenu() throws Exception {
		// Runs MicroEmulator headless with an in-memory record store on a resizable 240x320
		// device.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RMIDlet" });
		Thread.sleep(500);
		assertNull("the publisher splash comes first", Navigator.host);
		final GameCanvas splash = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		//its first 20 paints decode the licence strings: paint it once they are done
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((Integer) Phone.field(splash, "paintCount")).intValue() == 20;
			}
		}, 2000);
		Image screen = Image.createImage(240, 320);
		splash.paint(screen.getGraphics());
		int[] middle = new int[80 * 80];
		// The 80x80 block starts at x=80, y=120, so its centre (120,160) is the screen's centre.
		screen.getRGB(middle, 0, 80, 80, 120, 80, 80);
		boolean logo = false;
		for (int i = 0; i < middle.length; i++) {
			// Masking off alpha means any non-black pixel marks the logo as drawn.
			logo |= (middle[i] & 0xFFFFFF) != 0;
		}
		assertTrue("the splash shows the publisher's logo in the middle", logo);
		Phone.waitForMenu(8);
		assertEquals("the engine's canvas is on the phone", Navigator.host, Display.getDisplay(Navigator.midlet).getCurrent());
		// Choice 1 on menu 8 starts the intro icons.
		Phone.choose(1);
		assertTrue("the intro icons", Navigator.current() instanceof ProgressItem);
		Phone.waitForMenu(0);
		assertEquals("no level yet: Resume is left out", 1, Phone.menu().choice);
		assertEquals("Play", Phone.label(Phone.menu(), 1));
	}
}
