/*
 * Hosts every Screen on one full-screen canvas. go(1) loads resources, shows the canvas, and
 * starts the loop thread and the game, while go(2) and go(3) pause and resume. The system's key
 * events are queued under a lock on keys and drained by the loop. While screenState is 1, the loop
 * then ticks and repaints the active screen about every 50 ms. load and save keep one record per
 * named store.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The host canvas of all screens: the MIDlet's life cycle, the main loop, keys, messages and the record store.
 */
public final class Navigator extends Canvas implements Runnable {
	public static MIDlet midlet;
	public static Navigator host;
	public static Screen activeScreen;
	public static int screenState;
	public int alignment;
	private static GameCanvas game;
	/**
	 * The loop runs only while this holds its own thread; shutdown clears it so run exits after
	 * the current frame.
	 */
	private static Thread loop;
	private final String[] titles = new String[2];
	private final Image buffer = Image.createImage(Screen.screenWidth, Screen.screenHeight);
	//keys since the last frame: pressed as the engine's code, released as its negative
	private final int[] keys = new int[32];
	private int keyCount;

	private Navigator() {
		setFullScreenMode(true);
	}

	public final void setTitle(String message, int position) {
		titles[position] = message;
	}

	public static final void go(int command) {
		switch (command) {
			case 1:
				// The loop starts before the game exists and does nothing until a screen is shown.
				ResourceLoader.initialize();
				host = new Navigator();
				Display.getDisplay(midlet).setCurrent(host);
				screenState = 1;
				loop = new Thread(host);
				loop.start();
				game = new GameCanvas();
				game.handleCommand(1);
				break;
			case 2:
				screenState = 2;
				if (game != null) {
					game.handleCommand(2);
				}
				break;
			case 3:
				screenState = 1;
				Display.getDisplay(midlet).setCurrent(host);
				game.handleCommand(3);
				break;
			default:
				break;
		}
	}

	public static final void go(int message, Object argument) {
		game.handleMessage(message, argument);
	}

	public static final void show(Screen s) {
		activeScreen = s;
		host.titles[0] = s.titles[0];
		host.titles[1] = s.titles[1];
		host.alignment = s.alignment;
		s.onShow();
	}

	public static final Screen current() {
		return activeScreen;
	}

	/**
	 * Returns null for a missing or empty store and reads only record 1; the store is closed even
	 * when reading fails.
	 */
	public static final byte[] load(String name) throws RecordStoreException {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return null;
		}
		try {
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Creates the store when absent, then overwrites record 1 if any record exists, else adds the
	 * data as a new record.
	 */
	public static final void save(byte[] data, String name) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	public static final void quit() {
		shutdown();
		midlet.notifyDestroyed();
	}

	public static final void shutdown() {
		loop = null;
		Sound.stopAll();
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (loop == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			if (screenState == 1 && activeScreen != null) {
				int[] pending;
				// Copies and clears the queue under the lock, then handles the keys without it, so
				// keys arriving meanwhile wait for the next frame.
				synchronized (keys) {
					pending = new int[keyCount];
					System.arraycopy(keys, 0, pending, 0, keyCount);
					keyCount = 0;
				}
				for (int i = 0; i < pending.length; i++) {
					if (pending[i] > 0) {
						activeScreen.handleKey(pending[i]);
					} else {
						activeScreen.onKeyReleased(-pending[i]);
					}
				}
				activeScreen.onTick((int) (now - last));
				repaint();
				serviceRepaints();
			}
			// last moves on while paused too, so the first tick after resuming gets one frame's
			// gap rather than the whole pause.
			last = now;
			try {
				// Aims at 50 ms per frame: 30 ms of work leaves a 20 ms sleep, and 70 ms leaves 1
				// ms.
				Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {}
		}
	}

	protected final void paint(Graphics g) {
		if (activeScreen != null) {
			// Screens draw into the off-screen buffer, and the soft-key titles go over it in the
			// bottom corners.
			activeScreen.paint(buffer.getGraphics());
		}
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		if (titles[0] != null) {
			g.drawString(titles[0], 2, Screen.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (titles[1] != null) {
			g.drawString(titles[1], Screen.screenWidth - 2, Screen.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Star never reaches the queue: it sets state 3, which stops the loop's screen work, and
		// opens the log.
		if (keyCode == KEY_STAR) {
			screenState = 3;
			new DebugLog(this);
		} else {
			queue(code(keyCode));
		}
	}

	protected final void keyReleased(int keyCode) {
		queue(-code(keyCode));
	}

	private void queue(int key) {
		synchronized (keys) {
			// Unmapped keys (code 0) are dropped, as are keys beyond the 32 already waiting for
			// the loop.
			if (key != 0 && keyCount < keys.length) {
				keys[keyCount++] = key;
			}
		}
	}

	//keys 0-9 are 10-19, the soft keys 5 and 6, else the game actions
	final int code(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// For example, KEY_NUM5 becomes 15.
			return keyCode - KEY_NUM0 + 10;
		}
		if (keyCode == -6) {
			return 5;
		}
		if (keyCode == -7) {
			return 6;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 3;
			case RIGHT:
				return 4;
			case FIRE:
				return 7;
			default:
				return 0;
		}
	}
}
