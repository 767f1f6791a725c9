/*
 * Read-only news record holding a title, two time strings, image, content and link addresses, an
 * info id, an info type and a type name, all strings. With no setter or constructor, the fields
 * stay null unless the private fields are assigned directly, for example reflectively.
 */
package com.pelrifen.health.bean;

public class News {
    private String title;
    private String datetime;
    private String imgurl;
    private String contenturl;
    private String linkurl;
    private String addtime;
    private String infoid;
    private String infotype;
    private String typename;

    public String getTitle() {
        return title;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getContenturl() {
        return contenturl;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getInfoid() {
        return infoid;
    }

    public String getInfotype() {
        return infotype;
    }

    public String getTypename() {
        return typename;
    }
}
