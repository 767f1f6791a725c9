/*
 * Wraps a list of card entries, each with a user name, card number and card type, all strings. The
 * list getter returns null if nothing populated it.
 */
package com.pelrifen.health.bean;

import java.util.List;

public class UnboundEntity {
    private List<DatalistBean> datalist;

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    public static class DatalistBean {
        private String userName;
        private String cardNo;
        private String cardType;

        public String getUserName() {
            return userName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
