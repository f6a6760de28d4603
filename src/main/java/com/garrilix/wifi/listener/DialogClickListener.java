package com.garrilix.wifi.listener;

/**
 * The market screen's name for {@link OptionListener}: receives the number of the option clicked.
 */
public interface DialogClickListener {

    void onClick(int option);
}
