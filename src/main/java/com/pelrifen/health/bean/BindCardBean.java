/*
 * Read-only holder for a card-binding reply's return code and return text.
 */
package com.pelrifen.health.bean;

public class BindCardBean {
    private String retcode;
    private String rettext;

    public String getRetcode() {
        return retcode;
    }

    public String getRettext() {
        return rettext;
    }
}
