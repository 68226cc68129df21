/*
 * Shows a prompt cell asking the user to post a tip on a look, with a button that forwards its
 * clicks to a LookActionListener. The constructor finds its views inside the given parent, which
 * serves as the item view. bind does nothing, so the cell is filled only by setLook.
 */
package com.selvezo.android.app.view.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.view.cell.LookViewHolder.LookActionListener;

public class AddTipViewHolder extends LookBaseViewHolder {

    private final TextView addTipTextView;

    public AddTipViewHolder(ViewGroup parent, final LookActionListener listener) {
        super(parent);
        Button tipButton = (Button) parent.findViewById(R.id.button_tip);
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddTipClicked();
            }
        });
        addTipTextView = (TextView) parent.findViewById(R.id.addTipTextView);
    }

    @Override
    public void bind(Object ignore) {
        // Do nothing
    }

    @Override
    public void setLook(Look2 look) {
        Context context = addTipTextView.getContext();
        String itemType = itemView.getResources().getString(R.string.these_items);
        // The generic "these items" label is used unless the look has exactly one garment. In that
        // case the garment array is indexed by the enum ordinal, so the array entries must follow
        // the declaration order of Garment2.Type.
        if (look.getGarments() != null && look.getGarments().size() == 1) {
            Garment2.Type type = look.getGarments().get(0).getType();
            itemType = itemView.getResources().getStringArray(R.array.garment)[type.ordinal()];
        }


        // The prompt is hidden once the look has at least one top tip, and shown when the tip list
        // is empty.
        addTipTextView.setVisibility(look.getTop().getTips().size() > 0 ? View.GONE : View.VISIBLE);
        addTipTextView.setText(context.getString(R.string.help_post_tip,itemType));
    }
}
