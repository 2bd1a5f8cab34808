/*
 * Holds sixteen Integer slots t1 to t16 next to an int tc, three strings, an untyped ti value and
 * an automatic-mode flag. Every field goes through its own getter and setter, and no method links
 * one field to another.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class PM {

    private String sk, amId, cu;
    /**
     * ti is declared as Object, so any value type fits, and readers must check or cast it before
     * use.
     */
    private Object ti;
    private boolean autoMode;
    /**
     * The slots are boxed Integer rather than int, so each can be null and reads back as null when
     * unset; unboxing an unset slot into an int throws NullPointerException.
     */
    private Integer t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16;
    /**
     * tc is a primitive int that starts at 0 and, unlike the t slots, can never be null.
     */
    private int tc = 0;
    /**
     * cm starts as an empty string, so getCm returns "" rather than null before setCm runs, unless
     * setCm is given null.
     */
    private String cm = "";

    public String getAmId() {
        return amId;
    }
    public String getCm() {
        return cm;
    }
    public String getCu() {
        return cu;
    }

    public String getSk() {
        return sk;
    }

    public Integer getT1() {
        return t1;
    }

    public Integer getT10() {
        return t10;
    }

    public Integer getT11() {
        return t11;
    }

    public Integer getT12() {
        return t12;
    }

    public Integer getT13() {
        return t13;
    }

    public Integer getT14() {
        return t14;
    }
    public Integer getT15() {
        return t15;
    }

    public Integer getT16() {
        return t16;
    }

    public Integer getT2() {
        return t2;
    }

    public Integer getT3() {
        return t3;
    }

    public Integer getT4() {
        return t4;
    }

    public Integer getT5() {
        return t5;
    }
    public Integer getT6() {
        return t6;
    }
    public Integer getT7() {
        return t7;
    }
    public Integer getT8() {
        return t8;
    }

    public Integer getT9() {
        return t9;
    }
    public int getTc() {
        return tc;
    }
    public Object getTi() {
        return ti;
    }
    public boolean isAutoMode() {
        return autoMode;
    }
    public void setAmId(String a) {
        amId = a;
    }

    public void setAutoMode(boolean a) {
        autoMode = a;
    }
    public void setCm(String key) {
        cm = key;
    }

    public void setCu(String p1) {
        cu = p1;
    }

    public void setSk(String sKey) {
        sk = sKey;
    }

    public void setT1(Integer time) {
        t1 = time;
    }

    public void setT10(Integer t10Param) {
        t10 = t10Param;
    }

    public void setT11(Integer t11Param) {
        t11 = t11Param;
    }

    public void setT12(Integer t12Param) {
        t12 = t12Param;
    }
    public void setT13(Integer t13Param) {
        t13 = t13Param;
    }

    public void setT14(Integer t14Param) {
        t14 = t14Param;
    }
    public void setT15(Integer t15Param) {
        t15 = t15Param;
    }

    public void setT16(Integer t16Param) {
        t16 = t16Param;
    }


    public void setT2(Integer t2Param) {
        t2 = t2Param;
    }

    public void setT3(Integer t3Param) {
        t3 = t3Param;
    }

    public void setT4(Integer t4Param) {
        t4 = t4Param;
    }

    public void setT5(Integer t5Param) {
        t5 = t5Param;
    }
    public void setT6(Integer t6Param) {
        t6 = t6Param;
    }
    public void setT7(Integer t7Param) {
        t7 = t7Param;
    }
    public void setT8(Integer t8Param) {
        t8 = t8Param;
    }

    public void setT9(Integer t9Param) {
        t9 = t9Param;
    }
    public void setTc(int turnCountParam) {
        tc = turnCountParam;
    }
    /**
     * Stores whatever reference it gets, with no copy and no type check.
     */
    public void setTi(Object I) {  ti = I;}

}
