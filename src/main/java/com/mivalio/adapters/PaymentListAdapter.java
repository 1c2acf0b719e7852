/*
 * Binds each payment method entry into a row that shows its last four digits, or just the stored
 * value for cash, with a card or cash icon. Inside MakePaymentActivity a row tap first passes a
 * double-tap guard and a connectivity check. It then selects that entry, clears every other
 * entry's selectedCard flag, reports the position and card id to the activity and logs a card or
 * cash analytics event. Anywhere else the tap opens ViewCardActivity for a result. The
 * selectedCard flags on the shared list decide which tick is drawn when a row is bound again.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.ViewCardActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.utility.Utils;

import java.util.List;

/**
 * Populates the payment method list; selectable when shown in {@link MakePaymentActivity}
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {

    private Activity activity;
    /**
     * Held by reference, and selection flags are written straight into its items, so the caller's
     * list reflects every selection change.
     */
    private List<Datum> dataList;


    public PaymentListAdapter(Activity activity, List<Datum> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_payment_methods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Read once at bind time; both click listeners below use this captured value rather than
        // asking the holder again when clicked.
        final int adapterPosition = holder.getAdapterPosition();

        holder.rlAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from Utils.preventMultipleClicks drops the tap entirely, before
                // the connectivity check runs.
                if (!Utils.preventMultipleClicks())
                    return;
                if (!Utils.internetCheck(activity)) {
                    new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
                    return;
                }

                // Selection mode applies only when the host is MakePaymentActivity; any other host
                // falls through to the card detail screen below.
                if (activity instanceof MakePaymentActivity) {
                    ((MakePaymentActivity) activity).setAdapterPosition(adapterPosition);
                    ((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPosition).getCardId());
                    for (int j = 0; j < dataList.size(); j++) {
                        if (adapterPosition == j) {
                            dataList.get(j).selectedCard = true;

                            // An entry without a card id is counted as cash. The event name gains
                            // a "taxi_" prefix when Utils.isTaxiApp is true.
                            if (dataList.get(j).getCardId() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                        Utils.isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");

                                Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ?
                                        "taxi_payment_via_card" : "payment_via_card", bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                        Utils.isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");

                                Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ?
                                        "taxi_payment_via_cash" : "payment_via_cash", bundle);
                            }
                        } else {
                            dataList.get(j).selectedCard = false;
                        }
                        // Both calls sit inside the loop, so with three entries they run three
                        // times each; with an empty list neither runs.
                        notifyDataSetChanged();
                        ((MakePaymentActivity) activity).setCardSelected(true);
                    }
                } else {
                    // The whole entry travels as the "card_data" extra, so Datum must be
                    // Parcelable or Serializable. Request code 100 is what the host sees in
                    // onActivityResult.
                    Intent intent = new Intent(activity, ViewCardActivity.class);
                    intent.putExtra("card_data", dataList.get(adapterPosition));
                    activity.startActivityForResult(intent, 100);
                }

            }
        });

        // Cash rows show the stored value alone, while card rows get a masked prefix; for example
        // "4242" becomes " * * * * 4242".
        holder.tvCardNumber.setText((Utils.isCashPayment(dataList.get(adapterPosition).getPaymentMethod()) ? "" : " * * * * ") + dataList.get(adapterPosition).getLast4Digits());

        if (Utils.isCashPayment(dataList.get(adapterPosition).getPaymentMethod()))
            holder.ivCardType.setImageResource(R.drawable.ic_icon_cash);
        else
            holder.ivCardType.setImageResource(R.drawable.ic_icon_card);
        // The selection marker appears only in MakePaymentActivity, which is also the only host
        // whose row tap selects.
        if (activity instanceof MakePaymentActivity)
            holder.ivSelectedCard.setVisibility(View.VISIBLE);
        else
            holder.ivSelectedCard.setVisibility(View.GONE);

        if (dataList.get(adapterPosition).selectedCard)
            holder.ivSelectedCard.setImageResource(R.drawable.ic_blue_tick);
        else
            holder.ivSelectedCard.setImageResource(R.drawable.ic_option_empty);

        // Repeats the row-tap selection and analytics, but skips the double-tap guard and the
        // connectivity check.
        holder.ivSelectedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MakePaymentActivity) activity).setAdapterPosition(adapterPosition);
                ((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPosition).getCardId());
                for (int j = 0; j < dataList.size(); j++) {
                    if (adapterPosition == j) {
                        dataList.get(j).selectedCard = true;

                        if (dataList.get(j).getCardId() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                    Utils.isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");

                            Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ?
                                    "taxi_payment_via_card" : "payment_via_card", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                    Utils.isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");

                            Dependencies.mFirebaseAnalytics.logEvent(Utils.isTaxiApp() ?
                                    "taxi_payment_via_cash" : "payment_via_cash", bundle);
                        }
                    } else {
                        dataList.get(j).selectedCard = false;
                    }
                    notifyDataSetChanged();
                    ((MakePaymentActivity) activity).setCardSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count tracks the list directly, so a caller that changes the list must notify the
        // adapter itself.
        return dataList.size();
    }

    /**
     * Caches the row's views once per inflated layout; tvCardNumber is bound to the R.id.tvName
     * view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton ivSelectedCard;

        private ImageView ivCardType;
        private TextView tvCardNumber;
        private RelativeLayout rlAddCard;

        ViewHolder(View itemView) {
            super(itemView);

            rlAddCard = (RelativeLayout) itemView.findViewById(R.id.rlAddCard);
            ivCardType = (ImageView) itemView.findViewById(R.id.ivCardType);
            tvCardNumber = (TextView) itemView.findViewById(R.id.tvName);
            ivSelectedCard = (ImageButton) itemView.findViewById(R.id.ivSelectedCard);
        }
    }
}
