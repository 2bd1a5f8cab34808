/*
 * Holds public fields and toMap flattens all of them into a new string-keyed map on each call.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

import java.util.HashMap;
import java.util.Map;

public class WaitingPlayer {
	public int avc;
	public int mt;
	public int pc,e,w;
	public Object time;
	public String name,img, ws;
	public boolean isV, isPr;

	public Map<String,Object> toMap(){
		Map<String,Object> mm = new HashMap<>();
		mm.put("img", img);
		mm.put("name", name);
		mm.put("avc", avc);
		mm.put("time", time);
		mm.put("e",e);
		mm.put("w",w);
		mm.put("pc",pc);
		mm.put("mt",mt);
		// isV goes in as 1 or 0 under key "a1" rather than as a boolean, while isPr stays a
		// boolean under the lowercase key "ispr".
		mm.put("a1",isV ?1:0);
		mm.put("ispr",isPr);
		mm.put("ws",ws);
		return mm;
	}
}
