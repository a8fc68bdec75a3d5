/*
 * Inflates the subscription layout with no parent and looks up its progress view, product list,
 * link text, support WebView and manage button once; the caller attaches getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

/**
 * View binding of the subscription layout.
 */
public final class SubscriptionBinding {
    private final View root;
    public final View progressView;
    public final ListView productList;
    public final TextView linkText;
    public final WebView supportWebView;
    public final View manageButton;

    private SubscriptionBinding(View root) {
        this.root = root;
        progressView = root.findViewById(R.id.progressView);
        productList = root.findViewById(R.id.productList);
        linkText = root.findViewById(R.id.linkText);
        supportWebView = root.findViewById(R.id.supportWebView);
        manageButton = root.findViewById(R.id.manageButton);
    }

    public static SubscriptionBinding inflate(LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes from XML are not turned into layout
        // parameters here.
        return new SubscriptionBinding(inflater.inflate(R.layout.subscription, null, false));
    }

    public View getRoot() {
        return root;
    }
}
