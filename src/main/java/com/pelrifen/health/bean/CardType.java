/*
 * Server response that adds an isReal flag, true only when that flag is "1".
 */
package com.pelrifen.health.bean;

public class CardType extends ServerRes {
    private String isReal;

    public String getIsReal() {
        return isReal;
    }

    public void setIsReal(String isReal) {
        this.isReal = isReal;
    }

    //1：实名
    public boolean isReal() {
        return "1".equals(isReal);
    }
}
