package com.seldetra.interfaces;

/**
 * Listening network change from Application
 *
 */
public interface OnNetworkChangeListener {
    /**
     * Notify if network connection changes
     * @param isConnected
     * True if connection is connected to the server, false otherwise
     */
    void onNetworkChange(boolean isConnected);
}
