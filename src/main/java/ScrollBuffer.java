/*
 * Keeps an off-screen image of tileWidth by tileHeight pixels as a wrap-around buffer of the tile
 * map near a moving point. drawTiles paints map cells into it at positions taken modulo the buffer
 * size. markPointDirty repaints a whole buffer-sized window, and clearMovedArea repaints only the
 * strip a move uncovers. drawWrapped copies the buffer to the screen in four clipped pieces so the
 * wrapped contents appear contiguous. Tile numbers come from board.tileMap through
 * PuzzleLevelCanvas.levelPalette or mapCodeToTile, and frame sizes and offsets from
 * ResourceLoader.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBuffer {
	private int tileWidth, tileHeight;
	private int cellWidth, cellHeight;
	private int mapColumns, mapRows;
	private int marginX, marginY;
	private Image bufferImage;
	/**
	 * Static, so it always refers to the buffer of the most recently constructed instance.
	 */
	public static Graphics bufferGraphics;
	private PuzzleLevelCanvas board;

	public ScrollBuffer(int tileWidth, int tileHeight, int cellWidth, int cellHeight, int mapColumns, int mapRows, int marginX, int marginY, PuzzleLevelCanvas board) {
		this.board = board;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.mapColumns = mapColumns;
		this.mapRows = mapRows;
		this.marginX = marginX;
		this.marginY = marginY;
		bufferImage = Image.createImage(tileWidth, tileHeight);
		bufferGraphics = bufferImage.getGraphics();
		bufferGraphics.setColor(0);
		// Clears the buffer to black; the rectangle is screen-sized, but drawing is clipped to the
		// image.
		bufferGraphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
	}
	// Draws the wrap-around buffer image as four clipped quadrants
	public final void drawWrapped(Graphics g, int xOrig, int yOrig, int yOffset) {
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_ww = g.getClipWidth();
		int clip_hh = g.getClipHeight();
		// x and y are the buffer pixel that lands at the centre (tileWidth/2, tileHeight/2). The
		// four branches pick the quadrant it lies in, and each draws the image four times, offset
		// by one buffer width and/or height, clipped so the pieces tile the area exactly. E.g.
		// tileWidth 240, xOrig 500: x is 20 and x1 is -100, so one copy at 100 covers columns
		// 100..239 and one at -140 covers 0..99.
		int x = xOrig % tileWidth;
		int y = yOrig % tileHeight;
		int x1 = x - (tileWidth >> 1);
		int y1 = y - (tileHeight >> 1);
		int x2 = x + (tileWidth >> 1);
		int y2 = y + (tileHeight >> 1);
		if (x1 <= 0 && y1 <= 0) {
			g.setClip(-x1, -y1 + yOffset, tileWidth + x1, tileHeight + y1);
			g.drawImage(bufferImage, -x1, -y1 + yOffset, 0);
			g.setClip(0, -y1 + yOffset, -x1, tileHeight + y1);
			g.drawImage(bufferImage, -tileWidth - x1, -y1 + yOffset, 0);
			g.setClip(0, 0 + yOffset, -x1, -y1);
			g.drawImage(bufferImage, -tileWidth - x1, -tileHeight - y1 + yOffset, 0);
			g.setClip(-x1, 0 + yOffset, tileWidth + x1, -y1);
			g.drawImage(bufferImage, -x1, -tileHeight - y1 + yOffset, 0);
		} else if (x1 <= 0 && y2 >= tileHeight) {
			int dy2 = y2 - tileHeight;
			g.setClip(-x1, 0 + yOffset, tileWidth + x1, tileHeight - dy2);
			g.drawImage(bufferImage, -x1, -dy2 + yOffset, 0);
			g.setClip(0, 0 + yOffset, -x1, tileHeight - dy2);
			g.drawImage(bufferImage, -tileWidth - x1, -dy2 + yOffset, 0);
			g.setClip(0, tileHeight - dy2 + yOffset, -x1, dy2);
			g.drawImage(bufferImage, -tileWidth - x1, tileHeight - dy2 + yOffset, 0);
			g.setClip(-x1, tileHeight - dy2 + yOffset, tileWidth + x1, dy2);
			g.drawImage(bufferImage, -x1, tileHeight - dy2 + yOffset, 0);
		} else if (x2 >= tileWidth && y1 <= 0) {
			int dx2 = x2 - tileWidth;
			g.setClip(0, -y1 + yOffset, tileWidth - dx2, tileHeight + y1);
			g.drawImage(bufferImage, -dx2, -y1 + yOffset, 0);
			g.setClip(tileWidth - dx2, -y1 + yOffset, dx2, tileHeight + y1);
			g.drawImage(bufferImage, tileWidth - dx2, -y1 + yOffset, 0);
			g.setClip(tileWidth - dx2, 0 + yOffset, dx2, -y1);
			g.drawImage(bufferImage, tileWidth - dx2, -tileHeight - y1 + yOffset, 0);
			g.setClip(0, 0 + yOffset, tileWidth - dx2, -y1);
			g.drawImage(bufferImage, -dx2, -tileHeight - y1 + yOffset, 0);
		} else {
			int dx2 = x2 - tileWidth;
			int dy2 = y2 - tileHeight;
			g.setClip(0, 0 + yOffset, tileWidth - dx2, tileHeight - dy2);
			g.drawImage(bufferImage, -dx2, -dy2 + yOffset, 0);
			g.setClip(tileWidth - dx2, 0 + yOffset, dx2, tileHeight - dy2);
			g.drawImage(bufferImage, tileWidth - dx2, -dy2 + yOffset, 0);
			g.setClip(tileWidth - dx2, tileHeight - dy2 + yOffset, dx2, dy2);
			g.drawImage(bufferImage, tileWidth - dx2, tileHeight - dy2 + yOffset, 0);
			g.setClip(0, tileHeight - dy2 + yOffset, tileWidth - dx2, dy2);
			g.drawImage(bufferImage, -dx2, tileHeight - dy2 + yOffset, 0);
		}
		// Restores the caller's clip, which the quadrant draws overwrote.
		g.setClip(clip_x, clip_y, clip_ww, clip_hh);
	}
	public static final int mapCodeToTile(byte code) {
		// Maps negative cell codes to frame numbers; several codes share a frame, and any unlisted
		// code, including every positive one, gives -1, which drawTiles skips.
		int result = -1;
		if (code == -1) {
			result = 10;
		} else if (code == -2) {
			result = 35;
		} else if (code == -3) {
			result = 9;
		} else if (code == -4) {
			result = 37;
		} else if (code == -5) {
			result = 36;
		} else if (code == -6) {
			result = 38;
		} else if (code == -40) {
			result = 90;
		} else if (code == -7) {
			result = 71;
		} else if (code == -8 || code == -9 || code == -10 || code == -19) {
			result = 13;
		} else if (code == -11) {
			result = 39;
		} else if (code == -12 || code == -14 || code == -16) {
			result = 1;
		} else if (code == -13 || code == -15 || code == -17) {
			result = 42;
		} else if (code <= -20 && code >= -26) {
			result = 47;
		} else if (code == -36 || code == -38) {
			result = 41;
		} else if (code == -37) {
			result = 40;
		} else if (code == -100) {
			result = 1;
		} else if (code == -101) {
			result = 42;
		} else if (code == -102) {
			result = 89;
		} else if (code == -103) {
			result = 48;
		} else if (code == -104) {
			result = 54;
		} else if (code == -105) {
			result = 49;
		} else if (code == -106) {
			result = 53;
		} else if (code == -27) {
			result = 43;
		} else if (code == -28) {
			result = 0;
		} else if (code == -29) {
			result = 74;
		} else if (code == -30) {
			result = 73;
		} else if (code == -31) {
			result = 72;
		} else if (code == -32) {
			result = 46;
		} else if (code == -33) {
			result = 55;
		} else if (code == -34) {
			result = 56;
		} else if (code == -35) {
			result = 78;
		} else if (code == -39) {
			result = 81;
		}
		return result;
	}
	private final void clipTo(Graphics g, int x, int y, int w, int h) {
		// When GameCanvas.checkString10() is true the clip is left as it was and the following
		// frame draw uses it.
		if (GameCanvas.checkString10()) { return; }
		g.setClip(x, y, w, h);
	}
	public final void drawTiles(Graphics g, int xBegin, int yBegin, int xEnd, int yEnd, boolean fullRedraw) {
		// Converts the pixel window to a cell range, then widens it by marginX and marginY cells
		// on each side so frames larger than a cell and reaching into the window are still drawn.
		int cellBegColumn = xBegin / cellWidth;
		int cellBegRow = yBegin / cellHeight;
		int cellEndColumn = xEnd / cellWidth;
		int cellEndRow = yEnd / cellHeight;
		int xCellSpan = cellEndColumn - cellBegColumn + (marginX << 1);
		int yCellSpan = cellEndRow - cellBegRow + (marginY << 1);
		int xSpanStart;
		// Integer division truncates toward zero, so xBegin -5 with cellWidth 16 gives column 0
		// instead of -1; starting one cell earlier covers that cell.
		if (xBegin < 0) {
			xSpanStart = (0 - 1) - marginX;
		} else {
			xSpanStart = (0 - marginX);
		}
		int ySpanStart;
		if (yBegin < 0) {
			ySpanStart = (0 - 1) - marginY;
		} else {
			ySpanStart = (0 - marginY);
		}
		int cellColumn, cellRow;
		int tileX, tileY;
		int tileNumber;
		byte tileCode;
		// Layer 0 walks the cells from the far corner backwards and draws the base frame; layer 1
		// walks forward and draws frames from mapCodeToTile on top.
		for (byte layer = 0; layer < 2; layer++) {
			for (tileY = ySpanStart; tileY <= yCellSpan; tileY = tileY + 1) {
				for (tileX = xSpanStart; tileX <= xCellSpan; tileX = tileX + 1) {
					if (layer == 1) {
						cellColumn = cellBegColumn + tileX;
						cellRow = cellBegRow + tileY;

					} else {
						cellColumn = cellBegColumn + xCellSpan - tileX;
						cellRow = cellBegRow + yCellSpan - tileY;
					}
					tileNumber = -1;
					int xmOffset = 0;
					if (!(cellColumn < 0 || cellRow < 0 || cellColumn >= mapColumns || cellRow >= mapRows)) {
						tileCode = board.tileMap[cellRow][cellColumn];
						if (layer == 0) {
							// Positive codes go through the level palette; zero and negative codes
							// get base frame 96, and their own frame is drawn in layer 1.
							if (tileCode > 0) {
								tileNumber = PuzzleLevelCanvas.levelPalette[tileCode];
							} else if (tileCode == 0) {
								tileNumber = 96;
							} else if (tileCode < 0) {
								tileNumber = 96;
							}
						} else {
							tileNumber = mapCodeToTile(tileCode);
						}

						if (tileNumber != -1) {
							// Values 4 and 5 are subtracted from the cell's pixel position to get
							// the frame's top-left (xx, yy), and values 2 and 3 bound the frame's
							// size for clipping.
							int xm = ResourceLoader.getFrameValue(tileNumber, 4);
							int ym = ResourceLoader.getFrameValue(tileNumber, 5);
							int ww = ResourceLoader.getFrameValue(tileNumber, 2);
							int hh = ResourceLoader.getFrameValue(tileNumber, 3);
							int xx = cellColumn * cellWidth - xm;
							int yy = cellRow * cellHeight - ym;
							// clip_x..clip_xx is the part of the frame inside xBegin..xEnd, in
							// frame coordinates. E.g. xBegin 100, xEnd 139, xx 90, width 32:
							// clip_x is 10, clip_xx is capped at 32, clip_w is 22, covering pixels
							// 100..121.
							int clip_x = xBegin - xx;
							if (clip_x < 0) {
								clip_x = 0;

							}
							int clip_xx = xEnd - xx + 1;

							if (clip_xx > ww) {
								clip_xx = ww;
							}

							int clip_w = clip_xx - clip_x;
							if (!(xx + clip_x + clip_w < xBegin || xx + clip_x > xEnd)) {
								int clip_y = yBegin - yy;

								if (clip_y < 0) {
									clip_y = 0;

								}
								int clip_yy = yEnd - yy + 1;
								if (clip_yy > hh) {
									clip_yy = hh;
								}
								int clip_h = clip_yy - clip_y;
								if (!(yy + clip_y + clip_h < yBegin || yy + clip_y > yEnd)) {
									// Position inside the wrap-around buffer
									int x2 = (xx + tileWidth) % tileWidth;
									int y2 = (yy + tileHeight) % tileHeight;
									clipTo(g, x2 + clip_x, y2 + clip_y, clip_w, clip_h);
									ResourceLoader.drawFrame(x2 + xm, y2 + ym, tileNumber, g);
									byte wrapped = 0;
									// A clipped piece that runs past the right edge is drawn again
									// one buffer width to the left, limited to the overflow. E.g.
									// tileWidth 240, piece starting at 230 and 22 wide: columns
									// 0..11 get the last 12 pixels.
									if (x2 + clip_x + clip_w >= tileWidth) {
										if (x2 + clip_x < tileWidth) {
											clipTo(g, 0, y2 + clip_y, x2 + clip_x + clip_w - tileWidth, clip_h);
										} else {
											clipTo(g, x2 + clip_x - tileWidth, y2 + clip_y, clip_w, clip_h);
										}
										ResourceLoader.drawFrame(x2 - tileWidth + xm, y2 + ym, tileNumber, g);
										wrapped = 1;
									}
									// The same wrap vertically, drawing again one buffer height
									// up.
									if (y2 + clip_y + clip_h >= tileHeight) {
										if (y2 + clip_y < tileHeight) {
											clipTo(g, x2 + clip_x, 0, clip_w, y2 + clip_y + clip_h - tileHeight);
										} else {
											clipTo(g, x2 + clip_x, y2 + clip_y - tileHeight, clip_w, clip_h);
										}
										ResourceLoader.drawFrame(x2 + xm, y2 - tileHeight + ym, tileNumber, g);
										wrapped++;
									}
									// When the piece crosses both edges, the corner overflow needs
									// a fourth draw, shifted both left and up.
									if (wrapped == 2) {
										int dx, dxx, dy, dyy;
										if (x2 + clip_x < tileWidth) {
											dx = 0;
											dxx = x2 + clip_x + clip_w - tileWidth;
										} else {
											dx = x2 + clip_x - tileWidth;
											dxx = clip_w;
										}
										if (y2 + clip_y < tileHeight) {
											dy = 0;
											dyy = y2 + clip_y + clip_h - tileHeight;

										} else {
											dy = y2 + clip_y - tileHeight;
											dyy = clip_h;
										}
										clipTo(g, dx, dy, dxx, dyy);
										ResourceLoader.drawFrame(x2 - tileWidth + xm, y2 - tileHeight + ym, tileNumber, g);
									}
									if (tileNumber == 34) {
										tileX--;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	public final void markPointDirty(int x, int y) {
		// Repaints a buffer-sized window centred on the point, e.g. x 500 with tileWidth 240
		// covers 380..619, so the whole buffer is refreshed for that position.
		int xBegin = x - (tileWidth >> 1);
		int xEnd = x + (tileWidth >> 1) - 1;
		int yBegin = y - (tileHeight >> 1);
		int yEnd = y + (tileHeight >> 1) - 1;
		drawTiles(bufferGraphics, xBegin, yBegin, xEnd, yEnd, false);
	}
	public final void clearMovedArea(int oldX, int oldY, int x, int y) {
		int xBegin, xEnd, yBegin, yEnd;
		// Repaints only the columns a move uncovers. Moving from oldX 500 to 508 with tileWidth
		// 240 redraws 620..627 across the full window height. Horizontal and vertical strips are
		// handled separately, so a diagonal move repaints two strips.
		if (x < oldX) {
			xBegin = x - (tileWidth >> 1);
			xEnd = oldX - (tileWidth >> 1) - 1;
			yBegin = y - (tileHeight >> 1);
			yEnd = y + (tileHeight >> 1) - 1;
			drawTiles(bufferGraphics, xBegin, yBegin, xEnd, yEnd, false);
		} else if (x > oldX) {
			xBegin = oldX + (tileWidth >> 1);
			xEnd = x + (tileWidth >> 1) - 1;
			yBegin = y - (tileHeight >> 1);
			yEnd = y + (tileHeight >> 1) - 1;
			drawTiles(bufferGraphics, xBegin, yBegin, xEnd, yEnd, false);
		}
		if (y < oldY) {
			xBegin = x - (tileWidth >> 1);
			xEnd = x + (tileWidth >> 1) - 1;
			yBegin = y - (tileHeight >> 1);
			yEnd = oldY - (tileHeight >> 1) - 1;
			drawTiles(bufferGraphics, xBegin, yBegin, xEnd, yEnd, false);
		} else if (y > oldY) {
			xBegin = x - (tileWidth >> 1);
			xEnd = x + (tileWidth >> 1) - 1;
			yBegin = oldY + (tileHeight >> 1);
			yEnd = y + (tileHeight >> 1) - 1;
			drawTiles(bufferGraphics, xBegin, yBegin, xEnd, yEnd, false);
		}
	}
}
