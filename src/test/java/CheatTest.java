import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CheatTest {
	@Test
	public void keys33789FinishTheLevel() throws Exception {
		Phone.start();
		Phone.newGame();
		int[] keys = { Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
		}
		Phone.step(Phone.LEFT);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Navigator.current() instanceof ScrollableList;
			}
		}, 3000);
		Phone.press(Phone.FIRE);
		Phone.waitForMenu(6);
		assertEquals("the next level's briefing", 1, GameCanvas.level);
		assertEquals("every crate counted", 2, GameCanvas.saveData[0]);
		assertEquals("the next level is open", 0, GameCanvas.saveData[1]);
		assertTrue(Navigator.load("dfsave")[0] == 2);
	}
}
