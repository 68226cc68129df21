/*
 * Feed card holder for a look that uses the no-garment card layout and adds nothing to its base
 * class's binding.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.api.LookActionListener;

public class NoGarmentLookViewHolder extends LookViewHolder2 {

    private NoGarmentLookViewHolder(View itemView, LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
    }

    /**
     * The only way to build one, since the constructor is private; it inflates with the supplied
     * inflater without attaching to the parent.
     */
    public static NoGarmentLookViewHolder create(LayoutInflater inflater, ViewGroup parent, LookActionListener listener, boolean followCallbacks) {
        View view = inflater.inflate(R.layout.cardview_feedlook_nogarment, parent, false);
        return new NoGarmentLookViewHolder(view, listener, followCallbacks);
    }

}
