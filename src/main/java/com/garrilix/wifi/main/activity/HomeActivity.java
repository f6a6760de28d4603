package com.garrilix.wifi.main.activity;

import android.app.Fragment;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.TabConfigEvent;
import com.garrilix.wifi.main.model.AppConfigModel;
import com.garrilix.wifi.utils.ParamUtils;
import com.garrilix.wifi.v.sample.MainActivity;
import com.garrilix.wifi.v.sample.fragment.WiFiListMarketFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The second launcher: MainActivity with the market variant of the Wi-Fi list in tab 0. The
 * list asks for the app's configuration with TabConfigEvent when it loads.
 */
public class HomeActivity extends MainActivity {

    @Override
    protected Fragment createListFragment() {
        return WiFiListMarketFragment.newInstance();
    }

    /** The list asks for storage on this activity (request 111): its answer goes on to the list. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getFragmentManager().findFragmentById(R.id.listContainer).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabConfigEvent(TabConfigEvent event) {
        AppConfigModel.load(ParamUtils.get("sid", this));
    }
}
