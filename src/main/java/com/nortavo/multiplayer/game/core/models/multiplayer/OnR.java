/*
 * Describes a room with four numbered slots, each spread across a pk, a pn and a pp field, plus
 * counter, code and flag fields. Every field is private and reached through its own getter and
 * setter. toString prints all eighteen fields.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class OnR {
	private int b;
	/**
	 * bn is a string defaulting to "1", separate from the int b; setB and setBn change them
	 * independently, so nothing keeps the two in step.
	 */
	private String bn = "1";
	private String c;
	/**
	 * n is a plain int with no tie to how many of the four slots are filled; setting it neither
	 * clears nor checks any pk, pn or pp field.
	 */
	private int n;
	private String pk1;
	private String pk2;

	private String pk3;
	private String pk4;

	private String pn1;
	private String pn2;
	private String pn3;
	private String pn4;
	private String pp1;
	private String pp2;
	private String pp3;
	private String pp4;
	/**
	 * s is set to 0 explicitly, the same as Java's default for an int field.
	 */
	private int s = 0;
	private boolean fr;

	public int getB() {
		return b;
	}
	public String getBn() {
		return bn;
	}
	public String getC() {
		return c;
	}
	public int getN() {
		return n;
	}
	public String getPk1() {
		return pk1;
	}
	public String getPk2() {
		return pk2;
	}
	public String getPk3() {
		return pk3;
	}
	public String getPk4() {
		return pk4;
	}
	public String getPn1() {
		return pn1;
	}
	public String getPn2() {
		return pn2;
	}
	public String getPn3() {
		return pn3;
	}
	public String getPn4() {
		return pn4;
	}
	public String getPp1() {
		return pp1;
	}
	public String getPp2() {
		return pp2;
	}
	public String getPp3() {
		return pp3;
	}
	public String getPp4() {
		return pp4;
	}

	public int getS() {
		return s;
	}
	public boolean isFr() {
		return fr;
	}
	public void setB(int betParam) {
		b = betParam;
	}
	public void setBn(String betP) {
		bn = betP;
	}
	public void setC(String code) {
		c = code;
	}
	public void setFr(boolean friendParam) {
		fr = friendParam;
	}

	public void setN(int playerCountParam) {
		n = playerCountParam;
	}
	public void setPk1(String playerKey) {
		pk1 = playerKey;
	}
	public void setPk2(String playerKey) {
		pk2 = playerKey;
	}

	public void setPk3(String playerKey) {
		pk3 = playerKey;
	}

	public void setPk4(String playerKey) {
		pk4 = playerKey;
	}
	public void setPn1(String playerName) {
		pn1 = playerName;
	}

	public void setPn2(String playerName) {
		pn2 = playerName;
	}

	public void setPn3(String playerName) {
		pn3 = playerName;
	}

	public void setPn4(String playerName) {
		pn4 = playerName;
	}

	public void setPp1(String pp) {
		pp1 = pp;
	}

	public void setPp2(String pp) {
		pp2 = pp;
	}

	public void setPp3(String pp) {
		pp3 = pp;
	}

	public void setPp4(String pp) {
		pp4 = pp;
	}

	public void setS(int statusParam) {
		s = statusParam;
	}


	@Override
	public String toString() {
		// Slot fields print grouped by slot number, pk then pp then pn, and the scalar fields
		// follow, so one log line shows each slot's three values together.
		return "OnR{" +
				"bn='" + bn + '\'' +
				", pk1='" + pk1 + '\'' +
				", pp1='" + pp1 + '\'' +
				", pn1='" + pn1 + '\'' +
				", pk2='" + pk2 + '\'' +
				", pp2='" + pp2 + '\'' +
				", pn2='" + pn2 + '\'' +
				", pk3='" + pk3 + '\'' +
				", pp3='" + pp3 + '\'' +
				", pn3='" + pn3 + '\'' +
				", pk4='" + pk4 + '\'' +
				", pp4='" + pp4 + '\'' +
				", pn4='" + pn4 + '\'' +
				", s=" + s +
				", b=" + b +
				", c='" + c + '\'' +
				", n=" + n +
				", fr=" + fr +
				'}';
	}
}
