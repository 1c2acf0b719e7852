/*
 * Binds a list of catalogue product entries (Datum) to RecyclerView rows, using one of two layouts
 * chosen from the first item's layout type. The list layout has an image, up to four description
 * lines, a sold-out overlay and quantity controls. The map-style layout has an image with one
 * line, and a tap on it toggles selection. Adding a unit writes the new quantity into the Datum
 * and copies user and delivery options from the matching category entry in the shared N-level
 * workflow data; every quantity change then goes to Dependencies.addCartItem and asks a hosting
 * NLevelWorkFlowActivity to refresh totals. The context field is set in onCreateViewHolder and
 * then read by binding and its click listeners, so binding depends on a holder having been created
 * first.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.utility.Font;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class NLevelProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown by the adapter; each Datum is changed in place (selected quantity, geofence
     * address and location, options), so the changes are visible to anyone holding the same
     * objects.
     */
    private ArrayList<Datum> dataList;
    /**
     * Passed unchanged to Dependencies.removeSelectedProductListByParentId when a map row is
     * tapped in single-selection mode.
     */
    private ArrayList<Integer> parentId;
    private Context context;
    /**
     * Read only by the map layout's tap handler; when true, existing selections are cleared
     * through Dependencies before the tapped row is toggled.
     */
    public boolean isSingleSelection;
	/**
	 * Snapshot of the shared workflow data; the add handlers read it again from Dependencies
	 * before use, so they see the current value.
	 */
	private NLevelWorkFlowData nLevelWorkFlowData;
	/**
	 * Index into nLevelWorkFlowData.getData() naming the category list searched for a product's
	 * parent category.
	 */
	private int categoryLevel;

	public NLevelProductsAdapter(ArrayList<Datum> dataList, ArrayList<Integer> parentId, boolean isSingleSelection, int categoryLevel) {
		super();
		this.dataList = dataList;
		this.parentId = parentId;
		this.isSingleSelection = isSingleSelection;
		this.nLevelWorkFlowData = Dependencies.getNLevelData();
		// A level past the last index is stepped back by one: with three levels (indices 0 to 2),
		// a level of 3 becomes 2 and a level of 2 is kept. getData() must be non-null here or the
		// size call throws.
		if(categoryLevel > nLevelWorkFlowData.getData().size() - 1){
			this.categoryLevel = categoryLevel - 1;
		}
		else {
			this.categoryLevel = categoryLevel;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context in the shared field that onBindViewHolder and every click
        // listener read later.
        context = parent.getContext();
        // The layout resource comes from the view type through getLayoutModeByValue; MAP_LAYOUT
        // gets a MapViewHolder and every other type gets the list ViewHolder.
        View convertView = LayoutInflater.from(context).inflate(Constants.NLevelLayoutType.getLayoutModeByValue(viewType), parent, false);
        if (viewType == Constants.NLevelLayoutType.MAP_LAYOUT.layoutValue)
            return new MapViewHolder(convertView);
        else
            return new ViewHolder(convertView);
    }

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
		// Uses the holder's adapter position instead of pos; the listeners below close over this
		// index.
		final int position = holder.getAdapterPosition();
        if (holder instanceof ViewHolder) {
            int selectedQuantity;
            final ViewHolder listViewHolder = (ViewHolder) holder;
            // Views are hidden first because recycled holders keep the previous item's state; only
            // what this item's layout data asks for is shown again below.
            listViewHolder.frameParent.setClickable(false);
            Utils.setVisibility(View.GONE, listViewHolder.tvDescription1, listViewHolder.tvDescription2, listViewHolder.tvDescription3, listViewHolder.tvDescription4);
            Utils.setVisibility(View.GONE, listViewHolder.llButtonsLayout, listViewHolder.tvAddRemoveButton, listViewHolder.rlNLevelImageParent);
            // Every bind overwrites the item's geofence address and location with the current
            // filter values from LocationUtils.
            dataList.get(position).setGeofenceAddress(LocationUtils.getFilterAddress(context));
            dataList.get(position).setGeofenceLocation(LocationUtils.getFilterLocation(context));
            // Captured at bind time; the list-row click handlers compute the new quantity from
            // this value, and notifyItemChanged rebinds to capture the new one.
            selectedQuantity = dataList.get(position).getSelectedQuantity();
            // The image area is shown only when the layout has at least one image and the first
            // image's size style is not NONE.
            if (dataList.get(position).getLayoutData().getImages().size() > 0 && dataList.get(position).getLayoutData().getImages().get(0).getSize() != Constants.NLevelImageStyles.NONE.appStyleValue) {
                Utils.setVisibility(View.VISIBLE, listViewHolder.rlNLevelImageParent);
                try {
                    // The load is posted to the image view and checks context, dataList and
                    // whether the Activity is finishing before calling Glide; the context must be
                    // an Activity for the cast.
                    listViewHolder.ivNLevelImage.post(() -> {
                        if (context != null && dataList != null) {
                            final RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_image_placeholder);
							if (!((Activity) context).isFinishing()) {
								Glide.with(context)
										.asBitmap()
										.load(dataList.get(position).getLayoutData().getImages().get(0).getData())
										.apply(options)
										.into(new BitmapImageViewTarget(listViewHolder.ivNLevelImage) {
											@Override
											protected void setResource(final Bitmap bitmap) {
												listViewHolder.ivNLevelImage.setImageBitmap(bitmap);
											}
										});
							}
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A positive quantity shows the count with plus and minus controls; zero shows only
            // the add button.
            if (selectedQuantity > 0) {
                listViewHolder.tvAddRemoveButton.setText(context.getString(R.string.remove));
				listViewHolder.tvProductQuantity.setText(String.valueOf(selectedQuantity));
				listViewHolder.tvAddButton.setVisibility(View.GONE);
				Utils.setVisibility(View.VISIBLE, listViewHolder.tvProductQuantity, listViewHolder.ivAddButton, listViewHolder.ivMinusButton);
            } else {
                listViewHolder.tvAddRemoveButton.setText(context.getString(R.string.add));
				listViewHolder.tvAddButton.setVisibility(View.VISIBLE);
				Utils.setVisibility(View.GONE, listViewHolder.ivAddButton, listViewHolder.ivMinusButton,listViewHolder.tvProductQuantity);
            }
            // Lines map in order to tvDescription1 to tvDescription4; lines past the fourth are
            // ignored, and an empty line leaves its view hidden through setDescription.
            int size = dataList.get(position).getLayoutData().getLines().size();
            for (int i = 0; i < size; i++) {
                final String desc = dataList.get(position).getLayoutData().getLines().get(i).getData();
                switch (i) {
                    case 0:
                        setDescription(listViewHolder.tvDescription1, desc);
                        break;
                    case 1:
                        setDescription(listViewHolder.tvDescription2, desc);
                        break;
                    case 2:
                        setDescription(listViewHolder.tvDescription3, desc);
                        break;

                    case 3:
                        setDescription(listViewHolder.tvDescription4, desc);
                        break;

                }
            }
            // Only the button entry at index 0 is acted on. getButtonIdByValue maps its type to a
            // view id, or 0 for no button: with no button the row frame is enabled, otherwise the
            // frame is disabled and the matching control is shown.
            for (int i = 0; i < dataList.get(position).getLayoutData().getButtons().size(); i++) {
                switch (i) {
                    case 0:
                        switch (Constants.NLevelButtonType.getButtonIdByValue(dataList.get(position).getLayoutData().getButtons().get(0).getType())) {
                            // no button
                            case 0:
                                listViewHolder.frameParent.setEnabled(true);
                                break;

                            case R.id.tvAddRemoveButton:
                                listViewHolder.frameParent.setEnabled(false);
                                Utils.setVisibility(View.VISIBLE, listViewHolder.tvAddRemoveButton);
                                break;

                            case R.id.llButtonsLayout:
                                listViewHolder.frameParent.setEnabled(false);
                                Utils.setVisibility(View.VISIBLE, listViewHolder.llButtonsLayout);
                                break;
                        }
                        break;
                }
            }
			// Adding is refused with a snackbar when inventory is tracked and the selected count
			// already equals the available count. Example: with 3 available, a selection of 3 is
			// blocked, while 2 becomes 3.
			listViewHolder.ivAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nLevelWorkFlowData = Dependencies.getNLevelData();
					if (dataList.get(position).isInventoryEnabled() && dataList.get(position).getSelectedQuantity() == dataList.get(position).getAvailableQuantity()) {
						Utils.snackBar((Activity) context, context.getString(R.string.cannot_add_product));
					} else {
                        dataList.get(position).setSelectedQuantity(selectedQuantity + 1);
						notifyItemChanged(position);
						// Scans the categories at categoryLevel for entries whose catalogue id
						// equals the product's parent category id and copies their non-null user
						// and delivery options onto the product; with several matches, the last
						// non-null value wins.
						if(nLevelWorkFlowData.getData() != null && nLevelWorkFlowData.getData().size() > 0  && nLevelWorkFlowData.getData().get(categoryLevel) != null) {
							for (int i = 0; i < nLevelWorkFlowData.getData().get(categoryLevel).size(); i++) {
								if (dataList.get(position).getParentCategoryId().equals(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getCatalogueId())) {
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions() != null) {
										dataList.get(position).setUserOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions());
									}
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions() != null) {
										dataList.get(position).setDeliveryOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions());
									}
								}
							}
						}
                        // The cart receives the same Datum object, after its quantity and options
                        // are set.
                        Dependencies.addCartItem(dataList.get(position));
						// Totals refresh only when the host is NLevelWorkFlowActivity; list rows
						// pass true, while the map tap passes false.
						if (context instanceof NLevelWorkFlowActivity) {
							((NLevelWorkFlowActivity) context).setTotalQuantity(true);
						}
					}
				}
			});
			// Same inventory check, quantity update and option copy as ivAddButton, for the add
			// button shown while nothing is selected.
			listViewHolder.tvAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					nLevelWorkFlowData = Dependencies.getNLevelData();
					if (dataList.get(position).isInventoryEnabled() && dataList.get(position).getSelectedQuantity() == dataList.get(position).getAvailableQuantity()) {
						Utils.snackBar((Activity) context, context.getString(R.string.cannot_add_product));
					} else {
                        dataList.get(position).setSelectedQuantity(selectedQuantity + 1);
						notifyItemChanged(position);
						if(nLevelWorkFlowData.getData() != null && nLevelWorkFlowData.getData().size() > 0  && nLevelWorkFlowData.getData().get(categoryLevel) != null) {
							for (int i = 0; i < nLevelWorkFlowData.getData().get(categoryLevel).size(); i++) {
								if (dataList.get(position).getParentCategoryId().equals(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getCatalogueId())) {
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions() != null) {
										dataList.get(position).setUserOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions());
									}
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions() != null) {
										dataList.get(position).setDeliveryOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions());
									}
								}
							}
						}
                        Dependencies.addCartItem(dataList.get(position));
						if (context instanceof NLevelWorkFlowActivity) {
							((NLevelWorkFlowActivity) context).setTotalQuantity(true);
						}
					}
				}
			});
			// Lowers the quantity by one with a floor of zero, without copying options, and still
			// sends the item to addCartItem even when the result is 0.
			listViewHolder.ivMinusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(selectedQuantity <= 0){
						dataList.get(position).setSelectedQuantity(0);
					}
					else {
						dataList.get(position).setSelectedQuantity(selectedQuantity - 1);
					}
					notifyItemChanged(position);
					Dependencies.addCartItem(dataList.get(position));
					if (context instanceof NLevelWorkFlowActivity) {
						((NLevelWorkFlowActivity) context).setTotalQuantity(true);
					}
				}
			});
			// Works as a toggle-step: at quantity 0 it selects one unit and copies options, and
			// any other quantity drops by one, so 3 becomes 2 rather than 0. This path does not
			// consult inventory.
			listViewHolder.tvAddRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					nLevelWorkFlowData = Dependencies.getNLevelData();

					if (selectedQuantity == 0) {
                        dataList.get(position).setSelectedQuantity(selectedQuantity + 1);
						if(nLevelWorkFlowData.getData() != null && nLevelWorkFlowData.getData().size() > 0 && nLevelWorkFlowData.getData().get(categoryLevel) != null) {
							for (int i = 0; i < nLevelWorkFlowData.getData().get(categoryLevel).size(); i++) {
								if (dataList.get(position).getParentCategoryId().equals(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getCatalogueId())) {
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions() != null) {
										dataList.get(position).setUserOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getUserOptions());
									}
									if (nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions() != null) {
										dataList.get(position).setDeliveryOptions(nLevelWorkFlowData.getData().get(categoryLevel).get(i).getDeliveryOptions());
									}
								}
							}
						}
                    } else {
                        dataList.get(position).setSelectedQuantity(selectedQuantity - 1);
                    }
                    notifyItemChanged(position);
                    Dependencies.addCartItem(dataList.get(position));
                    if (context instanceof NLevelWorkFlowActivity) {
						((NLevelWorkFlowActivity) context).setTotalQuantity(true);
					}
                }
            });
            // An item is sold out when inventory is tracked and nothing is available. The overlay
            // is applied, the controls are disabled, the buttons are made INVISIBLE so they keep
            // their space, and the sold-out label is shown.
            if (dataList.get(position).isInventoryEnabled() && dataList.get(position).getAvailableQuantity() == 0) {
                listViewHolder.frameParent.setForeground(ContextCompat.getDrawable(context,R.drawable.overlay_product));
                Utils.setEnabled(false, listViewHolder.tvAddButton, listViewHolder.tvAddRemoveButton, listViewHolder.ivMinusButton, listViewHolder.ivAddButton);
                listViewHolder.rlButtons.setVisibility(View.INVISIBLE);
                listViewHolder.tvSoldOut.setVisibility(View.VISIBLE);
                // Raises the label above its siblings so it draws over the overlay and buttons.
                listViewHolder.tvSoldOut.bringToFront();
            } else {
                // Every sold-out setting is undone here because a recycled holder may have shown a
                // sold-out item.
                listViewHolder.frameParent.setForeground(null);
                Utils.setEnabled(true, listViewHolder.tvAddButton, listViewHolder.tvAddRemoveButton, listViewHolder.ivMinusButton, listViewHolder.ivAddButton);
                listViewHolder.rlButtons.setVisibility(View.VISIBLE);
                listViewHolder.tvSoldOut.setVisibility(View.GONE);
            }
		} else if (holder instanceof MapViewHolder) {
			final MapViewHolder mapViewHolder = (MapViewHolder) holder;
			// Only the two description views are reset here; the image and background are set
			// again on every bind.
			Utils.setVisibility(View.GONE, mapViewHolder.tvDescription1, mapViewHolder.tvDescription2);
			int selectedQuantity = dataList.get(position).getSelectedQuantity();
			// Same image condition as the list layout: at least one image whose first size style
			// is not NONE.
			if (dataList.get(position).getLayoutData().getImages().size() > 0 && dataList.get(position).getLayoutData().getImages().get(0).getSize() != Constants.NLevelImageStyles.NONE.appStyleValue) {
				try {
					mapViewHolder.ivNLevelImage.post(new Runnable() {
						@Override
						public void run() {
							if (context != null && dataList != null) {
								final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_image_placeholder).fitCenter();
								if (!((Activity) context).isFinishing()) {
									Glide.with(context)
											.asBitmap()
											.apply(options)
											.load(dataList.get(position).getLayoutData().getImages().get(0).getData())
											.into(new BitmapImageViewTarget(mapViewHolder.ivNLevelImage) {
												@Override
												protected void setResource(final Bitmap bitmap) {
													// The bitmap is wrapped in a RoundedBitmapDrawable
													// from the context's resources before display.
													RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
													mapViewHolder.ivNLevelImage.setImageDrawable(circularBitmapDrawable);
												}
											});
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only the first line is shown, with a typeface chosen from that line's style;
			// tvDescription2 stays hidden.
			for (int i = 0; i < dataList.get(position).getLayoutData().getLines().size(); i++) {
				if (i == 0) {
					Utils.setVisibility(View.VISIBLE, mapViewHolder.tvDescription1);
					mapViewHolder.tvDescription1.setText(dataList.get(position).getLayoutData().getLines().get(i).getData());
					mapViewHolder.tvDescription1.setTypeface(Font.getTypeFaceNLevel(context, dataList.get(position).getLayoutData().getLines().get(i).getStyle()));
				}
			}

			mapViewHolder.rlNLevelImageParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // Read at click time rather than bind time, so the toggle uses the current
                    // quantity.
                    int currentQuantity = dataList.get(position).getSelectedQuantity();
					// Clears existing selections through Dependencies using parentId and the whole
					// list, then rebinds every row.
					if (isSingleSelection) {
						Dependencies.removeSelectedProductListByParentId(parentId, dataList);
						notifyDataSetChanged();
					}
					// Toggles between 0 and 1: a quantity of 2 becomes 0, and 0 becomes 1.
					dataList.get(position).setSelectedQuantity(currentQuantity > 0 ? 0 : 1);
					notifyItemChanged(position);
					Dependencies.addCartItem(dataList.get(position));
					if (context instanceof NLevelWorkFlowActivity) {
						((NLevelWorkFlowActivity) context).setTotalQuantity(false);
					}
				}
			});
			// The background shows selection: an accent oval when the quantity is positive,
			// otherwise the unselected oval.
			mapViewHolder.rlNLevelImageParent.setBackground(selectedQuantity > 0 ? context.getResources().getDrawable(R.drawable.accent_oval) : context.getResources().getDrawable(R.drawable.oval_category_unselected));
		}
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getParentLayout();
    }

    /**
     * Falls back to LIST_LAYOUT when the list is null or empty, or when reading the first item's
     * layout type throws.
     */
    private int getParentLayout() {
        if (dataList != null && dataList.size() > 0) {
            try {
                return dataList.get(0).getLayoutType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Constants.NLevelLayoutType.LIST_LAYOUT.layoutValue;
    }

    /**
     * Replaces the list reference and rebinds all rows; a null list is accepted and shows nothing.
     */
    public void refreshAdapterDataSet(ArrayList<Datum> selectedPolygonProductData) {
        dataList = selectedPolygonProductData;
        notifyDataSetChanged();
    }

    /**
     * Hides the view for an empty string; desc must be non-null because isEmpty is called on it.
     */
    private void setDescription(TextView tvDescription,String desc){
        tvDescription.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);
        tvDescription.setText(desc);
    }

    /**
     * List Layout
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * frameParent is the row's root frame; each bind sets its enabled state and sold-out
         * foreground.
         */
        ImageView ivNLevelImage; FrameLayout frameParent;
        private RelativeLayout rlNLevelImageParent;
        private TextView tvProductQuantity, tvDescription1, tvDescription2, tvDescription3, tvDescription4,tvSoldOut;
        private LinearLayout llButtonsLayout;
        private RelativeLayout rlButtons;
        private ImageButton ivMinusButton, ivAddButton,tvAddButton;
        private TextView tvAddRemoveButton;
        /**
         * Looks up every view once per holder, so binding does not repeat findViewById.
         */
        ViewHolder(View view) {
            super(view);
            rlNLevelImageParent = view.findViewById(R.id.rlNLevelImageParent);
            frameParent = view.findViewById(R.id.item_fl_list_nlevel);
            ivNLevelImage = view.findViewById(R.id.ivNLevelImage);
            tvProductQuantity = view.findViewById(R.id.tvProductQuantity);
            tvDescription1 = view.findViewById(R.id.tvDescription1);
            tvDescription2 = view.findViewById(R.id.tvDescription2);
            tvDescription3 = view.findViewById(R.id.tvDescription3);
            tvDescription4 = view.findViewById(R.id.tvDescription4);
            llButtonsLayout = view.findViewById(R.id.llButtonsLayout);
            ivMinusButton = view.findViewById(R.id.ivMinusButton);
            ivAddButton = view.findViewById(R.id.ivAddButton);
            tvAddButton = view.findViewById(R.id.tvAddButton);
            tvAddRemoveButton = view.findViewById(R.id.tvAddRemoveButton);
            tvSoldOut = view.findViewById(R.id.tvSoldOut);
            rlButtons = view.findViewById(R.id.rlButtons);
        }
    }

    /**
     * Map Layout
     */
    class MapViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNLevelImage;
        /**
         * Acts as the map row's tap target and carries the selected or unselected background.
         */
        private RelativeLayout rlNLevelImageParent;
        private TextView tvDescription1, tvDescription2;

        /**
         * Looks up the map row's views once when the holder is created.
         */
        MapViewHolder(View view) {
            super(view);
            rlNLevelImageParent = view.findViewById(R.id.rlNLevelImageParent);
            ivNLevelImage = view.findViewById(R.id.ivNLevelImage);
            tvDescription1 = view.findViewById(R.id.tvDescription1);
            tvDescription2 = view.findViewById(R.id.tvDescription2);
        }
    }
}
