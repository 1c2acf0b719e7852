package com.mivalio.models.NLevelWorkFlowModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.UserOptions;

import java.io.Serializable;

/**
 * One catalogue category. Products whose parent_category_id equals catalogue_id take this
 * category's templates when they are added.
 */
public class Datum implements Serializable {

    /**
     * An Integer, so a missing id is null, and unboxing it into an int throws
     * NullPointerException.
     */
    @SerializedName("catalogue_id")
    @Expose
    private Integer catalogueId;
    /**
     * Either option set is null when the category does not send it.
     */
    @SerializedName("userOptions")
    @Expose
    private UserOptions userOptions;
    @SerializedName("deliveryOptions")
    @Expose
    private UserOptions deliveryOptions;
    /**
     * The parent category (none on the top level), the name and how the category is drawn as a
     * catalogue row; NLevelWorkFlowActivity reads them through Gson, as a product row's keys.
     */
    @SerializedName("parent_category_id")
    @Expose
    private Integer parentCategoryId;
    /**
     * There are no getters for these fields. Renaming their serialized names changes the keys that
     * the Gson reading sees.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("layout_type")
    @Expose
    private Integer layoutType;
    @SerializedName("layout_data")
    @Expose
    private LayoutData layoutData;

    public Integer getCatalogueId() {
        return catalogueId;
    }

    public UserOptions getUserOptions() {
        return userOptions;
    }

    public UserOptions getDeliveryOptions() {
        return deliveryOptions;
    }
}
