/*
 * Row holder for ItemAdapter: bind fills the row from its item, and the attach and detach hooks do
 * nothing unless overridden.
 */
package com.dalrivo.express.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The footer row is bound with null.
     */
    public abstract void bind(Object item);

    /**
     * Called by ItemAdapter when the row is attached to the window.
     */
    public void subscribe() {
    }

    /**
     * Called by ItemAdapter when the row is detached from the window.
     */
    public void onDetach() {
    }
}
