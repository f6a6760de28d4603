package com.garrilix.wifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one layout per row and leaves filling it to convert.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private List<T> data;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /** Fills the row of holder with item. */
    public abstract void convert(CommonViewHolder holder, T item, int position);

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void updateData(List<T> data) {
        setData(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(new CommonViewHolder(convertView));
        }
        convert((CommonViewHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
