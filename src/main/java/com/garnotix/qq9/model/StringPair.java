/*
 * Holds two strings set once in the constructor and exposed read-only through first() and
 * second().
 */
package com.garnotix.qq9.model;

public class StringPair {
	private String first;
	private String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String first() {
		return first;
	}

	public String second() {
		return second;
	}
}
