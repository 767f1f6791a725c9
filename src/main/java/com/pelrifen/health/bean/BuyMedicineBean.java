/*
 * Wraps a list of medicine-purchase entries, each with a unit name, link and image addresses, a
 * hotline and a category. getDatalist returns null when no list was set.
 */
package com.pelrifen.health.bean;

import java.util.List;

public class BuyMedicineBean {
    private List<DatalistBean> datalist;

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    /**
     * Static nested, so it can be created without an enclosing instance.
     */
    public static class DatalistBean {
        private String unitname;
        private String linkurl;
        private String imgurl;
        private String hotline;
        private String category;

        public String getUnitname() {
            return unitname;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getHotline() {
            return hotline;
        }

        public String getCategory() {
            return category;
        }
    }
}
