/*
 * Holds one transaction detail reply: its own return code and text plus card number, institution,
 * amount, time, ids, type and goods name, all as strings. It does not extend ServerRes, so it has
 * no isSucc, and a success check has to compare retcode directly.
 */
package com.pelrifen.health.bean;

public class TradeDetailBean {
    /**
     * No constructor sets this field, so it is null until it is filled.
     */
    private String retcode;
    private String rettext;
    private String cardNo;
    private String instName;
    /**
     * The amount is kept as text, so it must be parsed before any arithmetic, and null or
     * malformed values have to be handled by the caller.
     */
    private String money;
    /**
     * The time is stored as text in whatever format the server sends; this class never parses it.
     */
    private String datetime;
    private String cid;
    private String typeName;
    private String goodsName;
    /**
     * shipId is declared last, but its getter and setter come first; the order of members has no
     * effect on behaviour.
     */
    private String shipId;

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getRettext() {
        return rettext;
    }

    public void setRettext(String rettext) {
        this.rettext = rettext;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
