package purchase;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the store's owned purchases.
 */
public final class PurchaseUtils {
    private PurchaseUtils() {
    }

    /** True when a valid subscription of the product is among the owned purchases. */
    public static boolean isPurchased(OwnedPurchasesResult result, String productId) {
        if (result == null || result.getInAppPurchaseDataList() == null) return false;
        for (String data : result.getInAppPurchaseDataList()) {
            try {
                JSONObject purchase = new JSONObject(data);
                if (productId.equals(purchase.optString("productId")) && purchase.optBoolean("subIsvalid")) return true;
            } catch (JSONException ignored) {
                // unreadable purchase data owns nothing
            }
        }
        return false;
    }
}
