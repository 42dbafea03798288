/*
 * Base class for screens shown through Navigator. It keeps two title slots and an alignment value,
 * and pushes each change to Navigator.host only while this screen is Navigator.activeScreen.
 * Subclasses override the empty paint, key, show and tick hooks.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public String[] titles = new String[2];
	public int alignment = 1;

	public final void setTitle(final String message, int position) {
		// With no host, the change is dropped rather than stored for later.
		if (Navigator.host == null) {
			return;
		}
		// Only positions 0 and 1 exist; any other value throws ArrayIndexOutOfBoundsException.
		titles[position] = message;
		if (this == Navigator.activeScreen) {
			Navigator.host.setTitle(message, position);
		}
	}

	public final void setAlignment(int newAlignment) {
		if (Navigator.host == null) {
			return;
		}
		alignment = newAlignment;
		if (this == Navigator.activeScreen) {
			Navigator.host.alignment = alignment;
		}
	}

	public void paint(Graphics g) {
	}

	public void handleKey(int key) {
	}

	public void onKeyReleased(int key) {
	}

	public void onKeyChar(int keyCode, int scanCode, char character) {
	}

	public void onShow() {
	}

	public void onTick(int elapsed) {
	}
}
