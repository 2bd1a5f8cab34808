/*
 * Carries an int id, an int counter c and a message string through accessors, with toString
 * printing all three.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class TextChatInfo {
	private int id;
	/**
	 * c is set to 0 explicitly, while id also starts at 0 and message at null.
	 */
	private int c = 0;
	private String message;
	public int getC() {
		return c;
	}
	public int getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
	public void setC(int cParam) {
		c = cParam;
	}
	public void setId(int idParam) {
		id = idParam;
	}
	public void setMessage(String messageParam) {
		message = messageParam;
	}


	@Override
	public String toString() {
		return "TextChatInfo{" +
				"id=" + id +
				", c=" + c +
				", message='" + message + '\'' +
				'}';
	}
}
