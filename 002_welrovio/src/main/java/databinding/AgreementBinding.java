/*
 * Inflates the agreement layout with no parent and looks up its accept button, decline button and
 * text view once, keeping them as fields; the caller adds getRoot() to a window or dialog itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

/**
 * View binding of the subscription agreement layout.
 */
public final class AgreementBinding {
    private final View root;
    public final View acceptButton;
    public final View declineButton;
    public final TextView agreementText;

    private AgreementBinding(View root) {
        this.root = root;
        // findViewById gives null for an id missing from the layout.
        acceptButton = root.findViewById(R.id.acceptButton);
        declineButton = root.findViewById(R.id.declineButton);
        agreementText = root.findViewById(R.id.agreementText);
    }

    public static AgreementBinding inflate(LayoutInflater inflater) {
        return new AgreementBinding(inflater.inflate(R.layout.agreement, null, false));
    }

    public View getRoot() {
        return root;
    }
}
