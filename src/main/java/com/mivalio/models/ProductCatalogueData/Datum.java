/*
 * Maps one product-catalogue entry from JSON using the SerializedName keys, and is also
 * Java-Serializable so a whole entry can be passed or stored as one object. Several getters turn
 * raw server values into safer forms: a missing name becomes empty text, a missing price becomes
 * zero, and the int flags become booleans. Fields without annotations, such as the selected
 * quantity, vendor, tag and the two option sets, carry client state that the app sets after
 * parsing.
 */
package com.mivalio.models.ProductCatalogueData;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.NLevelWorkFlowModel.LayoutData;
import com.mivalio.models.userdata.UserOptions;

import java.io.Serializable;

public class Datum implements Serializable
{

	@SerializedName("product_id")
	@Expose
	private Integer productId;
	@SerializedName("price")
	@Expose
	private Number price;
	@SerializedName("unit")
	@Expose
	private String unit;
	/**
	 * Declared as Object, so Gson fills it with whatever JSON type arrives, such as a String, a
	 * Double, a map or a list; the same holds for geofenceId, priority and description.
	 */
	@SerializedName("image_url")
	@Expose
	private Object imageUrl;
	@SerializedName("geofence_id")
	@Expose
	private Object geofenceId;
	@SerializedName("geofence_address")
	@Expose
	private String geofenceAddress;
	/**
	 * Set on each bind from the filter location; Location is not Serializable, so the field is
	 * transient (which Gson skips too).
	 */
	@SerializedName("geofence_location")
	@Expose
	private transient Location geofenceLocation;

	@SerializedName("available_quantity")
	@Expose
	private int availableQuantity;
	@SerializedName("inventory_enabled")
	@Expose
	private int inventoryEnabled;
	@SerializedName("recurring_enabled")
	@Expose
	private int recurring;
	@SerializedName("has_duration")
	@Expose
	private long hasDuration;
	@SerializedName("duration")
	@Expose
	private long duration;
	@SerializedName("layout_id")
	@Expose
	public String layoutId;
	@SerializedName("layout_data")
	@Expose
	private LayoutData layoutData;
	@SerializedName("conversion_factor")
	@Expose
	private Double conversionFactor;
	@SerializedName("base_unit_id")
	@Expose
	private Integer baseUnitId;
	@SerializedName("parent_category_id")
	@Expose
	private Integer parentCategoryId;
	@SerializedName("user_id")
	@Expose
	private Integer userId;
	@SerializedName("unit_description")
	@Expose
	private String unitDescription;
	@SerializedName("form_id")
	@Expose
	private Integer formId;
	/**
	 * Pinned so Java serialization does not derive a new version id when the class changes; a
	 * mismatch would make reading older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3223744352156332843L;
	@SerializedName("pricing_id")
	@Expose
	private Integer pricingId;
	@SerializedName("priority")
	@Expose
	private Object priority;
	@SerializedName("creation_datetime")
	@Expose
	private String creationDatetime;
	@SerializedName("layout_type")
	@Expose
	private Integer layoutType;
	@SerializedName("is_enabled")
	@Expose
	private Integer isEnabled;
	@SerializedName("name")
	@Expose
	private String name;

	private Integer selectedQuantity = 0;
	@SerializedName("description")
	@Expose
	private Object description;
	private int vendorId;

	/**
	 * Java serialization of a Datum writes these objects too, as it does layoutData and the Object
	 * fields, so each value set here must itself be Serializable or writing fails with
	 * NotSerializableException.
	 */
	private UserOptions userOptions;
	private UserOptions deliveryOptions;
	private String tag = "";


	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Integer getLayoutType() {
		return layoutType;
	}

	public Integer getProductId() {
		return productId;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String nameEdited) {
		name = nameEdited;
	}

	public Integer getParentCategoryId() {
		return parentCategoryId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getFormId() {
		return formId;
	}

	public void setFormId(Integer formId) {
		this.formId = formId;
	}

	public Object getPriority() {
		return priority;
	}

	public void setPriority(Object priority) {
		this.priority = priority;
	}

	public String getCreationDatetime() {
		return creationDatetime;
	}

	public LayoutData getLayoutData() {
		return layoutData;
	}

	public Integer getSelectedQuantity() {
		return selectedQuantity;
	}

	public void setSelectedQuantity(Integer cartItemCount) {
		selectedQuantity = cartItemCount;
	}

	public Object getDescription() {
		return description;
	}

	public void setDescription(Object description) {
		this.description = description;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Falls back to Integer 0 when no price came in, so a call such as doubleValue() on the result
	 * gives 0.0 instead of a NullPointerException.
	 */
	public Number getPrice() {
		return price == null ? Integer.valueOf(0) : price;
	}

	public int getVendorId() {
		return vendorId;
	}

	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

	public String getGeofenceAddress() {
		return geofenceAddress;
	}

	public void setGeofenceAddress(String geofence_address) {
		this.geofenceAddress = geofence_address;
	}

	public Location getGeofenceLocation() {
		return geofenceLocation;
	}

	public void setGeofenceLocation(Location geofenceLocation) {
		this.geofenceLocation = geofenceLocation;
	}

	/**
	 * True only when the server sent exactly 1; 0, a missing key (which leaves the default 0) or
	 * any other number such as 2 gives false. isInventoryEnabled and isRecurring follow the same
	 * rule.
	 */
	public boolean hasDuration() {

		return hasDuration == 1;

	}

	public long getDuration() {
		return duration;
	}

	public boolean isInventoryEnabled() {
		return inventoryEnabled == 1;
	}

	public int getAvailableQuantity() {
		return availableQuantity;
	}

	public UserOptions getUserOptions() {
		return userOptions;
	}

	public void setUserOptions(UserOptions userOptions) {
		this.userOptions = userOptions;
	}

	public UserOptions getDeliveryOptions() {
		return deliveryOptions;
	}

	public void setDeliveryOptions(UserOptions deliveryOptions) {
		this.deliveryOptions = deliveryOptions;
	}

	public boolean isRecurring() {
		return recurring == 1;
	}
}
