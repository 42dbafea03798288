/**
 * Runs a one-tile move animation plus separate wait and idle phases, and is polled through advance
 * with the time since the last call. A phase starts only when a caller sets its counter (elapsed,
 * waitElapsed or idleElapsed) to a non-zero value. The move phase takes priority. It steps the
 * sprite frames and interpolates pixelX and pixelY 16 pixels from tileX, tileY along +x (1), +y
 * (2), -x (3) or -y (any other direction). It returns 1 when the move finishes and 2 before that.
 * Otherwise, an active wait returns 2, an active idle returns 3, and 0 means no phase is running.
 */
public final class Timeline {
	public int elapsed;
	public byte cycleLength;
	public byte repeatCount;
	public int idleDuration;
	public int totalDuration;
	public int waitDuration;
	public int frameDuration;
	private PuzzleLevelCanvas owner;
	public int frameElapsed;
	public int waitElapsed;
	public byte frameIndex;
	public byte repeatIndex;
	public int idleElapsed;
	//the tile it stands on, or steps to from tileX, tileY
	public byte col;
	public byte row;
	public byte direction;
	public boolean reverse;
	public int pixelX;
	public int pixelY;
	public boolean movesCamera;
	public byte tileX;
	public byte tileY;

	public Timeline(byte cycleLength, byte repeatCount, int totalDuration,
					int waitDuration, int frameDuration, int idleDuration,
					boolean movesCamera, PuzzleLevelCanvas owner) {
		elapsed = 0;
		frameElapsed = 0;
		waitElapsed = 0;
		frameIndex = 0;
		repeatIndex = 0;
		idleElapsed = 0;
		direction = 1;
		reverse = false;
		this.movesCamera = movesCamera;
		this.owner = owner;
		this.cycleLength = cycleLength;
		this.totalDuration = totalDuration;
		this.waitDuration = waitDuration;
		this.frameDuration = frameDuration;
		this.repeatCount = repeatCount;
		this.idleDuration = idleDuration;
	}

	public final int advance(int delta) {
		if (elapsed != 0) {
			elapsed += delta;
			frameElapsed += delta;
			// The clamp makes elapsed land exactly on totalDuration, so the finish check below
			// fires.
			if (elapsed > totalDuration) {
				elapsed = totalDuration;
			}
			if (frameElapsed > frameDuration) {
				frameElapsed = 0;
				// A three-frame cycle plays 0,1,2,1,0,1,2, and reverse records which end frame 1
				// heads to next.
				if (cycleLength == 3) {
					if (frameIndex == 0 || frameIndex == 2) {
						frameIndex = 1;
					} else if (frameIndex == 1 && reverse) {
						reverse = !reverse;
						frameIndex = 0;
					} else {
						reverse = !reverse;
						frameIndex = 2;
					}
				} else {
					frameIndex++;
					if (frameIndex == cycleLength) {
						frameIndex = 0;
					}
				}
			}
			if (direction == 1) {
				// Multiplying before dividing keeps precision: tileX 3, elapsed 50 and
				// totalDuration 200 give 48 + 800/200 = 52.
				pixelX = tileX * 16 + 16 * elapsed / totalDuration;
				pixelY = tileY * 16;
			} else if (direction == 2) {
				pixelY = tileY * 16 + 16 * elapsed / totalDuration;
				pixelX = tileX * 16;
			} else if (direction == 3) {
				pixelX = tileX * 16 - 16 * elapsed / totalDuration;
				pixelY = tileY * 16;
			} else {
				pixelY = tileY * 16 - 16 * elapsed / totalDuration;
				pixelX = tileX * 16;
			}
			if (movesCamera && owner.updateCamera()) {
				PuzzleLevelCanvas.mapRenderer.clearMovedArea(owner.cameraPos[2], owner.cameraPos[3], owner.cameraPos[0], owner.cameraPos[1]);
			}
			if (elapsed == totalDuration) {
				elapsed = 0;
				return 1;
			}
			return 2;
		}
		if (waitElapsed != 0) {
			waitElapsed += delta;
			if (waitElapsed > waitDuration) {
				// The wait ends on the call that passes waitDuration, but that call still returns
				// 2.
				waitElapsed = 0;
			}
			return 2;
		}
		if (idleElapsed != 0) {
			idleElapsed += delta;
			if (idleElapsed > idleDuration) {
				// Resetting to 1 rather than 0 keeps the idle phase running for the next repeat.
				// It stops after repeatCount repeats.
				idleElapsed = 1;
				repeatIndex++;
				if (repeatIndex == repeatCount) {
					idleElapsed = 0;
					repeatIndex = 0;
				}
			}
			return 3;
		}
		return 0;
	}
}
