package com.garrilix.base;

import android.app.Fragment;

/**
 * A fragment that tells its subclass when it is shown and hidden, whether by resume and pause or
 * by the host's show and hide, and styles the status bar each time it is shown.
 */
public class BaseFragment extends Fragment {

    /** True while the fragment is resumed and not hidden. */
    protected boolean fragmentVisible;

    @Override
    public void onResume() {
        super.onResume();
        setFragmentVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        setFragmentVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setFragmentVisible(!hidden && isResumed());
    }

    private void setFragmentVisible(boolean visible) {
        if (fragmentVisible == visible) {
            return;
        }
        fragmentVisible = visible;
        if (visible) {
            initImmersionBar();
            onVisible();
        } else {
            onInvisible();
        }
    }

    /** Called each time the fragment is shown. */
    public void onFragmentVisible() {
    }

    /** Called each time the fragment is hidden. */
    public void onFragmentInvisible() {
    }

    /** Styles the status bar; called each time the fragment is shown. */
    public void setStatusBarStyle() {
    }

    public void onVisible() {
        onFragmentVisible();
    }

    public void onInvisible() {
        onFragmentInvisible();
    }

    public void initImmersionBar() {
        setStatusBarStyle();
    }
}
