package purchase;

import java.util.List;

/**
 * The store's subscription products, their purchase and their management.
 */
public interface PurchaseService {
    void queryProducts(List<String> productIds);

    void purchase(String productId);

    void manageSubscriptions(String productId);

    /** True once after a purchase or the manager was opened: the owned state may have changed. */
    boolean needsRefresh();

    /** True while a purchase is under way. */
    boolean isPurchaseBlocked();
}
