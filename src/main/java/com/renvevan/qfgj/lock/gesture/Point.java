package com.renvevan.qfgj.lock.gesture;

/**
 * One dot of the 3x3 pattern: its centre, its place 0..8 in the gesture string and its state.
 */
public class Point {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHECK = 1;
	public static final int STATE_CHECK_ERROR = 2;

	public float x;
	public float y;
	/**
	 * Holds one of the STATE_ values above.
	 */
	public int state = STATE_NORMAL;
	/**
	 * The constructor does not set index, so it stays 0 until assigned.
	 */
	public int index;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
