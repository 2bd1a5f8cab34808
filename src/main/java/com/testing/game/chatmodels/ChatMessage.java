/*
 * A plain value object for one open-chat message. It has a no-argument constructor and setters,
 * the shape Firebase's object mapping reads and writes, and its equality covers all three fields.
 */
package com.testing.game.chatmodels;

import com.google.android.gms.model.AbstractChat;

import java.util.Objects;

/**
 * One open-chat message as stored under ChatNode/{cn}/{gameId}/omn/{pushId}.
 */
public class ChatMessage extends AbstractChat {
    private String name;
    private String message;
    private String uid;

    /**
     * Used by Firebase to build the object from a snapshot before it fills the fields through the
     * setters.
     */
    public ChatMessage() {
    }

    public ChatMessage(String name, String message, String uid) {
        this.name = name;
        this.message = message;
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String mUid) {
        uid = mUid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) gives false without a null check.
        if (!(obj instanceof ChatMessage)) return false;
        ChatMessage other = (ChatMessage) obj;
        // Objects.equals treats two null fields as equal. Two messages with the same sender, text
        // and uid are equal even when they are stored under different push keys.
        return Objects.equals(name, other.name) && Objects.equals(message, other.message) && Objects.equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal messages always give the same hash.
        return Objects.hash(name, message, uid);
    }
}
