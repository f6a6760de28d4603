package com.garrilix.wifi.s.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.WifiDetectBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A line of text in the security check's list.
 */
public class WifiDetectItemBinder extends ItemViewBinder<WifiDetectBean, WifiDetectItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wifi_detect, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WifiDetectBean item) {
        holder.titleText.setText(item.getTitle());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView;
        }
    }
}
