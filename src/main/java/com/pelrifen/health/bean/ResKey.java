/*
 * Server response that also carries a signkey string.
 */
package com.pelrifen.health.bean;

public class ResKey extends ServerRes {
    private String signkey;

    public String getSignkey() {
        return signkey;
    }

    public void setSignkey(String signkey) {
        this.signkey = signkey;
    }
}
