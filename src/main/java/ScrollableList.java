/*
 * Shows a bordered popup over a parent screen, with WrappedLabel items stacked vertically that can
 * be scrolled. The constructor measures the items and shrinks the view height to fit between two
 * footer-sized bands. If the content is still taller than the view, it reserves room for up and
 * down arrow sprites and computes maxScroll. Keys 1 and 2 scroll 20 pixels at a time within
 * 0..maxScroll, and keys 5, 7 and 15 reset the scroll and go back to the parent through
 * Navigator.show. paint draws the parent only once after each onShow, then draws the box, then
 * calls paintItems for the clipped, offset items.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableList extends Screen {
	private final int upArrowIcon = SpriteIds.arrowUp;
	private final int downArrowIcon = SpriteIds.arrowDown;
	private WrappedLabel[] items;
	private Screen parentScreen = null;
	private boolean parentPainted = false;
	public final int viewHeight;
	public final int viewWidth;
	private int topPadding;
	private int visibleHeight;
	private int scrollOffset = 0;
	private final int maxScroll;
	private boolean hasMessage = false;

	public ScrollableList(WrappedLabel[] items,
						  int viewHeight,
						  Screen parentScreen,
						  String message) {
		int maxWidth = 0;
		for (int i = 0; i < items.length; i++) {
			if (maxWidth < items[i].maxWidth) {
				maxWidth = items[i].maxWidth;
			}
		}
		int totalHeight = 0;
		for (int i = 0; i < items.length; i++) {
			totalHeight += 2 + items[i].totalHeight;
		}
		// Removes the 2-pixel gap counted after the last item: three items 10 pixels tall give
		// 3*12-2 = 34.
		totalHeight -= 2;
		Font footerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int footerHeight = footerFont.getHeight();
		int reservedSpace = footerHeight + 4;
		// One footer band plus 4 pixels is held back at the top and at the bottom. With a 16-pixel
		// font on a 320-pixel screen, 320-2*20 = 280 pixels are available, so any viewHeight over
		// 272 becomes 272 once the 8-pixel border is allowed for.
		int availableHeight = screenHeight - reservedSpace * 2;
		if (viewHeight + 8 > availableHeight) {
			viewHeight = availableHeight - 8;
		}
		this.parentScreen = parentScreen;
		this.items = items;
		this.viewHeight = viewHeight;
		this.viewWidth = maxWidth;
		topPadding = 0;
		this.visibleHeight = viewHeight;
		int upArrowHeight = 0;
		if (upArrowIcon != -1) {
			// Frame value 3 of the arrow sprite is used as its height, plus a 2-pixel gap.
			upArrowHeight = ResourceLoader.getFrameValue(upArrowIcon, 3) + 2;
		}
		int downArrowHeight = 0;
		if (downArrowIcon != -1) {
			downArrowHeight = ResourceLoader.getFrameValue(downArrowIcon, 3) + 2;
		}
		// Arrows take space only when the content overflows. For example, totalHeight 300 with
		// viewHeight 200 and 10-pixel arrows leaves a 180-pixel band and gives maxScroll 120.
		if (totalHeight > this.visibleHeight) {
			topPadding += upArrowHeight;
			this.visibleHeight -= upArrowHeight + downArrowHeight;
			maxScroll = totalHeight - this.visibleHeight;
		} else {
			maxScroll = 0;
		}
		if (message != null) {
			setTitle(message, 0);
			hasMessage = true;
		}
	}

	public final void scrollDown() {
		// Clamps at maxScroll, so a long list ends flush with the bottom of the band.
		if (scrollOffset + 20 > maxScroll) {
			scrollOffset = maxScroll;
		} else {
			scrollOffset = scrollOffset + 20;
		}
	}

	public final void scrollUp() {
		if (scrollOffset - 20 < 0) {
			scrollOffset = 0;
		} else {
			scrollOffset = scrollOffset - 20;
		}
	}

	public final void handleKey(int key) {
		switch (key) {
			case 5:
			case 7:
			case 15:
				if (key == 6 && !hasMessage) {
					return;
				}
				// Without a parent these keys change nothing, and control falls into the default
				// break.
				if (parentScreen != null) {
					scrollOffset = 0;
					Navigator.show(parentScreen);
				}
			default:
				break;
			case 1:
				scrollUp();
				break;
			case 2:
				scrollDown();
				break;
		}
	}

	public final void onShow() {
		if (parentScreen != null) {
			parentPainted = false;
		}
	}

	public final void paintItems(Graphics g, int x, int y) {
		// The first clip covers the whole view so the arrows can be drawn in the bands outside the
		// item area.
		g.setClip(x, y, viewWidth, viewHeight);
		if (maxScroll > 0) {
			int arrowHeight;
			// The up arrow appears only when content is hidden above, and the down arrow only
			// while scrollOffset is below maxScroll.
			if (upArrowIcon != -1 && scrollOffset > 0) {
				ResourceLoader.drawFrame(x + (viewWidth >> 1) + ResourceLoader.getFrameValue(upArrowIcon, 4) - (ResourceLoader.getFrameValue(upArrowIcon, 2) >> 1),
						y + ResourceLoader.getFrameValue(upArrowIcon, 5), upArrowIcon, g);
			}
			if (downArrowIcon != -1 && scrollOffset < maxScroll) {
				arrowHeight = ResourceLoader.getFrameValue(downArrowIcon, 3);
				ResourceLoader.drawFrame(x + (viewWidth >> 1) + ResourceLoader.getFrameValue(downArrowIcon, 4) - (ResourceLoader.getFrameValue(downArrowIcon, 2) >> 1),
						y + viewHeight - ResourceLoader.getFrameValue(downArrowIcon, 5) - arrowHeight, downArrowIcon, g);
			}
		}
		// The second clip limits items to the band between the arrows, hiding text that has
		// scrolled out of view.
		g.setClip(x, y + topPadding, viewWidth, visibleHeight);
		int itemY = y + topPadding;
		for (int i = 0; i < items.length; i++) {
			int drawX;
			if ((items[i].alignFlags & 2) != 0) {
				// Shift binds looser than minus, so this centres the item: viewWidth 100 and item
				// width 60 give x+20.
				drawX = x + (viewWidth - items[i].maxWidth >> 1);
			} else {
				drawX = x;
			}
			items[i].drawLines(g, drawX, itemY - scrollOffset);
			itemY += 2 + items[i].totalHeight;
		}
	}

	public final void paint(Graphics g) {
		if (parentScreen != null && !parentPainted) {
			parentScreen.paint(g);
			parentPainted = true;
		}
		// The box is centred and extends 4 pixels beyond the view on every side: screenWidth 240
		// and viewWidth 100 give boxX 66 and boxWidth 108.
		int boxX = (screenWidth - viewWidth >> 1) - 4;
		int boxY = (screenHeight - viewHeight >> 1) - 4;
		int boxWidth = viewWidth + 8;
		int boxHeight = viewHeight + 8;
		g.setClip(boxX, boxY, boxWidth, boxHeight);
		g.setColor(0);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(13421772);
		g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
		g.setColor(13421772);
		paintItems(g, boxX + 4, boxY + 4);
	}
}
