/*
 * Models the direct-pay claim card list. Each card entry carries holder and card fields, a
 * balance, a pay-password flag, and nested lists of vouchers, insurance policies and ads. Every
 * class here implements Serializable because serializing the outer object walks into each list
 * element, and a nested type added without it makes serialization fail with
 * NotSerializableException. SPModel keeps one instance, and the vouchers of the expanded card, in
 * static fields.
 */
package com.pelrifen.health.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 直付理赔卡列表
 */
public class DirectPayEntity implements Serializable {
    /**
     * Null when nothing populated it, so callers iterating it need a null check.
     */
    private List<DatalistBean> datalist;

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    /**
     * Static nested, so serialization and reflection can instantiate it without an enclosing
     * DirectPayEntity.
     */
    public static class DatalistBean implements Serializable {
        private String userName;
        private String cardNo;
        private String cardStatus;
        private String changeSign;
        /**
         * Amounts are kept as strings, so any arithmetic requires parsing first.
         */
        private String balance;
        /**
         * As a primitive, it reads false when the value was never set.
         */
        private boolean payPwd;//true：需先设置支付密码
        /**
         * Each of the three nested lists may be null independently of the others.
         */
        private List<VoucherListBean> voucherList;
        private List<InsuranceListBean> insuranceList;
        private List<AdListBean> adList;

        public String getUserName() {
            return userName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getCardStatus() {
            return cardStatus;
        }

        public String getChangeSign() {
            return changeSign;
        }

        public String getBalance() {
            return balance;
        }

        public boolean isPayPwd() {
            return payPwd;
        }

        public List<VoucherListBean> getVoucherList() {
            return voucherList;
        }

        public List<InsuranceListBean> getInsuranceList() {
            return insuranceList;
        }

        public List<AdListBean> getAdList() {
            return adList;
        }

        //优惠券
        public static class VoucherListBean implements Serializable {
            private String name;
            /**
             * Money and both dates are plain strings, and no format is checked here.
             */
            private String money;
            private String stDate;
            private String enDate;
            private String useType;
            private String code;
            private String type;

            public String getName() {
                return name;
            }

            public String getMoney() {
                return money;
            }

            public String getStDate() {
                return stDate;
            }

            public String getEnDate() {
                return enDate;
            }

            public String getUseType() {
                return useType;
            }

            public String getCode() {
                return code;
            }

            public String getType() {
                return type;
            }
        }

        //保险
        public static class InsuranceListBean implements Serializable {
            private String code;
            private String name;
            private String stDate;
            private String enDate;
            private String balance;
            /**
             * The three balance strings are stored side by side, and no relation between them is
             * enforced here.
             */
            private String fBalance;//冻结
            private String aBalance;//可用

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public String getStDate() {
                return stDate;
            }

            public String getEnDate() {
                return enDate;
            }

            public String getBalance() {
                return balance;
            }

            public String getFBalance() {
                return fBalance;
            }

            public String getABalance() {
                return aBalance;
            }
        }

        //广告
        public static class AdListBean implements Serializable {
            /**
             * Two image strings per ad share the single link below.
             */
            private String image;
            private String image2;
            private String link;

            public String getImage() {
                return image;
            }

            public String getImage2() {
                return image2;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
