/*
 * Holds one mutable integer pixel position and measures the straight-line distance to another
 * point with Math.hypot.
 */
package net.me4502.me;

/**
 * A corner of the triangle, in pixels with the origin at the top left.
 */
public class Point {

	int	x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public double distanceToPoint(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

}
