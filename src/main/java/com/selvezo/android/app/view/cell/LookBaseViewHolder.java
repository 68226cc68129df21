package com.selvezo.android.app.view.cell;

import android.view.View;

import com.selvezo.android.app.model.Look2;

/**
 * Base view holder that keeps the {@link Look2} its item belongs to.
 */
abstract class LookBaseViewHolder<T> extends BaseViewHolder<T> {
    private Look2 look;

    LookBaseViewHolder(final View itemView) {
        super(itemView);
    }

    /**
     * The stored look is never read within this class.
     */
    public void setLook(Look2 look) {
        this.look = look;
    }
}
