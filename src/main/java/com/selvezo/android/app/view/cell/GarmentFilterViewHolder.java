/*
 * Builds a row of filter chips for a look: an all-tips chip first, then one chip per garment with
 * its tip count. bind rebuilds the chips only when the child count differs from garments plus one.
 * It then marks as selected the chip whose garment type matches the view model's filter garment.
 * Tapping a chip sends its garment to GarmentSelectListener, or null for the all chip, and moves
 * the selected state to that chip and its count view.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.look.FilterGarmentViewModel;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.util.DisplayUtils;

import org.apache.commons.lang.StringUtils;

public class GarmentFilterViewHolder extends BaseViewHolder<FilterGarmentViewModel> {

	private final ViewGroup container;
	private final String[] garmentNames;
	private final GarmentSelectListener listener;
	private final int paddingPx;

	public GarmentFilterViewHolder(ViewGroup parent, GarmentSelectListener garmentSelectListener) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.garments_flow_layout, parent, false));
		this.listener = garmentSelectListener;
		container = (ViewGroup) itemView;
		// Short names are looked up by garment type ordinal, so the array needs an entry for each
		// type, in enum order.
		garmentNames = itemView.getResources().getStringArray(R.array.garment_short);
		// Five dp in pixels, used as left padding for chips whose count is hidden.
		paddingPx = (int) DisplayUtils.dpToPx(5, parent.getContext());
	}

	@Override
	public void bind(FilterGarmentViewModel value) {
		Look2 look = value.getValue();
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
        /* If number of views in container are the amount of garments + 1 then do not rebuild it. */
		if (container.getChildCount() != look.getGarments().size() + 1) {
			// Only the count is compared, so when the number of garments is unchanged the chips
			// keep the titles, counts and garments they were built with.
			container.removeAllViews();
			container.addView(createAllView(inflater, container, look));
			for (Garment2 garment : look.getGarments()) {
				container.addView(createGarmentView(inflater, container, garment));
			}
		}
		Garment2 filterGarment = value.getGarment();
		// Child 0 is the all chip and garment i sits at child i + 1. Example: if the filter's type
		// matches garment 2, selectedIndex becomes 3. If the filter is null or no type matches,
		// the all chip stays selected, and the first garment with a matching type wins.
		int selectedIndex = 0;
		if (filterGarment != null) {
			for (int i = 0; i < look.getGarments().size(); i++) {
				if (filterGarment.getTypeAsInt() == look.getGarments().get(i).getTypeAsInt()) {
					selectedIndex = i + 1;
					break;
				}
			}
		}
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			// Only the chip itself is marked here; the click listener also marks its count view.
			view.setSelected(selectedIndex == i);
		}
	}

	private View createGarmentView(LayoutInflater inflater, ViewGroup container, Garment2 garment) {
		View garmentView = inflater.inflate(R.layout.view_filter_garment, container, false);
		TextView titleView = (TextView) garmentView.findViewById(R.id.titleTextView);
		TextView countView = (TextView) garmentView.findViewById(R.id.countTextView);
		garmentView.setOnClickListener(new GarmentClickListener(garment));
		titleView.setText(StringUtils.capitalize(garmentNames[garment.getType().ordinal()]));
		//set counts
		int count = garment.getActions().getTip().getCount();
		countView.setText(CountFormatter.format(count));
		// A zero count hides the count view.
		countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// With the count hidden, left padding becomes paddingPx; otherwise the layout's own left
		// padding stays.
		garmentView.setPadding(count > 0 ? garmentView.getPaddingLeft() : paddingPx, garmentView.getPaddingTop(), garmentView.getPaddingRight(), garmentView.getPaddingBottom());
		return garmentView;
	}

	private View createAllView(LayoutInflater inflater, ViewGroup container, Look2 look) {
		View garmentView = inflater.inflate(R.layout.view_filter_garment, container, false);
		TextView titleView = (TextView) garmentView.findViewById(R.id.titleTextView);
		TextView countView = (TextView) garmentView.findViewById(R.id.countTextView);
		titleView.setText(R.string.all_tips);
		// The all chip shows the look's total tip count and keeps its count visible, even at zero.
		countView.setText(CountFormatter.format(look.getStats().getTips().getCount()));
		// A null garment tells the listener that all tips are selected.
		garmentView.setOnClickListener(new GarmentClickListener(null));
		return garmentView;
	}

	private class GarmentClickListener implements View.OnClickListener {

		private final Garment2 garment;

		public GarmentClickListener(Garment2 garment) {
			this.garment = garment;
		}

		@Override
		public void onClick(View v) {
			// listener is called directly, so the holder must be built with a non-null
			// GarmentSelectListener.
			listener.onGarmentSelected(garment);
			v.setSelected(true);
			v.findViewById(R.id.countTextView).setSelected(true);
			// Clearing every other child leaves exactly one chip, and its count view, selected.
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view != v) {
					view.setSelected(false);
					view.findViewById(R.id.countTextView).setSelected(false);
				}
			}
		}
	}

	public interface GarmentSelectListener {
		/**
		 * Callback called on when new garment has been selected.
		 *
		 * @param garment nullable object
		 */
		void onGarmentSelected(Garment2 garment);
	}
}
