package com.mivalio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

/**
 * Shows a promo's description, details and expiry in a dialog. The caller's blur settings are
 * taken but change nothing: BlurKit is a stand-in here, so nothing is blurred.
 */
public class BlurrDialogFragment extends DialogFragment {

    /**
     * Keys of the arguments bundle. The arguments outlive the fragment being recreated, unlike
     * fields.
     */
    private static final String KEY_DETAILS = "details";
    private static final String KEY_EXPIRY = "expiry_datetime_utc";
    private static final String KEY_DESCRIPTION = "description";

    /**
     * The radius, the down-scale factor and the five flags are blur settings, unused here.
     *
     * @param expiryUtc the expiry as "yyyy-MM-dd HH:mm:ss" in UTC, shown in local time
     */
    public static BlurrDialogFragment newInstance(int radius, float downScale, boolean dimming, boolean debug,
                                                  boolean renderScript, boolean blurActionBar, boolean animate,
                                                  String details, String expiryUtc, String description) {
        // Only the three strings are kept. The blur parameters are not stored anywhere.
        Bundle args = new Bundle();
        args.putString(KEY_DETAILS, details);
        args.putString(KEY_EXPIRY, expiryUtc);
        args.putString(KEY_DESCRIPTION, description);
        BlurrDialogFragment fragment = new BlurrDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_blurr, container, false);
        // Non-null only when the fragment was made through newInstance.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tvPromoDescription)).setText(args.getString(KEY_DESCRIPTION));
        ((TextView) view.findViewById(R.id.tvPromoDetails)).setText(Utils.assign(args.getString(KEY_DETAILS)));
        TextView tvPromoExpiry = view.findViewById(R.id.tvPromoExpiry);
        // A missing or empty expiry hides the line rather than showing an empty date.
        if (Utils.isEmpty(args.getString(KEY_EXPIRY))) {
            tvPromoExpiry.setVisibility(View.GONE);
        } else {
            // The pattern must match how the stored expiry string is written, or the conversion
            // cannot read it.
            tvPromoExpiry.setText(getString(R.string.payment_promo_expiry,
                    DateUtils.getInstance().convertToLocal(args.getString(KEY_EXPIRY), "yyyy-MM-dd HH:mm:ss")));
        }
        view.findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
