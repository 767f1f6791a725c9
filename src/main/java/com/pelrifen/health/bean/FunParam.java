/*
 * Describes one menu button: name, alias, link type, url and the list of server button tags that
 * belong to it.
 */
package com.pelrifen.health.bean;

import java.util.List;

/**
 * 菜单按钮参数（R.array.menu_jkgl / menu_pay 中的json）
 */
public class FunParam {
    private String name;
    private String alias;
    private int linktype;
    private String url;
    private List<String> items;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public int getLinktype() {
        return linktype;
    }

    public String getUrl() {
        return url;
    }

    //服务器按钮的tag是否属于本菜单项
    public boolean isItem(String tag) {
        // A null item list means no tag matches, rather than throwing.
        return items != null && items.contains(tag);
    }
}
