/*
 * Builds two lists. Promos come straight from the passed UserData and are shown only when the
 * configuration asks for promos and some exist. Payment methods are fetched from the server with
 * the access token, device type and the VALUE_PAYMENT number. The fetched array is wrapped in a
 * list for PaymentListAdapter, and an empty answer shows the no-methods text instead.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side menu's payment screen: the user's promos (a tap shows one's details) and saved payment
 * methods (a tap opens one in ViewCardActivity). Opened with the UserData and "VALUE_PAYMENT".
 */
public class PaymentMethodActivity extends BaseActivity {

    /**
     * Kept as a field because the network callback sets its adapter after onCreate has returned.
     */
    private RecyclerView rvPaymentMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        UserData userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // Defaults to 0 when the extra is missing; the value is passed unchanged as
        // payment_method.
        int valueEnabledPayment = getIntent().getIntExtra("VALUE_PAYMENT", 0);

        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.payment_methods_heading);
        findViewById(R.id.ibBack).setOnClickListener(v -> onBackPressed());

        // A missing promo container gives null rather than an exception; the list is shown only
        // when Utils.hasData accepts it.
        List<Promos> promos = userData.getData().getVendorPromos() == null ? null : userData.getData().getVendorPromos().getPromos();
        RecyclerView rvPromos = findViewById(R.id.rvPromos);
        if (AppConfig.getConfig(this).getIsPromoRequired() && Utils.hasData(promos)) {
            rvPromos.setLayoutManager(new LinearLayoutManager(this));
            rvPromos.setAdapter(new PromosAdapter(this, promos));
        } else {
            // The title and the list are hidden together, so no heading is left without content.
            Utils.setVisibility(View.GONE, findViewById(R.id.tvPromosTitle), rvPromos);
        }

        rvPaymentMethods = findViewById(R.id.rvPaymentMethods);
        // The layout manager is set now; the adapter arrives only when the request succeeds.
        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
        getPaymentMethods(valueEnabledPayment);
    }

    private void getPaymentMethods(int valueEnabledPayment) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("payment_method", valueEnabledPayment);
        RestClient.getApiInterface(this).getPaymentMethods(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    protected void success(BaseModel baseModel) {
                        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList
                        // that can grow or shrink.
                        List<Datum> methods = new ArrayList<>(Arrays.asList(baseModel.toResponseModel(Datum[].class)));
                        rvPaymentMethods.setAdapter(new PaymentListAdapter(mActivity, methods));
                        // An empty array shows the no-methods message, and any entries hide it
                        // again.
                        findViewById(R.id.tvNoPaymentMethods).setVisibility(methods.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void failure(APIError error) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
