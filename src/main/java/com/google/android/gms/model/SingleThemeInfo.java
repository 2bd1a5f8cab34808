/*
 * Stores whether a theme is enabled along with its theme price and wallpaper price, and can copy
 * these into a map under short keys.
 */
package com.google.android.gms.model;

import annotation.Exclude;

import java.util.HashMap;
import java.util.Map;

public class SingleThemeInfo {

    private boolean enabled;

    private int themePrice;

    private int wallpaperPrice;




    public SingleThemeInfo(){

    }

    /**
     * Builds a new map on each call, using keys s, tp and wp that match the accessor suffixes isS,
     * getTp and getWp rather than the field names, e.g. enabled true with prices 50 and 20 gives
     * {s=true, tp=50, wp=20}.
     */
    @Exclude
    public Map<String, Object> toMap(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("s",isS());

        result.put("tp",getTp());

        result.put("wp",getWp());
        return  result;
    }

    public SingleThemeInfo(boolean enabled,int themePrice,int wallpaperPrice) {

        this.enabled = enabled;
        this.themePrice = themePrice;
        this.wallpaperPrice = wallpaperPrice;
    }



    public int getTp() {
        return themePrice;
    }

    public int getWp() {
        return wallpaperPrice;
    }

    public boolean isS() {
        return enabled;
    }

    public void setS(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTp(int themePrice) {
        this.themePrice = themePrice;
    }

    public void setWp(int wallpaperPrice) {
        this.wallpaperPrice = wallpaperPrice;
    }
}
