package com.garrilix.wifi.s.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.BannerAdInfo;
import com.garrilix.wifi.view.BannerAdView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The banner ad at the top of the security check's list.
 */
public class BannerAdItemBinder extends ItemViewBinder<BannerAdInfo, BannerAdItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_banner_ad, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull BannerAdInfo item) {
        holder.bannerAdView.setBannerAdInfo(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final BannerAdView bannerAdView;

        ViewHolder(View itemView) {
            super(itemView);
            bannerAdView = (BannerAdView) itemView;
        }
    }
}
