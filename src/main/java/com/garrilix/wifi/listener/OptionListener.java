package com.garrilix.wifi.listener;

/**
 * Receives the number of the option clicked in one of the list screen's dialogs.
 */
public interface OptionListener {

    void onOption(int option);
}
