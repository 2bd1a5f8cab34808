/*
 * Holds profile strings with defaults set where the fields are declared, plus checks that tell
 * real values apart from those defaults and other placeholders. The check methods read the fields
 * directly, so their answers change as soon as a setter runs.
 */
package com.nortavo.multiplayer.game.core.models;

public class UserProfile {

    /**
     * True only for a non-null, non-empty name that does not start with "Guest" and is not the
     * text "null"; the default value of n meets none of these, so it passes.
     */
    public boolean isValidName() {
        return n != null && !n.isEmpty() && !n.startsWith("Guest") && !"null".equals(n);
    }

    /**
     * Uses the same rule as isValidName but rejects values starting with "dp", so the default
     * "dp_icon.png" counts as invalid.
     */
    public boolean isValidPhoto() {
        return p != null && !p.isEmpty() && !p.startsWith("dp") && !"null".equals(p);
    }

    private String e="unknown";
    private String n="Timepass Ludo";
    private String p="dp_icon.png";
    private String uid ;
    private String c ="";
    public boolean isV;
    /**
     * uat starts at -1, which isPermanentAuth rejects because it accepts only 0, 1 and 2.
     */
    public int uat = -1;

    public String num, st;
    public long pet, pt;

    public String getC() {
        return c;
    }

    public String getE() {
        return e;
    }

    public String getN() {
        return n;
    }

    public String getP() {
        return p;
    }

    public String getUid() {
        return uid;
    }

    // auth types 0, 1 and 2 are permanent sign-ins
    public boolean isPermanentAuth(){
        return uat == 0 || uat == 1 || uat == 2;
    }

    public boolean isValidEmail() {
        // The pattern needs at least one allowed character on each side of a single "@" and no
        // dot, so "a@b" matches while the default "unknown" does not.
        return e != null && e.matches("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$");
    }


    public void setC(String countryCodeParam) {
        c = countryCodeParam;
    }

    public void setE(String emailParam) {
        e = emailParam;
    }

    public void setN(String nameParam) {
        n = nameParam;
    }

    public void setP(String photoParam) {
        p = photoParam;
    }

    public void setUid(String uidParam) {
        uid = uidParam;
    }
    @Override
    public String toString() {
        // Prints every field except uat.
        return "UserProfile{" +
                "e='" + e + '\'' +
                ", n='" + n + '\'' +
                ", p='" + p + '\'' +
                ", uid='" + uid + '\'' +
                ", c='" + c + '\'' +
                ", isV=" + isV +
                ", num='" + num + '\'' +
                ", st='" + st + '\'' +
                ", pet=" + pet +
                ", pt=" + pt +
                '}';
    }

}
