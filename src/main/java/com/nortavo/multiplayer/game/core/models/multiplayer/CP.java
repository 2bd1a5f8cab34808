/*
 * Plain holder of two int fields and four strings; every field except ws goes through a getter and
 * setter, with no checks on the values.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class CP {
    private String earn;
    private String key;
    private int mps;
    private int sc;
    /**
     * ws is the only field without an accessor pair, so callers read and write it directly.
     */
    public String ws;
    private String uid;

    // Getter Methods

    public String getEarn() {
        return earn;
    }

    public String getKey() {
        return key;
    }

    public int getMps() {
        return mps;
    }

    public int getSc() {
        return sc;
    }

    public String getUid() {
        return uid;
    }

    // Setter Methods

    public void setEarn(String earnParameter) {
        this.earn = earnParameter;
    }

    public void setKey(String keyParameter) {
        this.key = keyParameter;
    }

    public void setMps(int mpsParameter) {
        this.mps = mpsParameter;
    }

    public void setSc(int scoreParameter) {
        this.sc = scoreParameter;
    }

    public void setUid(String uidParameter) {
        this.uid = uidParameter;
    }
}
