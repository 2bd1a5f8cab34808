/*
 * Holds match settings as four numbered n slots and four numbered pp slots, together with numeric
 * and flag fields. Setters simply overwrite values, and no method checks one field against
 * another. Defaults are "1" for bn, null for mk and 0 for mt.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class OPD {

	/**
	 * bn is a string that defaults to "1", so callers comparing or parsing it must treat it as
	 * text.
	 */
	private String bn = "1";

	private String n1,n2,n3,n4;

	/**
	 * cn and isV are public fields with no accessors, unlike the rest of the class.
	 */
	public String cn;
	private String pp1,pp2,pp3,pp4;
	private int ec;
	private int win;
	private boolean fr;
	public boolean isV;

	/**
	 * mk is set to null explicitly, and opid and pk also start null since they have no
	 * initializer.
	 */
	private String mk = null, opid,pk;

	/**
	 * mt defaults to 0, the same as an uninitialized int, until setMt replaces it.
	 */
	private int mt = 0;

	public String getBn() {
		return bn;
	}
	public int getEc() {
		return ec;
	}
	public String getMk() {
		return mk;
	}

	public int getMt() {
		return mt;
	}
	public String getN1() {
		return n1;
	}

	public String getN2() {
		return n2;
	}

	public String getN3() {
		return n3;
	}

	public String getN4() {
		return n4;
	}
	public String getOpid() {
		return opid;
	}
	public String getPk() {
		return pk;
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
	public int getWin() {
		return win;
	}
	public boolean isFr() {
		return fr;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public void setEc(int entryCoinsParam) {
		ec = entryCoinsParam;
	}

	public void setFr(boolean bool) {
		fr = bool;
	}

	public void setMk(String matchKeyparam) {
		mk = matchKeyparam;
	}
	public void setMt(int matchTypeParam) {
		mt = matchTypeParam;
	}
	public void setN1(String n) {
		n1 = n;
	}

	public void setN2(String n) {
		n2 = n;
	}

	public void setN3(String n) {
		n3 = n;
	}
	public void setN4(String n) {
		n4 = n;
	}
	public void setOpid(String opidParam) {
		opid = opidParam;
	}
	public void setPk(String playerKeyParam) {
		pk = playerKeyParam;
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

	public void setWin(int ww) {
		win = ww;
	}


	@Override
	public String toString() {
		// Covers bn, the pp and n slots, mk, pk, opid and fr, but leaves out cn, ec, win, isV and
		// mt.
		return "OPD{" +
				"bn='" + bn + '\'' +
				", pp1='" + pp1 + '\'' +
				", pp2='" + pp2 + '\'' +
				", pp3='" + pp3 + '\'' +
				", pp4='" + pp4 + '\'' +
				", mk='" + mk + '\'' +
				", n1='" + n1 + '\'' +
				", n2='" + n2 + '\'' +
				", n3='" + n3 + '\'' +
				", n4='" + n4 + '\'' +
				", pk='" + pk + '\'' +
				", opid='" + opid + '\'' +
				", fr=" + fr +
				'}';
	}
}
