/*
 * Read-only company record with two ids, a name and a default flag.
 */
package com.pelrifen.health.bean;

public class Company {
    private String companyid;
    private String enterpriseid;
    private String companyname;
    private String isdefault;

    public String getCompanyid() {
        return companyid;
    }

    public String getEnterpriseid() {
        return enterpriseid;
    }

    public String getCompanyname() {
        return companyname;
    }

    //1：默认承保公司
    public boolean isDefault() {
        // Compares against the literal "1", so null or any other value counts as not default.
        return "1".equals(isdefault);
    }
}
