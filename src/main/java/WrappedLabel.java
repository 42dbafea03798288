/*
 * Splits text into lines no wider than maxWidth in a chosen font, optionally leaving room for an
 * icon, and then draws them. Bit 1 of the alignment flags selects a bold medium font over a plain
 * small one, and bit 2 centres the text. Lines whose top lies within the icon's height are
 * narrowed by the icon width plus 5 pixels and start at textX. The constructor computes every
 * position; drawLines only renders.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedLabel {
	private final static char[] breakChars = new char[] { '\n', ' ', '-' };
	public boolean showIcon = true;
	public final int maxWidth, alignFlags, totalHeight;
	public int[] iconInfo;
	public int iconX, iconY;
	private final int textX;
	private final int iconSpan;
	private int topOffset = 0;
	public final String[] lines;
	private Font font;
	public WrappedLabel(String text, int maxWidth, int flags) {
		this(text, maxWidth, flags, null);
	}
	public WrappedLabel(String text, int maxWidth, int flags, int iconIndex) {
		this(text, maxWidth, flags, new int[] { iconIndex });
	}
	public WrappedLabel(String text, int maxWidth, int alignFlags, int[] iconInfo) {
		this.iconInfo = iconInfo;
		this.alignFlags = alignFlags;
		if ((this.alignFlags & 1) == 1) { font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM); } else { font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); }
		int iconX2;
		int iconWidth;
		if (iconInfo != null) {
			iconSpan = ResourceLoader.getFrameValue(iconInfo[0], 3);
			iconWidth = ResourceLoader.getFrameValue(iconInfo[0], 2);
		} else {
			iconWidth = 0;
			iconSpan = 0;
		}
		int charCount;
		// If the icon is as wide as the label, the text starts below it, so no line is narrowed.
		if (maxWidth <= iconWidth) { topOffset = iconSpan; }
		int i;
		int pos = 0;
		int lineIndex = 0;
		Vector linesV = new Vector(2);
		while (pos < text.length()) {
			// Lines beside the icon get less room
			if (topOffset + lineIndex * font.getHeight() < iconSpan) { charCount = maxWidth - iconWidth - 5; } else { charCount = maxWidth; }

			int w = 0;
			int begPos = pos;
			int phase = 0;
			// Tries newline, space and hyphen in turn as break points; the first whose segment
			// still fits extends the line. A hyphen stays on its line, while a space is left to
			// start the next segment.
			while (w < charCount) {
				for (phase = 0; phase < breakChars.length; phase++) {
					if ((i = (text.indexOf(breakChars[phase], begPos))) == begPos && phase == 0) {
						// A line break right at the start ends the line here
						w = 1;
						phase = breakChars.length;
						break;
					}
					// Space and hyphen matches at or just after begPos are skipped, so each
					// segment moves past the separator it starts on.
					if (phase != 0 && i <= begPos + 1) {
						i = text.indexOf(breakChars[phase], begPos + 1);
					}
					if (i == -1) { i = text.length(); } else if (phase != 1 && phase != 0) {
						i++;
					}
					// An empty or too-wide segment falls through to the next break character.
					if (begPos == i || w + font.stringWidth(text.substring(begPos, i)) > charCount) {
					} else {
						w += font.stringWidth(text.substring(begPos, i));
						begPos = i;
						if (phase == 0) { phase = breakChars.length; }
						break;
					}
				}
				// The line ends on a newline, or when no break character gives a segment that
				// fits.
				if (phase == breakChars.length) { break; }
			}
			if (w == 0) {
				// No break point fits: cut the text character by character
				StringBuffer sb = new StringBuffer();
				int count = 0;
				for (i = pos; i < text.length(); i++) {
					// Appends characters until the width reaches charCount, then drops the last
					// one to get back under the limit.
					if (font.stringWidth(sb.toString()) < charCount) { sb.append(text.charAt(i)); } else {
						if (count > 0) {
							count--;
							sb.deleteCharAt(count);
						}
						break;
					}
					count++;
				}
				pos += count;
				linesV.addElement(sb.toString());
			} else {
				linesV.addElement(text.substring(pos, begPos));
				pos = begPos;
			}
			// Drops one newline and then one space at the start of the next line so neither begins
			// it.
			if (!(pos < 0 || pos >= text.length())) {
				if (text.charAt(pos) == '\n') { pos++; }
				if (pos < text.length() && text.charAt(pos) == ' ') { pos++; }
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException ie) {}
			lineIndex++;
		}
		// charCount is reused here as the line count.
		lines = new String[charCount = linesV.size()];
		for (i = 0; i < charCount; i++) { lines[i] = linesV.elementAt(i).toString(); }

		if (this.iconInfo != null) {
			if ((this.alignFlags & 2) != 0) {
				int w = 0;
				int maxLineW = 0;
				int h = topOffset;
				for (int line = 0; line < lines.length && h < iconSpan; line++) {
					h += font.getHeight();
					if ((w = font.stringWidth(lines[line])) > maxLineW) { maxLineW = w; }
				}
				if (maxLineW == 0) { iconX2 = (maxWidth - iconWidth) >> 1; } else { iconX2 = (maxWidth - (maxLineW + iconWidth + 5)) >> 1; }
			} else { iconX2 = 0; }
			textX = iconX2 + iconWidth + 5;
			iconX = iconX2;
			// Adds the frame's anchor offsets so the frame's top-left sits at iconX2.
			iconX += ResourceLoader.getFrameValue(this.iconInfo[0], 4);
			iconY = ResourceLoader.getFrameValue(this.iconInfo[0], 5);
		} else {
			iconX = iconY = textX = 0;
		}
		this.maxWidth = maxWidth;
		// The label is never shorter than the icon.
		this.totalHeight = Math.max(lines.length * font.getHeight() + topOffset, iconSpan);
	}
	public final void drawLines(Graphics g, int xx, int yy) {
		g.setFont(font);
		int lineCount = lines.length;
		int yOff = topOffset; {
			boolean isAfter;
			for (int i = 0; i < lineCount; i++) {
				int textSX;
				// Lines beside the icon start at textX. Lines below it are centred when bit 2 is
				// set, otherwise drawn from the left edge.
				isAfter = yOff < iconSpan;
				if ((alignFlags & 2) == 2 && !isAfter) { g.drawString(lines[i], xx + (maxWidth >> 1), yy + yOff, Graphics.HCENTER | Graphics.TOP); } else {
					if (isAfter) { textSX = textX; } else { textSX = 0; }
					g.drawString(lines[i], xx + textSX, yy + yOff, Graphics.LEFT | Graphics.TOP);
				}
				yOff += font.getHeight();
			}
		}
		if (iconInfo != null && showIcon) { ResourceLoader.drawFrame(xx + iconX, yy + iconY, iconInfo[0], g); }
	}
}
