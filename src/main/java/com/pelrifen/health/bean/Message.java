/*
 * Read-only message record holding a title, summary, image, content and link addresses, a sequence
 * id, an add time and an info id, all kept as strings. With no setters or constructor, every field
 * stays null unless something assigns the private fields directly.
 */
package com.pelrifen.health.bean;

public class Message {
    private String title;
    private String summary;
    private String imgurl;
    private String contenturl;
    private String linkurl;
    private String sequenceid;
    private String addtime;
    private String infoid;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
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

    public String getSequenceid() {
        return sequenceid;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getInfoid() {
        return infoid;
    }
}
