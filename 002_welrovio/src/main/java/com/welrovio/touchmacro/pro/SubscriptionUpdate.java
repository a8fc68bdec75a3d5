/*
 * Shows a waiting layout and posts a DelayedFinishRunnable on the main looper with a 1000 ms
 * delay. forwardFinish is the public entry point that ends the activity through the private
 * helper.
 */
package com.welrovio.touchmacro.pro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import listeners.DelayedFinishRunnable;

public final class SubscriptionUpdate extends AppCompatActivity {
    public static final void forwardFinish(SubscriptionUpdate subscriptionUpdate) { finishActivity(subscriptionUpdate); }
    private static final void finishActivity(SubscriptionUpdate subscriptionUpdate) { subscriptionUpdate.finish(); }
    @Override
    protected void onCreate(Bundle bundle) { super.onCreate(bundle); setContentView(R.layout.subscription_waiting); new Handler(Looper.getMainLooper()).postDelayed(new DelayedFinishRunnable(this), 1000L); }
}
