/*
 * Variant of the buy card that inflates the wishlist card layout and otherwise keeps
 * BuyViewHolder's tip binding and click handling.
 */
package com.selvezo.android.app.view.cell;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.api.LookActionListener;

public class WishlistViewHolder extends BuyViewHolder {

    @SuppressLint("NewApi")
    private WishlistViewHolder(View itemView, LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
    }

    /**
     * The only way to build one, since the constructor is private; callFollowActions is passed on
     * as the base class's follow flag.
     */
    public static WishlistViewHolder create(LayoutInflater inflater, ViewGroup parent, LookActionListener listener, boolean callFollowActions) {
        View view = inflater.inflate(R.layout.cardview_feedlook_wishlist, parent, false);
        return new WishlistViewHolder(view, listener, callFollowActions);
    }

}
