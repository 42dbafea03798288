import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashSoundQuestionIntroThenMainMenu() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RMIDlet" });
		Thread.sleep(500);
		assertNull("the publisher splash comes first", Navigator.host);
		Phone.waitForMenu(8);
		assertEquals("the engine's canvas is on the phone", Navigator.host, Display.getDisplay(Navigator.midlet).getCurrent());
		Phone.choose(1);
		assertTrue("the intro icons", Navigator.current() instanceof ProgressItem);
		Phone.waitForMenu(0);
		assertEquals("no level yet: Resume is left out", 1, Phone.menu().choice);
		assertEquals("Play", Phone.label(Phone.menu(), 1));
	}
}
