/*
 * Stages a hub connection passes through, from TLS handshake to disconnection.
 */
package com.ralberix.android;

public enum ConnectionStatus {

    Handshake, INITIATING, NotAllowed, CONNECTED, DISCONNECTED
}
