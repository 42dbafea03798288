/*
 * Checks run inside one emulator started once for the class: Timeline stepping, Track keyframes,
 * string formatting, menu cursor movement, key mapping, label wrapping and list scrolling. All
 * tests share the live game, and keyCodesOfTheEngine needs Navigator.host, which exists only after
 * start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, checked on the running game. */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void movementStepsOneTileInItsDirectionThenStops() {
		Timeline t = new Timeline((byte) 3, (byte) 0, 600, 100, 170, 400, false, null);
		t.tileX = 2;
		t.tileY = 5;
		assertEquals("at rest", 0, t.advance(50));
		t.direction = 1;
		t.elapsed = 1;
		// Direction 1 moves along x: from tile (2, 5) the step ends at pixelX 48 with elapsed back
		// to 0, however much time advance is given.
		assertEquals(2, t.advance(299));
		assertEquals(40, t.pixelX);
		assertEquals(80, t.pixelY);
		assertEquals("a frame step after frameDuration", 1, t.frameIndex);
		assertEquals("never past the next tile", 1, t.advance(1000));
		assertEquals(48, t.pixelX);
		assertEquals(0, t.elapsed);
		t.direction = 4;
		t.elapsed = 1;
		t.advance(299);
		assertEquals(32, t.pixelX);
		assertEquals("up", 72, t.pixelY);
		t.idleElapsed = 1;
		t.elapsed = 0;
		assertEquals("idle", 3, t.advance(10));
	}

	@Test
	public void trackMovesBetweenKeyframesAndSwitchesVisibility() {
		Track t = new Track(null, 0, 0, true, 153);
		t.addKeyframe(0, 10, 100, 50);
		t.addFlagKeyframe(4, false);
		t.update(0);
		assertTrue(t.visible);
		t.update(4);
		assertFalse("hidden at its flag keyframe", t.visible);
		t.update(5);
		// Halfway through the move from keyframe 0 to keyframe 10, the position is half of (100,
		// 50), which is (50, 25).
		assertEquals(50, t.getX());
		assertEquals(25, t.getY());
		t.update(10);
		assertEquals("stays at the end of the move", 100, t.getX());
		t.update(11);
		assertEquals(100, t.getX());
	}

	@Test
	public void formatFillsPlaceholdersFromItsArguments() {
		assertEquals("Version 1.51", ResourceLoader.format(23, new String[] { "1.51" }));
		assertEquals("no placeholder, the string as it is", ResourceLoader.getString(2), ResourceLoader.format(2, new String[0]));
	}

	@Test
	public void menuCursorSkipsDisabledAndDroppedItemsAndWraps() {
		IconIds menu = IconIds.create(0);
		assertEquals("Resume is hidden while no level runs", 1, menu.choice);
		menu.setEnabled(2, false);
		menu.handleKey(2);
		// Row 0 has four items and item 0 is hidden. From 1, down skips the disabled item 2 and
		// lands on 3. From 3, keypad 8 tries item 0, which is hidden, then 1. From 1, up tries (1
		// + 3) % 4 = 0, then 7 % 4 = 3.
		assertEquals(3, menu.choice);
		menu.handleKey(18);
		assertEquals("wraps past the hidden item", 1, menu.choice);
		menu.handleKey(1);
		assertEquals(3, menu.choice);
		menu.setCursor(2);
		assertEquals("the next item that can be chosen", 3, menu.choice);
	}

	@Test
	public void keyCodesOfTheEngine() {
		Navigator host = Navigator.host;
		assertEquals(10, host.code(Canvas.KEY_NUM0));
		assertEquals(19, host.code(Canvas.KEY_NUM9));
		assertEquals(5, host.code(-6));
		assertEquals(6, host.code(-7));
		assertEquals(1, host.code(host.getKeyCode(Canvas.UP)));
		assertEquals(2, host.code(host.getKeyCode(Canvas.DOWN)));
		assertEquals(3, host.code(host.getKeyCode(Canvas.LEFT)));
		assertEquals(4, host.code(host.getKeyCode(Canvas.RIGHT)));
		assertEquals(7, host.code(host.getKeyCode(Canvas.FIRE)));
		assertEquals("a key the game doesn't use", 0, host.code(Canvas.KEY_POUND));
	}

	@Test
	public void wrappedLabelBreaksAtSpacesAndNewlinesAndCutsLongWords() {
		// 64, 0 and 8 are MIDP's FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
		Font font = Font.getFont(64, 0, 8);
		WrappedLabel label = new WrappedLabel("carry the lamp through the dark hall\nthen rest", 100, 0);
		for (int i = 0; i < label.lines.length; i++) {
			assertTrue(label.lines[i], font.stringWidth(label.lines[i]) <= 100);
		}
		assertTrue(label.lines.length >= 3);
		assertEquals("a newline ends the line", "then rest", label.lines[label.lines.length - 1]);
		assertEquals(label.lines.length * font.getHeight(), label.totalHeight);
		WrappedLabel cut = new WrappedLabel("lamplighterlamplighterlamplighter", 60, 0);
		assertTrue(cut.lines.length > 1);
		assertTrue(font.stringWidth(cut.lines[0]) <= 60);
		assertEquals("no letter lost", "lamplighterlamplighterlamplighter", join(cut.lines));
	}

	@Test
	public void scrollingStopsAtBothEnds() throws Exception {
		ResourceLoader.loadItem(2);
		WrappedLabel[] text = { new WrappedLabel("a long line of text that wraps into many lines of the dialog box to be scrolled up and down", 60, 0) };
		ScrollableList list = new ScrollableList(text, 40, IconIds.create(0), "OK");
		int max = ((Integer) Phone.field(list, "maxScroll")).intValue();
		assertTrue(max > 0);
		list.handleKey(1);
		assertEquals(0, Phone.field(list, "scrollOffset"));
		for (int i = 0; i < 50; i++) {
			list.handleKey(2);
		}
		assertEquals(max, ((Integer) Phone.field(list, "scrollOffset")).intValue());
		list.handleKey(1);
		// One step up from the bottom moves back by 20, or to 0 if the whole range is shorter.
		assertEquals(Math.max(0, max - 20), ((Integer) Phone.field(list, "scrollOffset")).intValue());
	}

	/**
	 * Joins the lines without separators, so the cut word compares equal only if no letter was
	 * dropped or added.
	 */
	private static String join(String[] lines) {
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			all.append(lines[i]);
		}
		return all.toString();
	}
}
