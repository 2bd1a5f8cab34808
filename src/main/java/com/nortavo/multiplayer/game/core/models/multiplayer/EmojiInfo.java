/*
 * Carries three strings and one int counter, read and written only through accessors, with
 * toString printing all four fields.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class EmojiInfo {
	private String f, t, d;
	/**
	 * c starts at 0 because it is a primitive int, while the three strings stay null until set.
	 */
	private int c;

	public int getC() {
		return c;
	}
	public String getD() {
		return d;
	}
	public String getF() {
		return f;
	}
	public String getT() {
		return t;
	}
	public void setC(int countParam) {
		c = countParam;
	}
	public void setD(String descriptionParam) {
		d = descriptionParam;
	}
	public void setF(String filenameParam) {
		f = filenameParam;
	}
	public void setT(String textParam) {
		t = textParam;
	}


	@Override
	public String toString() {
		return "EmojiInfo{" +
				"f='" + f + '\'' +
				", t='" + t + '\'' +
				", d='" + d + '\'' +
				", c=" + c +
				'}';
	}
}
