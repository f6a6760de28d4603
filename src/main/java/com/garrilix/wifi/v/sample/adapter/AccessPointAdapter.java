package com.garrilix.wifi.v.sample.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.v.sample.bean.AccessPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the Wi-Fi list: SSID, signal, lock, status text and a detail button. Tells the
 * status listener of each bound point whose status text differs from the one last bound for its
 * SSID.
 */
public class AccessPointAdapter extends RecyclerView.Adapter<AccessPointAdapter.ViewHolder> {

    /** A listener of one access point: a row click, a detail click or a status change. */
    public interface OnAccessPointListener {
        void onAccessPoint(AccessPoint accessPoint);
    }

    private List<AccessPoint> data = new ArrayList<>();
    /** The status text each SSID had when last bound. */
    private final Map<String, String> statusTexts = new HashMap<>();
    private OnAccessPointListener itemClickListener;
    private OnAccessPointListener detailClickListener;
    private OnAccessPointListener statusListener;

    public void setData(List<AccessPoint> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnAccessPointListener listener) {
        itemClickListener = listener;
    }

    public void setOnDetailClickListener(OnAccessPointListener listener) {
        detailClickListener = listener;
    }

    public void setOnStatusListener(OnAccessPointListener listener) {
        statusListener = listener;
    }

    public void setOnStateChangedListener(OnAccessPointListener listener) {
        setOnStatusListener(listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).hashCode();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccessPoint point = data.get(position);
        String status = point.getStatusText();
        holder.ssidTv.setText(point.ssid);
        holder.levelTv.setText(holder.itemView.getContext().getString(R.string.access_point_level, point.level));
        holder.lockTv.setVisibility(point.secured ? View.VISIBLE : View.GONE);
        holder.statusTv.setText(status);
        holder.itemView.setOnClickListener(v -> itemClickListener.onAccessPoint(point));
        holder.detailTv.setOnClickListener(v -> detailClickListener.onAccessPoint(point));
        String last = statusTexts.put(point.ssid, status);
        if (!status.equals(last == null ? "" : last) && statusListener != null) {
            statusListener.onAccessPoint(point);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ssidTv;
        final TextView levelTv;
        final TextView lockTv;
        final TextView statusTv;
        final TextView detailTv;

        ViewHolder(View itemView) {
            super(itemView);
            ssidTv = itemView.findViewById(R.id.ssidTv);
            levelTv = itemView.findViewById(R.id.levelTv);
            lockTv = itemView.findViewById(R.id.lockTv);
            statusTv = itemView.findViewById(R.id.statusTv);
            detailTv = itemView.findViewById(R.id.detailTv);
        }
    }
}
