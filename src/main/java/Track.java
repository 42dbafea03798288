import java.util.Vector;

public final class Track {
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int endTime;
	private int startTime;
	public int sprite;
	private int index;
	private WrappedLabel target;
	public boolean visible;
	/**
	 * Flat list of entries in time order. A move is four items (start, end, x, y); a flag is two
	 * (time, Boolean). They are told apart by the type of the second item.
	 */
	private Vector keyframes;
	private boolean running;
	private int currentTime;
	public boolean finished;
	public boolean filled;
	public int color;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public boolean tiled;
	public int columns;
	public int rows;

	public Track(Animation owner, int startX, int startY, boolean visible, int sprite) {
		this.startX = startX;
		this.startY = startY;
		this.visible = visible;
		this.sprite = sprite;
		// A value of -1 means no move is in progress.
		endTime = -1;
		keyframes = new Vector();
		index = 0;
		currentTime = 0;
		finished = false;
		filled = false;
	}

	public Track(Animation owner, int startX, int startY, int width, int height, int color, boolean visible) {
		this.startX = startX;
		this.startY = startY;
		this.width = width;
		this.height = height;
		this.color = color;
		filled = true;
		this.visible = visible;
		endTime = -1;
		keyframes = new Vector();
		index = 0;
		currentTime = 0;
		finished = false;
	}

	public final void addKeyframe(int startTime, int endTime, int startX, int startY) {
		keyframes.addElement(new Integer(startTime));
		keyframes.addElement(new Integer(endTime));
		keyframes.addElement(new Integer(startX));
		keyframes.addElement(new Integer(startY));
	}

	public final void addFlagKeyframe(int time, boolean value) {
		keyframes.addElement(new Integer(time));
		keyframes.addElement(new Boolean(value));
	}

	/**
	 * Each repeat moves to the off position in the first half, then back to on in the second. With
	 * startTime 0 and duration 100, the moves are 0 to 50 and 50 to 100.
	 */
	public final void addSteps(int onX, int onY, int offX, int offY,
							   int startTime, int duration, int repeats) {
		for (int i = 0; i < repeats; i++) {
			int t = startTime + i * duration;
			addKeyframe(t, t + duration / 2, offX, offY);
			addKeyframe(t + duration / 2, t + duration, onX, onY);
		}
	}

	/**
	 * Visibility toggles at every duration, starting with startState.
	 */
	public final void addBlink(int startTime, int duration, int repeats,
							   boolean startState) {
		boolean state = startState;
		for (int i = 0; i < repeats; i++) {
			addFlagKeyframe(startTime + i * duration, state);
			state = !state;
		}
	}

	public final int getX() {
		if (!running) {
			return startX;
		}
		// Linear interpolation. Moving from 0 to 40 over times 10 to 30 gives 20 at time 20.
		return startX + (endX - startX) * (currentTime - startTime) / (endTime - startTime);
	}

	public final int getY() {
		if (!running) {
			return startY;
		}
		return startY + (endY - startY) * (currentTime - startTime) / (endTime - startTime);
	}

	/**
	 * Times are matched with ==, so every keyframe time must be passed exactly. Missing one stalls
	 * all entries after it.
	 */
	public final void update(int time) {
		Object entry;
		currentTime = time;
		// On arrival the end point becomes the new resting position.
		if (running && endTime == time) {
			endTime = -1;
			startX = endX;
			startY = endY;
			running = false;
		}
		while (index < keyframes.size() && ((Integer)keyframes.elementAt(index)).intValue() == time) {
			entry = keyframes.elementAt(index + 1);
			if (entry instanceof Integer) {
				running = true;
				startTime = time;
				endTime = ((Integer)entry).intValue();
				endX = ((Integer)keyframes.elementAt(index + 2)).intValue();
				endY = ((Integer)keyframes.elementAt(index + 3)).intValue();
				index += 4;
			} else {
				visible = ((Boolean)entry).booleanValue();
				index += 2;
			}
		}
	}

	public final static WrappedLabel getLabel(Track t) {
		return t.target;
	}
}
