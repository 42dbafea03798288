/*
 * Logs a line and presses star, then checks that the debug form appears in state 3 and lists the
 * line under its Show log command. It then checks that Back returns to the canvas in state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class DebugLogTest {
	@Test
	public void starOpensTheLogShowLogListsItBackReturns() throws Exception {
		Phone.start();
		DebugLog.log("lamp lit");
		Phone.press(Canvas.KEY_STAR);
		// keyPressed sets state 3 at once, so this holds before the form has been shown.
		assertEquals(3, Navigator.screenState);
		onPhone(Form.class);
		Form form = (Form) Display.getDisplay(Navigator.midlet).getCurrent();
		command(form, "Show log");
		assertTrue(((StringItem) form.get(0)).getText().indexOf("lamp lit") >= 0);
		command(form, "Back");
		onPhone(Navigator.class);
		assertEquals(1, Navigator.screenState);
	}

	private static void onPhone(final Class kind) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return kind.isInstance(Display.getDisplay(Navigator.midlet).getCurrent());
			}
		}, 5000);
	}

	/** Chooses the command of that label, as the phone's soft key would. */
	private static void command(Displayable d, String label) throws Exception {
		// Displayable offers no public way to list its commands or get its listener, so both are
		// reached by reflection; a label with no matching command fails the test.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(d);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
