/*
 * Bare holder of three public int fields, each 0 until assigned directly.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class Prizes {
	public int p1,p2,p3;
}
