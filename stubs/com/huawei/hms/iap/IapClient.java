/*
 * Stand-in for Huawei in-app purchases (HMS IAP), which no reachable registry serves: only the
 * members this app calls. It answers unpaid: no purchase is owned and a purchase never completes.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/** Tasks complete through Google's task library, which does that work. */
public class IapClient {
    /** The HMS Core app, which signs the user in. */
    static final String HMS_CORE = "com.huawei.hwid";
    /** Purchase data of owned products (JSON); this stand-in adds none. */
    public static final List<String> OWNED_PURCHASE_DATA = new ArrayList<>();

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /** Ready when HMS Core is installed; otherwise no Huawei ID is signed in. */
    public Task<IsEnvReadyResult> isEnvReady() {
        try {
            activity.getPackageManager().getPackageInfo(HMS_CORE, 0);
            return Tasks.forResult(new IsEnvReadyResult());
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN)));
        }
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        List<ProductInfo> products = new ArrayList<>();
        for (String id : request.getProductIds()) products.add(new ProductInfo(id));
        return Tasks.forResult(new ProductInfoResult(products));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return Tasks.forResult(new OwnedPurchasesResult(new ArrayList<>(OWNED_PURCHASE_DATA)));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        return Tasks.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED)));
    }

    /** The subscription manager is HMS Core's own screen; other screens are not known here. */
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq request) {
        boolean manager = request.getType() == StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY;
        return Tasks.forResult(new StartIapActivityResult(
                manager ? activity.getPackageManager().getLaunchIntentForPackage(HMS_CORE) : null));
    }
}
