package com.ralberix.android.webservice;

/**
 * A listener for an async web service request.
 *
 */
public interface AsyncResponse {
    /**
     * Callers here treat any code other than 200 as an error.
     */
    void onRequestFinished(int code, String responseBody);

    void onRequestFailed();
}
