/*
 * Shows the subscription agreement and reports the user's choice to the launching activity: Accept
 * finishes with RESULT_OK and Decline with RESULT_CANCELED. Touching outside does not close it, so
 * a button or Back must end it, and Back leaves the default canceled result.
 */
package com.welrovio.hms.subscription;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import databinding.AgreementBinding;

public class SubscriptionAgreementActivity extends AppCompatActivity {
    private AgreementBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = AgreementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setFinishOnTouchOutside(false);
        binding.acceptButton.setOnClickListener(this::onAcceptClick);
        binding.declineButton.setOnClickListener(this::onDeclineClick);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LinkMovementMethod makes links inside the agreement text respond to taps.
            binding.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            binding.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onAcceptClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private void onDeclineClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
