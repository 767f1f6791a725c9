/*
 * Extends ServerRes with the user's phone, password, card number, name, company ids and a cookie
 * store. The cookie store is transient, so Java serialization and Gson both skip it, and it must
 * be set again after such a round trip.
 */
package com.pelrifen.health.bean;

import io.itit.itf.okhttp.cookie.CookiesManager;

/**
 * 登录、注册、重置密码返回bean
 */
public class ResLogin extends ServerRes {
    private String phone;
    private String pwd;
    private String cardNo;
    private String userName;
    private String companyid;
    private String enterpriseid;
    private transient CookiesManager cookieStore;

    public ResLogin(boolean error, String rettext) {
        // Maps the error flag to a return code: true gives "-1" and false gives "0", with the text
        // passed through unchanged.
        super(error ? "-1" : "0", rettext);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getEnterpriseid() {
        return enterpriseid;
    }

    public void setEnterpriseid(String enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

    public CookiesManager getCookieStore() {
        return cookieStore;
    }

    public void setCookieStore(CookiesManager cookieStore) {
        this.cookieStore = cookieStore;
    }
}
