package com.welrovio.hms.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.huawei.hms.iap.IapClient;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.SubscriptionUpdate;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * This component is registered as HMS Core's launcher, and the tests compare started
     * activities with it.
     */
    private static final ComponentName HMS_CORE = new ComponentName("com.huawei.hwid", "com.huawei.hwid.Main");

    @After
    public void unpaid() {
        // The list is static, so a purchase added in one test would otherwise carry over into the
        // next.
        IapClient.OWNED_PURCHASE_DATA.clear();
    }

    private static void installHmsCore() {
        // The activity gets a main launcher filter so that a launch lookup for the package can
        // find it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(HMS_CORE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(HMS_CORE, launcher);
    }

    private static Button subscribe(SubscriptionActivity a) {
        ListView products = a.findViewById(R.id.productList);
        // populateItems makes the ListView create its rows, so the first row's subscribe button
        // exists; the button is looked up again after each change because rows may be rebuilt.
        shadowOf(products).populateItems();
        return products.getChildAt(0).findViewById(R.id.product_subscribe);
    }

    @Test
    public void productIsListedUnpaidAndAnAcceptedAgreementCannotBuyIt() {
        installHmsCore();
        ActivityController<SubscriptionActivity> c = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        SubscriptionActivity a = c.get();
        // Idling the main looper lets the queued product and purchase queries finish before the
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.progressView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.productList).getVisibility());
        assertEquals(a.getString(R.string.subscribe), subscribe(a).getText().toString());

        subscribe(a).performClick();
        // The first click opens the agreement for a result instead of buying.
        Intent agreement = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SubscriptionAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // A cancelled agreement does not unlock buying, so the next click asks again. After an
        // accepted agreement, the third click is expected to show the purchase_blocked toast, with
        // the progress view hidden and the button still enabled.
        shadowOf(a).receiveResult(agreement, Activity.RESULT_CANCELED, null);
        subscribe(a).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        subscribe(a).performClick();
        assertEquals(a.getString(R.string.purchase_blocked), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.progressView).getVisibility());
        assertTrue(subscribe(a).isEnabled());

        // Adds a valid owned subscription of uid_monthly_2, with the productId and subIsvalid
        // fields; pausing and resuming makes the activity query purchases again, after which the
        // button is disabled and reads subscribed.
        IapClient.OWNED_PURCHASE_DATA.add("{\"productId\":\"uid_monthly_2\",\"subIsvalid\":true}");
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(subscribe(a).isEnabled());
        assertEquals(a.getString(R.string.subscribed), subscribe(a).getText().toString());

        // The manage button is expected to open the registered HMS Core activity.
        a.findViewById(R.id.manageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HMS_CORE, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void notSignedInOffersTheManagerAndClosesOnConfirm() {
        // Without HMS Core registered, the screen shows the not_logged_in dialog; HMS Core is
        // registered only afterwards, before the positive button is pressed.
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.not_logged_in), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        installHmsCore();
        // Confirming finishes the screen, opens HMS Core and shows no toast.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(HMS_CORE, shadowOf(a).getNextStartedActivity().getComponent());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void agreementAnswersAndTheUpdateScreenCloses() {
        SubscriptionAgreementActivity accept = Robolectric.buildActivity(SubscriptionAgreementActivity.class).setup().get();
        // mCloseOnTouchOutside is read by reflection because the window has no getter for it;
        // false means a touch outside the agreement does not close it.
        assertFalse((Boolean) ReflectionHelpers.getField(accept.getWindow(), "mCloseOnTouchOutside"));
        accept.findViewById(R.id.acceptButton).performClick();
        // Accept sets RESULT_OK, while decline finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        SubscriptionAgreementActivity decline = Robolectric.buildActivity(SubscriptionAgreementActivity.class).setup().get();
        decline.findViewById(R.id.declineButton).performClick();
        assertTrue(decline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(decline).getResultCode());

        SubscriptionUpdate update = Robolectric.buildActivity(SubscriptionUpdate.class).setup().get();
        // SubscriptionUpdate is still open at 900 ms and has finished by 1100 ms, so it closes
        // itself after a delay somewhere in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(update.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(update.isFinishing());
    }
}
