/*
 * Holds one home-screen function button as sent by the server: ids, tag, icon paths for the normal
 * and selected states at three sizes, type, order, link target and placement flags. Every field is
 * a string, and the only logic is two checks that compare the placement and icon flags with "0".
 */
package com.pelrifen.health.bean;

public class Button {
    private String homeid;
    private String modelid;
    private String tag;
    /**
     * Icons come as a default/selected pair at the base size plus 2x and 3x variants, giving six
     * paths in total.
     */
    private String defaulticon;
    private String selectedicon;
    private String defaulticon2x;
    private String selectedicon2x;
    private String defaulticon3x;
    private String selectedicon3x;
    private String typeid;
    private String typename;
    /**
     * Order is kept as text, so sorting by it compares characters unless the caller parses it
     * first; for example "10" sorts before "9".
     */
    private String sequence;
    /**
     * linktype and linkurl are kept as raw text, and nothing in this class reads or checks them.
     */
    private String linktype;
    private String linkurl;
    private String funcicon;
    private String usertype;
    private String ifmine;//功能位置

    public String getHomeid() {
        return homeid;
    }

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public String getModelid() {
        return modelid;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDefaulticon() {
        return defaulticon;
    }

    public void setDefaulticon(String defaulticon) {
        this.defaulticon = defaulticon;
    }

    public String getSelectedicon() {
        return selectedicon;
    }

    public void setSelectedicon(String selectedicon) {
        this.selectedicon = selectedicon;
    }

    public String getDefaulticon2x() {
        return defaulticon2x;
    }

    public void setDefaulticon2x(String defaulticon2x) {
        this.defaulticon2x = defaulticon2x;
    }

    public String getSelectedicon2x() {
        return selectedicon2x;
    }

    public void setSelectedicon2x(String selectedicon2x) {
        this.selectedicon2x = selectedicon2x;
    }

    public String getDefaulticon3x() {
        return defaulticon3x;
    }

    public void setDefaulticon3x(String defaulticon3x) {
        this.defaulticon3x = defaulticon3x;
    }

    public String getSelectedicon3x() {
        return selectedicon3x;
    }

    public void setSelectedicon3x(String selectedicon3x) {
        this.selectedicon3x = selectedicon3x;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getLinktype() {
        return linktype;
    }

    public void setLinktype(String linktype) {
        this.linktype = linktype;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getFuncicon() {
        return funcicon;
    }

    public void setFuncicon(String funcicon) {
        this.funcicon = funcicon;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getIfmine() {
        return ifmine;
    }

    public void setIfmine(String ifmine) {
        this.ifmine = ifmine;
    }

    /**
     * True only when ifmine is "0"; null or any other value gives false, and the literal comes
     * first, so a null field never throws.
     */
    public boolean isCustom() {
        return "0".equals(ifmine);
    }

    /**
     * Tests the funcicon field, not an icon path; true only when it is exactly "0", so null or
     * other values give false.
     */
    public boolean isFixed() {
        return "0".equals(funcicon);
    }
}
