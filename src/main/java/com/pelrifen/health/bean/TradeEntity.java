/*
 * Wraps a list of trade records. Each record has eight string fields, from week, date and time
 * through money, typeName, instName, accType and shipId, and all of them are readable only through
 * getters.
 */
package com.pelrifen.health.bean;

import java.util.List;

public class TradeEntity {
    /**
     * Null until populated, so callers must check it before iterating.
     */
    private List<DatalistBean> datalist;

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    public static class DatalistBean {
        private String week;
        private String date;
        private String time;
        private String money;
        private String typeName;
        private String instName;
        private String accType;
        private String shipId;

        public String getWeek() {
            return week;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getInstName() {
            return instName;
        }

        public String getAccType() {
            return accType;
        }

        public String getShipId() {
            return shipId;
        }
    }
}
