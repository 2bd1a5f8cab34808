/*
 * Collects room fields as public members and turns them into a string-keyed map.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

import java.util.HashMap;
import java.util.Map;

public class Room2 {
	public String c;
	public int entry, status = 0, win;
	public Map<String,Map<String,Object>> plist = new HashMap<>();
	public boolean fr;
	public String roomId;

	/**
	 * The map holds every field except win, and plist goes in by reference, so later edits to
	 * plist show up in the returned map.
	 */
	public Map<String,Object> prepareRoomCreationData() {
		Map<String,Object> room2 = new HashMap<>();
		room2.put("entry",entry); room2.put("status",status); room2.put("c",c); room2.put("fr",fr);
		room2.put("roomId",roomId);
		room2.put("plist",plist);
		return room2;
	}
}
