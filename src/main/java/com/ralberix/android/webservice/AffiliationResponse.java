package com.ralberix.android.webservice;

import java.util.Set;

/**
 * A listener for loaded affiliation data.
 *
 */
public interface AffiliationResponse {
    /**
     * Called only when a non-empty UUID set arrives that differs from the cached set.
     */
    public abstract void onNewUuidsReceived(Set<String> uuids);
}
