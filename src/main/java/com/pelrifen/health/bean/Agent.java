/*
 * Holds one agent record as plain strings (name, shop position, address, contact phone and several
 * codes), with a getter and setter for each field and no other logic.
 */
package com.pelrifen.health.bean;

/**
 * No constructor is declared, so every field stays null until a setter or a deserializer fills it,
 * and any getter may return null.
 */
public class Agent {
    private String shortname;
    /**
     * Position values are kept as text, so a caller that needs numbers has to parse them and
     * handle null or malformed input itself.
     */
    private String shoplatl;
    private String shoplongl;
    private String address;
    private String linkphone;
    private String unitno;
    private String diff1;
    private String tradeno;

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getShoplatl() {
        return shoplatl;
    }

    public void setShoplatl(String shoplatl) {
        this.shoplatl = shoplatl;
    }

    public String getShoplongl() {
        return shoplongl;
    }

    public void setShoplongl(String shoplongl) {
        this.shoplongl = shoplongl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLinkphone() {
        return linkphone;
    }

    public void setLinkphone(String linkphone) {
        this.linkphone = linkphone;
    }

    public String getUnitno() {
        return unitno;
    }

    public void setUnitno(String unitno) {
        this.unitno = unitno;
    }

    public String getDiff1() {
        return diff1;
    }

    public void setDiff1(String diff1) {
        this.diff1 = diff1;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }
}
