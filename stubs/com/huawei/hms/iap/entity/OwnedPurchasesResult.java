/*
 * Stand-in for Huawei in-app purchases (HMS IAP), which no reachable registry serves: only the
 * members this app calls. It answers unpaid: no purchase is owned and a purchase never completes.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> purchaseData;

    public OwnedPurchasesResult(List<String> purchaseData) {
        this.purchaseData = purchaseData;
    }

    /** Each owned purchase as JSON: productId, and subIsvalid for a subscription. */
    public List<String> getInAppPurchaseDataList() {
        return purchaseData;
    }
}
