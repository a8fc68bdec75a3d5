package purchase;

import android.app.Activity;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

/**
 * The screen that shows a PurchaseService's products and owned purchases.
 */
public interface PurchaseListener {
    void onOwnedPurchases(OwnedPurchasesResult result);

    void onProductsLoaded(List<ProductInfo> products);

    Activity getActivity();
}
