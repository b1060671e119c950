/*
 * Resolves the model identifiers for a detection. It first looks them up in the model cache by the
 * seen UUIDs and beacon ids. If that yields nothing and a latitude was supplied, it falls back to
 * a cache lookup by position. It returns null when neither lookup produces identifiers.
 */
package com.ralberix.android.monitoring;

import android.content.Context;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.impl.ModelIdentifiers;

import java.util.List;

final class IdentifierLoader {
    public static ModelIdentifiers loadIdentifiers(Context context,
                                                   YooBeeConfiguration configuration,
                                                   List<String> uuids,
                                                   List<IBeaconId> beacons,
                                                   Double latitude,
                                                   Double longitude,
                                                   Float uncertainty) {
        // When both lists are empty, the id lookup is skipped and identifiers starts as null,
        // which lets the location branch run.
        ModelIdentifiers identifiers = (uuids.isEmpty() && beacons.isEmpty())
                ? null
                : ModelCache.loadIdentifiers(context, configuration, uuids, beacons);
        // Only latitude is checked here, and longitude and uncertainty are passed through
        // unchanged. For example, empty lists with latitude 52.1 go straight to the location
        // lookup, while a null latitude returns null.
        boolean needsLocationLookup = identifiers == null && latitude != null;
        if (needsLocationLookup) {
            identifiers = ModelCache.loadIdentifiers(context, configuration, latitude, longitude, uncertainty);
        }
        return identifiers;
    }
}
