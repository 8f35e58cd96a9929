/*
 * Immutable point of the robot's track: integer x, y and heading, set once in the constructor and
 * read through getters.
 */
package com.garnotix.qq9.model;

/**
 * A point of the robot's track: position and heading in degrees
 */
public class RoutePoint {
	private int x;
	private int y;
	private int angle;

	public RoutePoint(int x, int y, int angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getAngle() {
		return angle;
	}
}
