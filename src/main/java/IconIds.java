/*
 * Builds a menu screen from one row of the menus table and runs it. create loads the labels, sets
 * the cursor and titles, then lets the bound game's buildMenu adjust the items. Keys move the
 * cursor only over items that are enabled and not hidden. Choosing an item flips it if it is a
 * toggle, then either opens another menu or sends the action to the game through Navigator. paint
 * centres the visible items vertically and frames the chosen one with two icons.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu screen: every menu of the game, filled by GameCanvas.buildMenu.
 */
public final class IconIds extends Screen {
	/**
	 * Frame indices into ResourceLoader.frames for the markers drawn left and right of the chosen
	 * item; paint draws neither marker while either frame is null.
	 */
	public static int iconStart, iconEnd;
	private static GameCanvas game;
	//per kind: heading string id (-1 none), back message (0 none), then per item its label string id
	//(-1 set by buildMenu) and its action: a message, 100 + k to open menu k, 0 for a text item
	private static final short[][] menus = {
		{ -1, 0, 1, 52, 2, 102, 3, 104, 4, 11 },
		{ 27, 10, -1, 27, -1, 28, -1, 29, -1, 30, -1, 31, -1, 32, -1, 33, -1, 34, -1, 35, -1, 36, -1, 37, -1, 38, -1, 39, -1, 40, -1, 41 },
		{ 2, 54, 5, 101, 6, 46, 9, 27, 10, 9 },
		{ -1, 0 },
		{ 3, 54, -1, 0, 25, 0 },
		{ 17, 18, 15, 17, 16, 18 },
		{ -1, 10, -1, 0, 13, 26 },
		{ 26, 0, 21, 21, 22, 22, 24, 23, -1, 0 },
		{ 18, 0, 19, 5, 20, 6 }
	};
	public int kind, itemWidth, choice;
	public String heading;
	private WrappedLabel[] items;
	private boolean[] enabled, hidden;
	//a toggle's value (0 off, 1 on), -1 for other items
	private int[] values;

	private IconIds(int kind) {
		this.kind = kind;
		itemWidth = screenWidth - 40;
		// Each item takes two shorts after the heading and back entries, so row 2's ten shorts
		// give four items and row 3's two give none.
		int count = (menus[kind].length - 2) / 2;
		items = new WrappedLabel[count];
		enabled = new boolean[count];
		hidden = new boolean[count];
		values = new int[count];
		for (int i = 0; i < count; i++) {
			// Items with action 0 start disabled, so the cursor skips a text item unless
			// setEnabled turns it on; paint still draws such items white.
			enabled[i] = action(i) != 0;
			values[i] = -1;
			if (menus[kind][2 + 2 * i] >= 0) {
				setItem(i, new WrappedLabel(ResourceLoader.getString(menus[kind][2 + 2 * i]), itemWidth, 2));
			}
		}
		if (menus[kind][0] >= 0) {
			heading = ResourceLoader.getString(menus[kind][0]);
		}
	}

	public static final void bind(GameCanvas g) {
		game = g;
	}

	public static final IconIds create(int kind) {
		IconIds menu = new IconIds(kind);
		// Puts the cursor on the first choosable item before buildMenu runs; the left soft-key
		// title is always set, the right one only when the row has a back message.
		menu.setCursor(0);
		menu.setTitle(ResourceLoader.getString(12), 0);
		if (menus[kind][1] != 0) {
			menu.setTitle(ResourceLoader.getString(11), 1);
		}
		if (game != null) {
			game.buildMenu(menu, kind);
		}
		return menu;
	}

	private int action(int i) {
		return menus[kind][3 + 2 * i];
	}

	private boolean choosable(int i) {
		return enabled[i] && !hidden[i];
	}

	public final void setItem(int i, WrappedLabel label) {
		items[i] = label;
	}

	public final void setEnabled(int i, boolean b) {
		enabled[i] = b;
	}

	public final void hideItem(int i) {
		hidden[i] = true;
	}

	public final void setValue(int i, int v) {
		values[i] = v;
		setItem(i, new WrappedLabel(ResourceLoader.getString(menus[kind][2 + 2 * i]) + " " + ResourceLoader.getString(v == 1 ? 7 : 8), itemWidth, 2));
	}

	public final int getValue(int i) {
		return values[i];
	}

	public final void setCursor(int i) {
		for (int n = 0; n < items.length; n++) {
			if (choosable((i + n) % items.length)) {
				choice = (i + n) % items.length;
				return;
			}
		}
	}

	public final void handleKey(int key) {
		switch (key) {
			case 1:
			case 12:
			case 2:
			case 18:
				// Moving up steps by items.length - 1, which is -1 modulo the length but keeps the
				// operand of % non-negative. With four items and choice 1, n = 1 gives 4 % 4 = 0,
				// and if item 0 can't be chosen, n = 2 gives 7 % 4 = 3. If no other item fits,
				// choice stays.
				int step = (key == 1 || key == 12) ? items.length - 1 : 1;
				for (int n = 1; n < items.length; n++) {
					if (choosable((choice + n * step) % items.length)) {
						choice = (choice + n * step) % items.length;
						return;
					}
				}
				break;
			case 5:
			case 7:
			case 15:
				if (!choosable(choice)) {
					return;
				}
				// The toggle is flipped and relabelled before its action is sent, so the game
				// reading getValue sees the new state.
				if (values[choice] != -1) {
					setValue(choice, 1 - values[choice]);
				}
				// Actions of 100 and above open menu kind action - 100, so 102 opens kind 2;
				// smaller ones go to the game as a message with this menu as argument.
				if (action(choice) >= 100) {
					Navigator.show(create(action(choice) - 100));
				} else {
					Navigator.go(action(choice), this);
				}
				break;
			case 6:
				if (menus[kind][1] != 0) {
					Navigator.go(menus[kind][1], this);
				}
				break;
			default:
				break;
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (game != null) {
			game.drawSplash(g, 0);
		}
		Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The first pass sums the block's height, heading plus 8 and each visible item plus 4, so
		// a 100-pixel block on a 320-pixel screen starts at y = 110.
		int height = heading == null ? 0 : bold.getHeight() + 8;
		for (int i = 0; i < items.length; i++) {
			if (!hidden[i] && items[i] != null) {
				height += items[i].totalHeight + 4;
			}
		}
		int y = (screenHeight - height) >> 1;
		if (heading != null) {
			g.setColor(0xffffff);
			g.setFont(bold);
			g.drawString(heading, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
			y += bold.getHeight() + 8;
		}
		for (int i = 0; i < items.length; i++) {
			if (hidden[i] || items[i] == null) {
				continue;
			}
			int x = (screenWidth - itemWidth) >> 1;
			g.setColor(choosable(i) || action(i) == 0 ? 0xffffff : 0x666666);
			items[i].drawLines(g, x, y);
			if (i == choice && choosable(i) && ResourceLoader.frames[iconStart] != null && ResourceLoader.frames[iconEnd] != null) {
				int width = 0;
				for (int n = 0; n < items[i].lines.length; n++) {
					width = Math.max(width, plain.stringWidth(items[i].lines[n]));
				}
				int markY = y + ((items[i].totalHeight - ResourceLoader.getFrameValue(iconStart, 3)) >> 1);
				// Binary minus binds before >>, so the left marker sits at (screenWidth - width) /
				// 2 - 4: with width 100 on 240 pixels it is at 66 and the right one at 174.
				ResourceLoader.drawFrame((screenWidth - width >> 1) - 4, markY, iconStart, g);
				ResourceLoader.drawFrame((screenWidth + width >> 1) + 4, markY, iconEnd, g);
			}
			y += items[i].totalHeight + 4;
		}
	}
}
