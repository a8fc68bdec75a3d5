/*
 * Implements PurchaseService over the Huawei IAP client, reporting results to the listener.
 * queryProducts loads product info and then owned purchases. A purchase attempt or opening the
 * subscription manager sets refresh, which needsRefresh reports once. Only success results reach
 * the listener from the queries, so a failed query reports nothing.
 */
package purchase;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.StartIapActivityReq;

import java.util.List;

/**
 * Subscriptions through Huawei in-app purchases.
 */
public class IapPurchaseService implements PurchaseService {
    private final PurchaseListener listener;
    private boolean refresh;
    private boolean purchasing;

    public IapPurchaseService(PurchaseListener listener) {
        this.listener = listener;
    }

    private IapClient client() {
        // A new client is built on each call from the listener's current activity.
        return Iap.getIapClient(listener.getActivity());
    }

    /** Lists the products, then reports which of them are owned. */
    @Override
    public void queryProducts(List<String> productIds) {
        ProductInfoReq request = new ProductInfoReq();
        request.setProductIds(productIds);
        client().obtainProductInfo(request).addOnSuccessListener(result -> {
            listener.onProductsLoaded(result.getProductInfoList());
            queryOwned();
        });
    }

    private void queryOwned() {
        client().obtainOwnedPurchases(new OwnedPurchasesReq()).addOnSuccessListener(listener::onOwnedPurchases);
    }

    /** A purchase that does not go through leaves the owned state as the store reports it. */
    @Override
    public void purchase(String productId) {
        PurchaseIntentReq request = new PurchaseIntentReq();
        request.setProductId(productId);
        // Stays true from the request until it completes, whether or not it succeeds, so
        // isPurchaseBlocked covers that span.
        purchasing = true;
        client().createPurchaseIntent(request).addOnCompleteListener(task -> {
            purchasing = false;
            refresh = true;
            // Owned purchases are queried again after every attempt.
            queryOwned();
        });
    }

    @Override
    public void manageSubscriptions(String productId) {
        StartIapActivityReq request = new StartIapActivityReq();
        request.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        client().startIapActivity(request).addOnSuccessListener(result -> {
            refresh = true;
            result.startActivity(listener.getActivity());
        });
    }

    @Override
    public boolean needsRefresh() {
        // Reads and clears the flag, so only the first call after a change returns true.
        boolean needed = refresh;
        refresh = false;
        return needed;
    }

    @Override
    public boolean isPurchaseBlocked() {
        return purchasing;
    }
}
