/*
 * Three-level read model for an order list: code, then obj, then the list of ListBean rows. Every
 * level has getters only, and each nested getter returns null when that level is missing.
 */
package com.briretix.student.lib.model;

import java.util.List;

public class MyOrderEntity {
    int code;
    ObjBean obj;

    public int getCode() {
        return code;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * order_amount, tcoin_amount and discountAmount are stored as plain ints and date_added as
         * a long; this class does not convert any of them.
         */
        public static class ListBean {
            String order_sn;
            int order_amount;
            String product_name;
            String payment_method;
            int tcoin_amount;
            int discountAmount;
            long date_added;
            int pay_status;

            public String getOrder_sn() {
                return order_sn;
            }

            public int getOrder_amount() {
                return order_amount;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getPayment_method() {
                return payment_method;
            }

            public int getTcoin_amount() {
                return tcoin_amount;
            }

            public int getDiscountAmount() {
                return discountAmount;
            }

            public long getDate_added() {
                return date_added;
            }

            public int getPay_status() {
                return pay_status;
            }
        }
    }
}
