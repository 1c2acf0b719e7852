package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.NLevelProductsAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The catalogue of an N-level offering, one level a screen. A screen shows the categories of its
 * level under the category tapped on the screen before (all of level 0 on the first screen); below
 * the last level of categories it shows the parent's products, fetched from the server. Tapping a
 * category opens its level; the products' buttons fill the cart (Dependencies), and the cart bar
 * goes on to checkout.
 */
public class NLevelWorkFlowActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CHECKOUT = 530;
    private UserData userData;
    private NLevelWorkFlowData nLevelWorkFlowData;
    private int categoryLevel;
    /**
     * The catalogue ids of the categories tapped on the way here, the last one being this
     * screen's parent; empty on the first screen.
     */
    private ArrayList<Integer> parentId;
    private boolean isFirstScreen;
    /**
     * The categories shown, in row order; empty while the screen shows products.
     */
    private final ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum> categories = new ArrayList<>();
    private ArrayList<Datum> rows = new ArrayList<>();
    private NLevelProductsAdapter nLevelProductsAdapter;
    private RecyclerView rvNLevelProducts;
    private TextView tvNoData, tvTotalQuantity;
    private View llCartBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlevel_workflow);
        // The field is assigned directly, as the callbacks and the adapter hand it on.
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        userData = (UserData) extras.getSerializable(UserData.class.getName());
        nLevelWorkFlowData = (NLevelWorkFlowData) extras.getSerializable(NLevelWorkFlowData.class.getName());
        categoryLevel = extras.getInt("category_level", 0);
        parentId = extras.getIntegerArrayList("parent_id");
        // Without the extra this is the first screen; an empty list is what marks the root level
        // elsewhere.
        if (parentId == null) {
            parentId = new ArrayList<>();
        }
        // A missing flag counts as the first screen.
        isFirstScreen = extras.getBoolean("is_first_screen", true);

        rvNLevelProducts = findViewById(R.id.rvNLevelProducts);
        rvNLevelProducts.setLayoutManager(new LinearLayoutManager(this));
        tvNoData = findViewById(R.id.tvNoData);
        tvTotalQuantity = findViewById(R.id.tvTotalQuantity);
        llCartBar = findViewById(R.id.llCartBar);
        ((TextView) findViewById(R.id.tvHeading)).setText(extras.getString("header_name", userData.getData().getFormSettings().get(0).getFormName()));
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.tvCheckout));

        // Started with the user only (the offering is the home screen, or checkout went back),
        // the screen fetches the catalogue itself.
        if (nLevelWorkFlowData == null) {
            getAppCatalogue();
        } else {
            // Data handed in is stored the same way as data fetched in getAppCatalogue.
            Dependencies.setNLevelData(nLevelWorkFlowData);
            showLevel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed on a deeper screen or at checkout.
        if (nLevelProductsAdapter != null) {
            // Quantities are synced before the redraw, then the cart bar is updated to match.
            syncWithCart();
            nLevelProductsAdapter.notifyDataSetChanged();
            setTotalQuantity(isListLayout());
        }
    }

    /**
     * The parameters of the catalogue call, as the offering pager sends them.
     */
    private CommonParams.Builder catalogueParams() {
        // The same token goes out as both access_token and app_access_token.
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("delivery_latitude", LocationUtils.getFilterLocation(this).getLatitude())
                .add("delivery_longitude", LocationUtils.getFilterLocation(this).getLongitude());
    }

    /**
     * Fetches the category levels of the offering and shows this screen's level.
     */
    private void getAppCatalogue() {
        RestClient.getApiInterface(this).getAppCatalogue(catalogueParams().build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, false) {
            @Override
            protected void success(BaseModel responseData) {
                nLevelWorkFlowData = new NLevelWorkFlowData();
                // The response is a list of levels, each a list of categories; categoryLevel
                // indexes into it.
                nLevelWorkFlowData.setData(new Gson().fromJson(responseData.data,
                        new TypeToken<ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>>>() {
                        }.getType()));
                Dependencies.setNLevelData(nLevelWorkFlowData);
                Dependencies.setNLevelHeader(userData.getData().getFormSettings().get(0).getFormName());
                showLevel();
            }

            @Override
            protected void failure(APIError error) {
                showFailure(error);
            }
        });
    }

    /**
     * Fetches the products under this screen's parent category.
     */
    private void getProducts() {
        // Called only when parentId is not empty, so its last entry is this screen's parent.
        CommonParams params = catalogueParams().add("parent_category_id", parentId.get(parentId.size() - 1)).build();
        RestClient.getApiInterface(this).getAppCatalogue(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, false) {
            @Override
            protected void success(BaseModel responseData) {
                setRows(toRows(responseData.data));
            }

            @Override
            protected void failure(APIError error) {
                showFailure(error);
            }
        });
    }

    /**
     * An error is shown, except the server's "no data", which only leaves the list empty.
     */
    private void showFailure(APIError error) {
        tvNoData.setVisibility(View.VISIBLE);
        // Only a 400 whose message matches the no-data text (ignoring case) stays quiet. Every
        // other error shows an alert.
        if (error.getStatusCode() != Codes.StatusCode.BAD_REQUEST.getStatusCode() || !error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
            new AlertDialog.Builder(this).message(error.getMessage()).build().show();
        }
    }

    /**
     * Shows the categories of this level under the parent, or the parent's products when it has
     * no categories below it.
     */
    private void showLevel() {
        categories.clear();
        ArrayList<Datum> levelRows = new ArrayList<>();
        // A level beyond the data counts as having no categories.
        if (nLevelWorkFlowData.getData() != null && categoryLevel < nLevelWorkFlowData.getData().size()) {
            ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum> level = nLevelWorkFlowData.getData().get(categoryLevel);
            // A category is drawn as a catalogue row: its JSON carries the row's keys.
            ArrayList<Datum> levelAsRows = toRows(new Gson().toJsonTree(level));
            for (int i = 0; i < level.size(); i++) {
                // The root screen shows its whole level; deeper screens show only the children of
                // the last tapped category.
                if (parentId.isEmpty() || parentId.get(parentId.size() - 1).equals(levelAsRows.get(i).getParentCategoryId())) {
                    categories.add(level.get(i));
                    // The two lists grow together, so a row position is also a category position;
                    // openCategory relies on this.
                    levelRows.add(levelAsRows.get(i));
                }
            }
        }
        // An empty root level shows the empty list: with no parent, there are no products to
        // fetch.
        if (categories.isEmpty() && !parentId.isEmpty()) {
            getProducts();
        } else {
            setRows(levelRows);
        }
    }

    private ArrayList<Datum> toRows(JsonElement json) {
        ArrayList<Datum> list = new Gson().fromJson(json,
                new TypeToken<ArrayList<Datum>>() {
                }.getType());
        // A null or JSON-null body gives an empty list.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Shows the rows; on a categories screen a tapped row opens its category.
     */
    private void setRows(ArrayList<Datum> rows) {
        // The rows are replaced before syncing, so the quantities apply to what is shown.
        this.rows = rows;
        syncWithCart();
        final boolean showsCategories = !categories.isEmpty();
        // No catalogue data marks a level as single-selection, so the products combine freely.
        nLevelProductsAdapter = new NLevelProductsAdapter(rows, parentId, false, categoryLevel) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The screen type is fixed when the adapter is built; product rows get no row tap.
                if (showsCategories) {
                    // The position may be -1 for a holder being removed; openCategory ignores it.
                    holder.itemView.setOnClickListener(v -> openCategory(holder.getAdapterPosition()));
                }
                return holder;
            }
        };
        rvNLevelProducts.setAdapter(nLevelProductsAdapter);
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        setTotalQuantity(isListLayout());
    }

    /**
     * Gives each product shown the quantity the cart holds of it.
     */
    private void syncWithCart() {
        for (Datum row : rows) {
            // Category rows have no product id and keep whatever quantity they carry.
            if (row.getProductId() == null) {
                continue;
            }
            // Reset first, so a product taken out of the cart shows 0. If the cart lists a product
            // twice, the last entry wins.
            row.setSelectedQuantity(0);
            if (Dependencies.getSelectedProductsArrayList() != null) {
                for (Datum product : Dependencies.getSelectedProductsArrayList()) {
                    if (row.getProductId().equals(product.getProductId())) {
                        row.setSelectedQuantity(product.getSelectedQuantity());
                    }
                }
            }
        }
    }

    private boolean isListLayout() {
        // An empty list or a row without a layout type counts as list layout; only the first row
        // decides.
        return rows.isEmpty() || rows.get(0).getLayoutType() == null || rows.get(0).getLayoutType() != Constants.NLevelLayoutType.MAP_LAYOUT.layoutValue;
    }

    /**
     * Opens the level below the category at the position.
     */
    private void openCategory(int position) {
        // Ignores stale or missing positions.
        if (position < 0 || position >= categories.size()) {
            return;
        }
        // This is a copy, so this screen keeps its own path. E.g. [4] plus tapped category 9 gives
        // [4, 9] for the next level.
        ArrayList<Integer> childParentId = new ArrayList<>(parentId);
        childParentId.add(categories.get(position).getCatalogueId());
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelWorkFlowData);
        // The header comes from the row at the same position as the category.
        bundle.putString("header_name", rows.get(position).getName());
        bundle.putBoolean("is_first_screen", false);
        bundle.putInt("category_level", categoryLevel + 1);
        bundle.putIntegerArrayList("parent_id", childParentId);
        Intent intent = new Intent(this, NLevelWorkFlowActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Called after each change to the cart: the cart bar shows while the cart holds something,
     * with the number of items and, for list rows (priced products with quantities), the
     * subtotal; map rows are picked one at a time and show the count only.
     */
    public void setTotalQuantity(boolean showPrice) {
        int quantity = 0;
        if (Dependencies.getSelectedProductsArrayList() != null) {
            for (Datum product : Dependencies.getSelectedProductsArrayList()) {
                quantity += product.getSelectedQuantity();
            }
        }
        // At zero items the bar hides, though its text is still set.
        llCartBar.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
        String text = getString(R.string.items_in_cart, quantity);
        if (showPrice) {
            text += "  " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(Dependencies.getProductListSubtotal());
        }
        tvTotalQuantity.setText(text);
    }

    @Override
    public void onClick(View view) {
        // The multiple-click guard also applies to back.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        if (view.getId() == R.id.ibBack) {
            onBackPressed();
        } else if (view.getId() == R.id.tvCheckout) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            Transition.transitForResult(this, CheckOutActivity.class, REQUEST_CHECKOUT, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checkout hands back the user it may have updated.
        if (requestCode == REQUEST_CHECKOUT && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The returned user replaces this one, so later screens and exits carry the update.
            userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
        }
    }

    /**
     * The first screen goes back to the offering picker when there are several offerings; any
     * other screen goes back a level.
     */
    @Override
    public void onBackPressed() {
        // Only a first screen with several offerings goes to the picker.
        if (isFirstScreen && AppConfig.isMultipleWorkflow(this)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            Transition.exit(this, MultipleWorkflowActivity.class, bundle);
        } else {
            Transition.exit(this);
        }
    }
}
