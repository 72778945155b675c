/*
 * Seven int mode constants numbered one to seven, gathered in ascending order in ALL_MODES.
 */
package app.media;

public final class StateFlags {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	public static final int MODE_FIVE = 5;
	public static final int MODE_SIX = 6;
	public static final int MODE_SEVEN = 7;
	
    private static final int[] ALL_MODES = { MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR, MODE_FIVE, MODE_SIX, MODE_SEVEN };
}
