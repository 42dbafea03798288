public final class SpriteIds {
	//the scroll arrows of ScrollableList
	public static final int arrowUp = 87;
	public static final int arrowDown = 97;

	/**
	 * Holds only constants and is never instantiated.
	 */
	private SpriteIds() {
	}
}
