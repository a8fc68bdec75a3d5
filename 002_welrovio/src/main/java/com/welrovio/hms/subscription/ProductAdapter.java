/*
 * Lists subscription products for the purchase screen. setProducts and setOwnedProducts replace
 * their lists and redraw. Each row shows the product's name and price, and a button that is
 * disabled and marked subscribed for an owned product id, or otherwise passes the id to
 * onSubscribe.
 */
package com.welrovio.hms.subscription;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hms.iap.entity.ProductInfo;
import com.welrovio.touchmacro.pro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import adapter.RowAdapter;

/**
 * Rows of subscription products: name, price, and a subscribe button that hands the product's
 * id on, or the owned mark.
 */
public class ProductAdapter extends RowAdapter<ProductInfo> {
    private final Consumer<String> onSubscribe;
    /**
     * Starts empty, so rows can be bound before the owned ids arrive.
     */
    private List<String> owned = new ArrayList<>();

    public ProductAdapter(Context context, Consumer<String> onSubscribe) {
        super(context, R.layout.product_item, new ArrayList<>());
        this.onSubscribe = onSubscribe;
    }

    public void setProducts(List<ProductInfo> products) {
        // Keeps the caller's list as the items.
        this.items = products;
        notifyDataSetChanged();
    }

    public void setOwnedProducts(List<String> owned) {
        this.owned = owned;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View row, ProductInfo product) {
        ((TextView) row.findViewById(R.id.product_name)).setText(product.getProductName());
        ((TextView) row.findViewById(R.id.product_price)).setText(product.getPrice());
        Button subscribe = row.findViewById(R.id.product_subscribe);
        // Ownership is matched by product id.
        boolean isOwned = owned.contains(product.getProductId());
        subscribe.setEnabled(!isOwned);
        subscribe.setText(isOwned ? R.string.subscribed : R.string.subscribe);
        // Set on each bind, so a recycled button hands on the id of the product it now shows.
        subscribe.setOnClickListener(v -> onSubscribe.accept(product.getProductId()));
    }
}
