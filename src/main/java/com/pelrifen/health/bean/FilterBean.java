/*
 * Wraps a list of code and name pairs with only getters; getDatalist returns whatever list was
 * set, or null.
 */
package com.pelrifen.health.bean;

import java.util.List;

public class FilterBean {
    private List<DatalistBean> datalist;

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    public static class DatalistBean {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
