package com.garrilix.wifi.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one row of a BaseListAdapter and the views already found in it.
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;

    public CommonViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /** The row's view with that id, looked up once. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
