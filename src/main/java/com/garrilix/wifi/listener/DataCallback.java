package com.garrilix.wifi.listener;

/**
 * The answer of a server request: its data, or the error message and status.
 */
public interface DataCallback {

    void onSuccess(Object data, int type);

    void onFailure(String msg, int status);
}
