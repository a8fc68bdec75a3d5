/*
 * Stand-in for Huawei in-app purchases (HMS IAP), which no reachable registry serves: only the
 * members this app calls. It answers unpaid: no purchase is owned and a purchase never completes.
 */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_STATE_FAILED = -1;
    public static final int ORDER_HWID_NOT_LOGIN = 60050;
    public static final int ORDER_ACCOUNT_AREA_NOT_SUPPORTED = 60054;

    private OrderStatusCode() {
    }
}
