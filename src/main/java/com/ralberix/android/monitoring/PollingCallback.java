/*
 * Callback for BleUtils.pollWithCallback, invoked only when a poll scan heard at least one beacon.
 */
package com.ralberix.android.monitoring;

public interface PollingCallback {

    void onResult();
}
