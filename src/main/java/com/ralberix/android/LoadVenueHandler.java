package com.ralberix.android;

/**
 * Callback reporting whether loading the venue model succeeded.
 */
public interface LoadVenueHandler {

    void handleModelLoaded(boolean success);
}
