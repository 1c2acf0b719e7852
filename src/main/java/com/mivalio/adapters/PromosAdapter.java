/*
 * Shows promo descriptions and reacts to taps in one of two ways, depending on the host activity.
 * In MakePaymentActivity a tap toggles one promo as the selected one. That promo's access id,
 * promo id, benefit type, value and label go to the activity, either for a taxi fare estimate or
 * for a bill breakdown, and analytics events are logged for the promo type and benefit type. If
 * any promo is already selected, the change waits behind a confirmation dialog. In any other host
 * the tap opens a blurred detail dialog with the promo's details, expiry and description.
 * Selection state lives in each Promos item's selected flag, shared with the caller through the
 * list reference.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.fragments.BlurrDialogFragment;
import com.mivalio.models.userdata.Promos;
import com.mivalio.utility.Utils;

import java.util.List;

/**
 * Populates the Promo List; promos are selectable in {@link MakePaymentActivity}
 * and show their details elsewhere
 */
public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {


    /**
     * Host activity; its concrete type picks the tap behaviour and is cast to MakePaymentActivity
     * or PaymentMethodActivity inside the listeners.
     */
    Activity activity;

    /**
     * Shared by reference; the selected flags set here stay visible to the caller.
     */
    List<Promos> dataList;


    public PromosAdapter(Activity activity, List<Promos> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_promos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // Captured once at bind, so the click handlers act on the position this row had when it
        // was bound.
        final int position = holder.getAdapterPosition();

        holder.tvPromoCode.setText(dataList.get(position).getDescription());
        // The tick and the toggle apply only in MakePaymentActivity; other hosts get the info icon
        // and detail dialog instead.
        if (activity instanceof MakePaymentActivity) {
            if (dataList.get(position).isSelected())
                holder.imgSelectedPromo.setImageResource(R.drawable.ic_blue_tick);
            else
                holder.imgSelectedPromo.setImageResource(R.drawable.ic_option_empty);

            holder.llPromoCodeView.setOnClickListener(v -> {
                // Scans the whole list for any selected promo. Even tapping the already selected
                // promo to remove it goes through the confirmation dialog.
                boolean isOptionDialogShow = false;
                for (int j = 0; j < dataList.size(); j++) {
                    if (dataList.get(j).isSelected()) {
                        isOptionDialogShow = true;
                        break;
                    }
                }
                if (isOptionDialogShow) {
                    // The same toggle logic runs only once the positive button is pressed;
                    // performNegativeAction is empty, so cancelling leaves the selection
                    // unchanged.
                    new OptionsDialog.Builder(activity).message(R.string.sure_to_change_promo).listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int dialogId, Bundle data) {
                            // Walks every entry: the tapped one is toggled and the others are
                            // cleared, up to the point where the tapped one returns early.
                            for (int j = 0; j < dataList.size(); j++) {
                                if (position == j) {

                                    // Tapping the selected promo deselects it and clears the
                                    // activity's promo state with nulls. The return ends the loop,
                                    // so entries after it keep their flags.
                                    if (dataList.get(j).isSelected()) {
                                        dataList.get(j).setSelected(false);
                                        ((MakePaymentActivity) activity).setPromoIDnAccessID(null, null);
                                        if (Utils.isTaxiApp())
                                            ((MakePaymentActivity) activity).setBenefitTypePromoValueToHashmapFareEstimate(null, null, null);
                                        else
                                            ((MakePaymentActivity) activity).getBillBreakdowns(null, null, null);
                                        return;
                                    }

                                    // Besides the access id and promo id, the activity receives a
                                    // label: the description when promo_type is 0, otherwise the
                                    // promo code. Taxi builds feed the fare estimate, the rest
                                    // feed the bill breakdown.
                                    dataList.get(j).setSelected(true);
                                    ((MakePaymentActivity) activity).setPromoIDnAccessID(dataList.get(j).getAccess_id(), dataList.get(j).getPromo_id());
                                    if (Utils.isTaxiApp()) {
                                        ((MakePaymentActivity) activity).setBenefitTypePromoValueToHashmapFareEstimate(dataList.get(j).getBenefit_type(),
                                                dataList.get(j).getPromo_value(), dataList.get(j).getPromo_type() == 0 ? dataList.get(j).getDescription() : dataList.get(j).getPromo_code());
                                    } else {
                                        ((MakePaymentActivity) activity).getBillBreakdowns(dataList.get(j).getBenefit_type(),
                                                dataList.get(j).getPromo_value(), dataList.get(j).getPromo_type() == 0 ? dataList.get(j).getDescription() : dataList.get(j).getPromo_code());

                                    }
                                    // Every selection logs "promo_added". A second event follows
                                    // for promo_type 0 (global) or 1 (user specific), and other
                                    // types log nothing more.
                                    Bundle promoAddedBundle = new Bundle();
                                    promoAddedBundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                            "promo_added");

                                    Dependencies.mFirebaseAnalytics.logEvent("promo_added", promoAddedBundle);

                                    if (dataList.get(j).getPromo_type() == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                                "promo_type_global");

                                        Dependencies.mFirebaseAnalytics.logEvent("promo_type_global", bundle);
                                    } else if (dataList.get(j).getPromo_type() == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                                "promo_type_user_specific");

                                        Dependencies.mFirebaseAnalytics.logEvent("promo_type_user_specific", bundle);
                                    }
                                    // benefit types: 0 credits, 1 amount, 2 task, 3 percentage
                                    switch (dataList.get(j).getBenefit_type()) {
                                        // One event per known benefit type; a value outside 0 to 3
                                        // matches no case and logs nothing.
                                        case 0:
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                                    "promo_benefit_credits");

                                            Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_credits", bundle);
                                            break;

                                        case 1:
                                            bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_amount");
                                            Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_amount", bundle);
                                            break;

                                        case 3:
                                            bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_percentage");
                                            Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_percentage", bundle);

                                            break;

                                        case 2:
                                            bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_task");
                                            Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_task", bundle);
                                            break;
                                    }


                                } else
                                    dataList.get(j).setSelected(false);

                            }

                        }

                        // No action on cancel.
                        @Override
                        public void performNegativeAction(int dialogId, Bundle bundle) {

                        }
                    }).build().show();
                } else {
                    // No promo was selected before this tap, so the toggle runs at once without
                    // asking.
                    for (int j = 0; j < dataList.size(); j++) {
                        if (position == j) {

                            // With nothing selected beforehand this branch is reached only if a
                            // flag was set elsewhere between the scan and here; it mirrors the
                            // dialog path.
                            if (dataList.get(j).isSelected()) {
                                dataList.get(j).setSelected(false);
                                ((MakePaymentActivity) activity).setPromoIDnAccessID(null, null);
                                if (Utils.isTaxiApp())
                                    ((MakePaymentActivity) activity).setBenefitTypePromoValueToHashmapFareEstimate(null, null, null);
                                else
                                    ((MakePaymentActivity) activity).getBillBreakdowns(null, null, null);
                                return;
                            }

                            // Identical to the confirmed path above: mark selected, pass the
                            // access id, promo id and label, then refresh the taxi estimate or the
                            // bill breakdown.
                            dataList.get(j).setSelected(true);
                            ((MakePaymentActivity) activity).setPromoIDnAccessID(dataList.get(j).getAccess_id(), dataList.get(j).getPromo_id());
                            if (Utils.isTaxiApp()) {
                                ((MakePaymentActivity) activity).setBenefitTypePromoValueToHashmapFareEstimate(dataList.get(j).getBenefit_type(),
                                        dataList.get(j).getPromo_value(), dataList.get(j).getPromo_type() == 0 ? dataList.get(j).getDescription() : dataList.get(j).getPromo_code());
                            } else {
                                ((MakePaymentActivity) activity).getBillBreakdowns(dataList.get(j).getBenefit_type(),
                                        dataList.get(j).getPromo_value(), dataList.get(j).getPromo_type() == 0 ? dataList.get(j).getDescription() : dataList.get(j).getPromo_code());

                            }
                            // Logs the same analytics sequence as the confirmed path:
                            // "promo_added", then the promo type, then the benefit type.
                            Bundle promoAddedBundle = new Bundle();
                            promoAddedBundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                    "promo_added");

                            Dependencies.mFirebaseAnalytics.logEvent("promo_added", promoAddedBundle);

                            if (dataList.get(j).getPromo_type() == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                        "promo_type_global");

                                Dependencies.mFirebaseAnalytics.logEvent("promo_type_global", bundle);
                            } else if (dataList.get(j).getPromo_type() == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                        "promo_type_user_specific");

                                Dependencies.mFirebaseAnalytics.logEvent("promo_type_user_specific", bundle);
                            }
                            // benefit types: 0 credits, 1 amount, 2 task, 3 percentage
                            switch (dataList.get(j).getBenefit_type()) {
                                case 0:
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                            "promo_benefit_credits");

                                    Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_credits", bundle);
                                    break;

                                case 1:
                                    bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_amount");
                                    Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_amount", bundle);
                                    break;

                                case 3:
                                    bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_percentage");
                                    Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_percentage", bundle);

                                    break;

                                case 2:
                                    bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_benefit_task");
                                    Dependencies.mFirebaseAnalytics.logEvent("promo_benefit_task", bundle);
                                    break;
                            }


                        } else
                            dataList.get(j).setSelected(false);

                    }
                }

            });
        } else {
            // Outside MakePaymentActivity the icon signals info, and the tap shows details instead
            // of selecting.
            holder.imgSelectedPromo.setImageResource(R.drawable.ic_promo_info);
            holder.llPromoCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A false result from Utils.preventMultipleClicks ignores the tap, so repeated
                    // taps cannot stack dialogs.
                    if (!Utils.preventMultipleClicks())
                        return;
                    // The promo's details, UTC expiry and description are the last three
                    // arguments; the numeric and boolean arguments before them configure
                    // BlurrDialogFragment.
                    BlurrDialogFragment mDialog = BlurrDialogFragment.newInstance(8, 2.3f, true, false, true, false, true, dataList.get(position).getDetails(), dataList.get(position).getExpiry_datetime_utc(), dataList.get(position).getDescription());
                    // The cast assumes that every host other than MakePaymentActivity is a
                    // PaymentMethodActivity, whose support fragment manager shows the dialog.
                    mDialog.show(((PaymentMethodActivity) activity).getSupportFragmentManager(), "blur_sample");
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // Tracks the shared list's size directly.
        return dataList.size();
    }

    /**
     * Holds the row's tick/info icon, description text and clickable container; they are looked up
     * once when the row layout is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        private AppCompatImageView imgSelectedPromo;
        private TextView tvPromoCode;
        private RelativeLayout llPromoCodeView;

        ViewHolder(View itemView) {
            super(itemView);

            imgSelectedPromo = (AppCompatImageView) itemView.findViewById(R.id.imgSelectedPromo);
            tvPromoCode = (TextView) itemView.findViewById(R.id.tvPromoCode);
            llPromoCodeView = (RelativeLayout) itemView.findViewById(R.id.llPromoCodeView);
        }
    }


}
