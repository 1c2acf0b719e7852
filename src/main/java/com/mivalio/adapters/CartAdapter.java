/*
 * Shows the checkout cart as rows of name, quantity and line price, taking products from the list
 * passed in. Each row's plus and minus buttons call changeQuantity, which changes the product's
 * selected quantity in place, redraws that row and gives the checkout screen a new subtotal. The
 * subtotal is always summed over the cart held by Dependencies, not over productList, so a change
 * shows in it only when the row's product is the same object as the one in that cart.
 */
package com.mivalio.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The cart on the checkout screen: one row per selected product with its quantity and price.
 * The quantity can be changed between 1 and the stock (when the product keeps stock); each change
 * gives the checkout screen the new subtotal.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private final CheckOutActivity activity;
    private final ArrayList<Datum> productList;

    /**
     * The checkout screen shows the cart's subtotal from the start.
     */
    public CartAdapter(CheckOutActivity activity, ArrayList<Datum> productList) {
        this.activity = activity;
        this.productList = productList;
        activity.setSubTotal(Dependencies.getProductListSubtotal());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Datum product = productList.get(position);
        int quantity = product.getSelectedQuantity();
        holder.tvCartItemName.setText(product.getName());
        holder.tvQuantity.setText(String.valueOf(quantity));
        // Line price is quantity times unit price, for example 3 × 2.50 gives 7.5, formatted by
        // Utils.convertToTwoDecimal after the currency code.
        holder.tvCartItemPrice.setText(String.format("%s%s", Utils.getCurrencyCode(),
                Utils.convertToTwoDecimal(quantity * product.getPrice().doubleValue())));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty cart instead of failing.
        return productList == null ? 0 : productList.size();
    }

    private void changeQuantity(int position, int change) {
        // A click can arrive while the holder has no adapter position, for example during a
        // removal animation; such a click is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Datum product = productList.get(position);
        int quantity = product.getSelectedQuantity() + change;
        // Changes that leave 1..stock are dropped: at quantity 1, minus gives 0 and is ignored, so
        // a row is never removed here; with stock 5 at 5, plus gives 6 and is ignored. Without
        // inventory there is no upper limit.
        if (quantity < 1 || (product.isInventoryEnabled() && quantity > product.getAvailableQuantity())) {
            return;
        }
        product.setSelectedQuantity(quantity);
        // Rebinding the row makes onBindViewHolder redraw both the quantity and the line price.
        notifyItemChanged(position);
        activity.setSubTotal(Dependencies.getProductListSubtotal());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCartItemName, tvCartItemPrice, tvQuantity;

        ViewHolder(View itemView) {
            super(itemView);
            tvCartItemName = itemView.findViewById(R.id.tvCartItemName);
            tvCartItemPrice = itemView.findViewById(R.id.tvCartItemPrice);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            ImageButton ibAddButton = itemView.findViewById(R.id.ibAddButton);
            ImageButton ibMinusButton = itemView.findViewById(R.id.ibMinusButton);
            // The position is read when the button is clicked, not when the holder is built, so a
            // recycled holder acts on the row it currently shows.
            ibAddButton.setOnClickListener(v -> changeQuantity(getAdapterPosition(), 1));
            ibMinusButton.setOnClickListener(v -> changeQuantity(getAdapterPosition(), -1));
        }
    }
}
