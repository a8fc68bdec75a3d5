/*
 * Stand-in for Huawei in-app purchases (HMS IAP), which no reachable registry serves: only the
 * members this app calls. It answers unpaid: no purchase is owned and a purchase never completes.
 */
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super("IAP status " + status.getStatusCode());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
