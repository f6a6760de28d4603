package com.garrilix.wifi.s.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.WiFiSafeBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A check item of the security check: its title and its status text.
 */
public class SafeListItemBinder extends ItemViewBinder<WiFiSafeBean.SafeListBean, SafeListItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_safe_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WiFiSafeBean.SafeListBean item) {
        holder.titleText.setText(item.getTitle());
        holder.statusText.setText(item.getStatus_text());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;
        final TextView statusText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.safe_title_tv);
            statusText = itemView.findViewById(R.id.safe_status_tv);
        }
    }
}
