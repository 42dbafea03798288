import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless mode, waits through the publisher splash
 * and plays through the engine's keys as a person would.
 */
final class Phone {
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Phone() {
	}

	/** Starts the MIDlet and waits through the splash for the sound question. */
	static void launch() throws Exception {
		// Runs headless with record stores in memory and a 240 by 320 screen.
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RMIDlet" });
		// The splash ends at the sound question, menu 8.
		waitForMenu(8);
	}

	/** Starts the MIDlet and answers the sound question with No: the main menu is on screen. */
	static void start() throws Exception {
		launch();
		// Item 1 answers No; FIRE then skips whatever comes before the main menu.
		choose(1);
		while (menu() == null || menu().kind != 0) {
			press(FIRE);
		}
	}

	/** Waits for a dialog or message box over the board. */
	static void waitForDialog() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return Navigator.current() instanceof ScrollableList;
			}
		}, 3000);
	}

	static void waitForMenu(final int kind) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return menu() != null && menu().kind == kind;
			}
		}, 20000);
	}

	static void waitFor(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Polls every 20 ms; the timeout message names the screen that is showing.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + Navigator.current());
			}
			Thread.sleep(20);
		}
	}

	/** A game action (UP, DOWN, LEFT, RIGHT, FIRE) as the phone's key code; other keys are key codes already. */
	static int keyCode(int key) {
		// The phone maps game actions to its own key codes, and Navigator.code maps them back
		// through getGameAction.
		return key == UP || key == DOWN || key == LEFT || key == RIGHT || key == FIRE ? Navigator.host.getKeyCode(key) : key;
	}

	/** Presses and lets go of a key, holding it for ms, then waits a frame. */
	static void hold(int key, long ms) throws Exception {
		Navigator.host.keyPressed(keyCode(key));
		Thread.sleep(ms);
		Navigator.host.keyReleased(keyCode(key));
		// 120 ms is more than two 50 ms frames, so the loop has taken both the press and the
		// release.
		Thread.sleep(120);
	}

	static void press(int key) throws Exception {
		// A 60 ms hold covers at least one frame.
		hold(key, 60);
	}

	/** From the main menu: Play, New game, the briefing's Start, then past the intro to the board of level 0. */
	static PuzzleLevelCanvas newGame() throws Exception {
		choose(1);
		waitForMenu(2);
		choose(2);
		waitForMenu(6);
		choose(1);
		return toBoard();
	}

	/** Finishes the level on the board with the key sequence 3-3-7-8-9: the next level's briefing is on screen. */
	static void finishLevel() throws Exception {
		cheat();
		if (board() != null) {
			//the level ends once the player moves
			step(LEFT);
		}
		waitForDialog();
		press(FIRE);
		waitForMenu(6);
	}

	static void cheat() throws Exception {
		int[] keys = { Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
	}

	/** Skips what is on screen (cutscenes, dialogs) until the board is. */
	static PuzzleLevelCanvas toBoard() throws Exception {
		// At most 100 tries, or about 18 s of FIRE presses, before the test fails.
		for (int n = 0; n < 100; n++) {
			if (board() == null) {
				press(FIRE);
			} else {
				//the board stays: no cutscene starts on its first frames
				Thread.sleep(300);
				if (board() != null) {
					return board();
				}
			}
		}
		throw new AssertionError("no board but " + Navigator.current());
	}

	/** Walks one tile, or tries to: holds the key until the step begins, then waits until it ends. */
	static void step(final int key) throws Exception {
		final PuzzleLevelCanvas board = board();
		if (board == null) {
			throw new AssertionError("no board but " + Navigator.current());
		}
		Navigator.host.keyPressed(keyCode(key));
		// A blocked step never starts, so the key is held 400 ms at most.
		long end = System.currentTimeMillis() + 400;
		while (board.player.elapsed == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Navigator.host.keyReleased(keyCode(key));
		waitFor(new Condition() {
			public boolean holds() {
				// Done when the step ends or the board gives way to another screen, such as a
				// dialog.
				return board.player.elapsed == 0 || board() != board;
			}
		}, 2000);
		Thread.sleep(60);
	}

	/** Walks a route of U, D, L, R steps and F (fire) while the board is on screen; a door opens at the first bump, the step follows. */
	static void walk(String route) throws Exception {
		for (int i = 0; i < route.length() && board() != null; i++) {
			char c = route.charAt(i);
			if (c == 'F') {
				press(FIRE);
				continue;
			}
			int key = c == 'U' ? UP : c == 'D' ? DOWN : c == 'L' ? LEFT : RIGHT;
			PuzzleLevelCanvas board = board();
			// The row and column are packed into one int; this stays unique while col is below
			// 256.
			int at = board.player.row * 256 + board.player.col;
			step(key);
			// If the board and position are unchanged, the bump opened a door, so the step is
			// taken again.
			if (board() == board && at == board.player.row * 256 + board.player.col) {
				step(key);
			}
		}
	}

	static IconIds menu() {
		return Navigator.current() instanceof IconIds ? (IconIds) Navigator.current() : null;
	}

	static PuzzleLevelCanvas board() {
		return Navigator.current() instanceof PuzzleLevelCanvas ? (PuzzleLevelCanvas) Navigator.current() : null;
	}

	/** Highlights item i of the menu on screen and chooses it. */
	static void choose(int i) throws Exception {
		IconIds menu = menu();
		// At most 20 downs. If the item is disabled or hidden it never gets the cursor, and the
		// test fails.
		for (int n = 0; menu.choice != i && n < 20; n++) {
			press(DOWN);
		}
		if (menu.choice != i) {
			throw new AssertionError("item " + i + " can't be chosen");
		}
		press(FIRE);
	}

	/** The text of item i of a menu. */
	static String label(IconIds menu, int i) throws Exception {
		// items is private. Wrapped lines are joined with single spaces, so a label reads as one
		// string.
		WrappedLabel label = ((WrappedLabel[]) field(menu, "items"))[i];
		StringBuffer text = new StringBuffer();
		for (int n = 0; n < label.lines.length; n++) {
			text.append(n > 0 ? " " : "").append(label.lines[n]);
		}
		return text.toString();
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the object's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
