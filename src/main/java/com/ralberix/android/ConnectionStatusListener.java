package com.ralberix.android;

/**
 * Callback that receives a hub connection's new status after it changes.
 */
public interface ConnectionStatusListener {

    void connectionStatusChanged(ConnectionStatus status);
}
