/*
 * Stand-in for Huawei in-app purchases (HMS IAP), which no reachable registry serves: only the
 * members this app calls. It answers unpaid: no purchase is owned and a purchase never completes.
 */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
