/*
 * Server response that adds an int ifproblem, which is 0 when unset, and a linkurl string.
 */
package com.pelrifen.health.bean;

public class ResTip extends ServerRes {
    private int ifproblem;
    private String linkurl;

    public int getIfproblem() {
        return ifproblem;
    }

    public void setIfproblem(int ifproblem) {
        this.ifproblem = ifproblem;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }
}
