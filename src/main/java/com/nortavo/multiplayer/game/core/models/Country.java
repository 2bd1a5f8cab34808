/*
 * One country built by AppUtils.getCountryList: display name, region code and dialing code written
 * with a leading plus.
 */
package com.nortavo.multiplayer.game.core.models;

public class Country {
    private final String name;
    private final String code;
    private final String phoneCode;

    public Country(String name, String code, String phoneCode) {
        this.name = name;
        this.code = code;
        this.phoneCode = phoneCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        // Shown as the name followed by the dialing code, for example "India (+91)".
        return name + " (" + phoneCode + ")";
    }
}
