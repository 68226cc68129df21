/*
 * Footer under a look that shows a want toggle, the wanters count and a line of help text. bind
 * chooses between the selected garment and the whole look. A garment's toggle reports each checked
 * change with that garment, while the look's toggle reports only clicks, as a want request. Both
 * modes fill the description with the garment type or the this_outfit string and format the count.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.look.WantFooterViewModel;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.CountFormatter;

/**
 * Footer with the want toggle and wanters count, either for the whole look or for a
 * selected garment.
 */
public class WantFooterViewHolder extends BaseViewHolder<WantFooterViewModel> {

    private final ToggleButton wantToggle;
    private final TextView wantersCount;
    private final TextView wantDescription;
    private final String thisOutfitText;
    private final String[] garmentTypes;
    private final WantFooterListener listener;

    public WantFooterViewHolder(WantFooterListener listener, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_want_bottom, parent, false));
        this.listener = listener;
        this.wantToggle = (ToggleButton) itemView.findViewById(R.id.wantToggleButton);
        this.wantersCount = (TextView) itemView.findViewById(R.id.wantersCountTextView);
        this.wantDescription = (TextView) itemView.findViewById(R.id.wantDescriptionTextView);
        thisOutfitText = itemView.getResources().getString(R.string.this_outfit);
        // Garment type names are picked by enum ordinal, so the array needs an entry for each
        // garment type, in enum order.
        garmentTypes = itemView.getResources().getStringArray(R.array.garment);
    }

    @Override
    public void bind(WantFooterViewModel input) {
        // Both listeners are cleared before setChecked, so the restored state fires nothing and a
        // holder reused between modes drops the other mode's listener.
        wantToggle.setOnCheckedChangeListener(null);
        wantToggle.setOnClickListener(null);
        final int wantCount;
        final String garmentType;
        final Garment2 garment = input.getGarment();
        if (garment != null) {
            final Action want = garment.getActions().getWant();
            wantCount = want.getCount();
            wantToggle.setChecked(want.isDone());
            wantToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new checked state is not passed, only false and the garment.
                    listener.onWantChanged(false, garment);

                }
            });
            // Example: a garment whose type has ordinal 2 uses the third entry of R.array.garment.
            garmentType = garmentTypes[garment.getType().ordinal()];
        } else {
            // bind look actions. Show view and add listener
            final Action want = input.getValue().getActions().getWant();
            wantCount = want.getCount();
            wantToggle.setChecked(want.isDone());
            wantToggle.setOnCheckedChangeListener(null);
            wantToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onWantRequested();
                }
            });
            garmentType = thisOutfitText;
        }
        // In look mode garment is null, so onWantersClicked receives null.
        wantersCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWantersClicked(garment);
            }
        });

        wantDescription.setText(
                wantDescription.getResources().getString(
                        R.string.help_ask_too, garmentType
                ));
        wantersCount.setText(CountFormatter.format(wantCount));
    }

    public interface WantFooterListener {

        void onWantChanged(boolean hasFocus, Garment2 garment);

        void onWantRequested();

        void onWantersClicked(Garment2 garment);
    }
}
