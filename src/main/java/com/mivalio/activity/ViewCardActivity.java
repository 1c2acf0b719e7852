/*
 * Shows a cash or card icon and the saved method's last digits for the Datum passed in the intent,
 * with a back button that leaves through Transition.exit.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * Shows one saved payment method, handed in as "card_data" (opened for request 100 from the
 * payment methods list).
 */
public class ViewCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_card);
        // The caller must pass the Datum as "card_data"; every line below reads it.
        Datum card = getIntent().getParcelableExtra("card_data");

        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.payment_view_card);
        findViewById(R.id.ibBack).setOnClickListener(v -> onBackPressed());

        ImageView ivCardType = findViewById(R.id.ivCardType);
        TextView tvCardNumber = findViewById(R.id.tvCardNumber);
        boolean isCash = Utils.isCashPayment(card.getPaymentMethod());
        ivCardType.setImageResource(isCash ? R.drawable.ic_icon_cash : R.drawable.ic_icon_card);
        // For a card ending 4242 the text is " * * * * 4242". For cash, the digits value is shown
        // with no mask.
        tvCardNumber.setText((isCash ? "" : " * * * * ") + card.getLast4Digits());
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
