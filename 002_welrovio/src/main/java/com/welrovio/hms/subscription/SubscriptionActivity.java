/*
 * Lists subscription products and runs their purchase. The platform's in-app purchase client
 * checks the account environment, and a PurchaseService queries products and owned purchases,
 * buys, and manages subscriptions. onCreate shows a progress view and calls checkEnv; a ready
 * environment leads to a product query, whose results come back through the PurchaseListener
 * callbacks, with onOwnedPurchases hiding the progress view. Tapping a product goes through
 * startAgreement, which opens SubscriptionAgreementActivity for a result, and only acceptance
 * starts the purchase with the stored value. onResume repeats the check when the service asks for
 * a refresh.
 */
package com.welrovio.hms.subscription;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.api.client.Status;

import databinding.SubscriptionBinding;

import purchase.IapPurchaseService;
import purchase.PurchaseListener;
import purchase.PurchaseService;
import purchase.PurchaseUtils;

import com.welrovio.touchmacro.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SubscriptionActivity extends AppCompatActivity implements PurchaseListener {

    /**
     * Each ID here is queried in onEnvReady and checked for ownership in onOwnedPurchases.
     */
    public static final String[] productIds = new String[]{
            "uid_monthly_2"
    };

    private com.welrovio.hms.subscription.ProductAdapter productAdapter;
    private PurchaseService purchaseManager;
    private SubscriptionBinding binding;
    private boolean agreementAccepted = false;
    /**
     * Holds the value passed to startAgreement from the launch of the agreement screen until its
     * result; the purchase uses it only after acceptance.
     */
    private String pendingAgreementUrl;
    /**
     * Registered as a field initializer, so the launcher exists before the activity is started, as
     * the result API requires.
     */
    ActivityResultLauncher<Intent> agreementLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAgreementResult
    );

    @Override
    public void onOwnedPurchases(OwnedPurchasesResult result) {
        // This local list shadows the static productIds; the loop reads the static array through
        // the class name and keeps only IDs that PurchaseUtils reports as bought.
        List<String> productIds = new ArrayList<>();
        for (String id : SubscriptionActivity.productIds) {
            if (PurchaseUtils.isPurchased(result, id)) productIds.add(id);
        }
        productAdapter.setOwnedProducts(productIds);
        // The owned-purchases callback is the one that ends the loading state, so the progress
        // view stays up until it arrives, even after products have loaded.
        binding.progressView.setVisibility(View.GONE);

    }

    @Override
    public void onProductsLoaded(List<ProductInfo> products) {
        binding.productList.setVisibility(android.view.View.VISIBLE);
        productAdapter.setProducts(products);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar).setDisplayHomeAsUpEnabled(true);

        // The adapter receives startAgreement as its purchase callback, so a product row's action
        // leads to the agreement step.
        productAdapter = new com.welrovio.hms.subscription.ProductAdapter(this, this::startAgreement);
        binding = SubscriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.progressView.setVisibility(View.VISIBLE);
        // The service receives this activity, and its results come back through the
        // PurchaseListener methods implemented here.
        purchaseManager = new IapPurchaseService(this);
        binding.productList.setAdapter(productAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            binding.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        binding.supportWebView.loadUrl("https://consumer.huawei.com/my/support/content/en-gb00791633/");
        binding.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with an empty string, the same argument used after the not-logged-in
                // error dialog.
                purchaseManager.manageSubscriptions("");
            }
        });
        checkEnv(this);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A refresh resets the agreement flag and runs the environment check again, which leads
        // back to a fresh product query.
        if (purchaseManager.needsRefresh()) {
            binding.progressView.setVisibility(android.view.View.VISIBLE);
            agreementAccepted = false;
            checkEnv(this);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void onAgreementResult(androidx.activity.result.ActivityResult result) {
        // Any other result code, such as Decline or Back on the agreement screen, leaves the
        // purchase unstarted and pendingAgreementUrl unchanged.
        if (result.getResultCode() == RESULT_OK) {
            agreementAccepted = true;
            purchaseManager.purchase(pendingAgreementUrl);
            binding.progressView.setVisibility(android.view.View.VISIBLE);
        }
    }

    private void startAgreement(String agreementUrl) {
        // A blocked state stops the flow with a long toast before the agreement screen opens.
        if (purchaseManager.isPurchaseBlocked()) {
            Toast.makeText(this, R.string.purchase_blocked, Toast.LENGTH_LONG).show();
            return;
        }
        // A null value means the product cannot be bought, and a toast reports it as unavailable.
        if (agreementUrl != null) {
            pendingAgreementUrl = agreementUrl;
            Intent intent = new Intent(this, SubscriptionAgreementActivity.class);
            agreementLauncher.launch(intent);
        } else {
            Toast.makeText(this, R.string.product_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    private void checkEnv(Activity activity) {
        // The result arrives asynchronously: success goes to onEnvReady and failure to
        // showEnvError.
        Iap.getIapClient(activity).isEnvReady()
                .addOnSuccessListener(this::onEnvReady)
                .addOnFailureListener(this::showEnvError);
    }

    private void onEnvReady(IsEnvReadyResult result) {
        List<String> allProductIds = Arrays.asList(productIds);
        purchaseManager.queryProducts(allProductIds);
    }

    private void onRetryConfirmed(DialogInterface dialogInterface, int which) {
        finish();
        purchaseManager.manageSubscriptions("");
    }

    private void onNoSubscriptionExit(DialogInterface dialogInterface, int which) {
        finish();
    }

    private void onErrorExit(DialogInterface dialogInterface, int which) {
        finish();
    }

    private void showEnvError(Exception e) {
        Log.e("Huawei-IAP", "isEnvReady fail, " + e.getMessage());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.env_check_failed);
        // Only two status codes set a message and a button; any other IapApiException shows a
        // dialog with just the title.
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            // The not-logged-in case offers a button that closes this screen and then opens
            // subscription management.
            if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                builder.setMessage(R.string.not_logged_in);
                builder.setPositiveButton(R.string.confirm, this::onRetryConfirmed);
                status.hasResolution();
            } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                builder.setMessage(R.string.area_not_supported);
                builder.setPositiveButton(R.string.confirm, this::onNoSubscriptionExit);
            }
        } else {
            builder.setMessage(R.string.env_error);
            builder.setPositiveButton(R.string.confirm, this::onErrorExit);
        }
        builder.show();
    }

}
