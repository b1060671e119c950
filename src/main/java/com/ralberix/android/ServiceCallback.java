/*
 * Receives the running service itself, passed as a Context, once it has been started.
 */
package com.ralberix.android;

import android.content.Context;

interface ServiceCallback {
    void onServiceReady(Context ctx);
}
