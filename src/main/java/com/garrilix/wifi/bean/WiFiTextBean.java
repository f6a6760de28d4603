package com.garrilix.wifi.bean;

import java.util.List;

/**
 * The server's feature items for one place of the list screen (1 = the grid, 3 = the speed-up texts).
 */
public class WiFiTextBean {

    private int position;
    private List<StrBean> data;

    public int getPosition() {
        return position;
    }

    public List<StrBean> getData() {
        return data;
    }
}
