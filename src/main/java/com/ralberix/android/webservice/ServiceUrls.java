/*
 * Builds REST endpoint URLs by appending fixed paths to the API base URL, which is read from the
 * configuration on every call, so later configuration changes affect later URLs. URLs ending in
 * "/", "?" or "=" expect the caller to append an id or query string. Most paths are under 1.0,
 * while beacon edit and the model path use 2.0.
 */
package com.ralberix.android.webservice;

import com.ralberix.android.YooBeeConfiguration;

class ServiceUrls {

    private final YooBeeConfiguration configuration;

    ServiceUrls(YooBeeConfiguration configuration) {
        this.configuration = configuration;
    }

    String getVenuesListUrl() {
        return baseUrl() + "/1.0/infrastructure/venues/list";
    }

    /**
     * The caller appends the venue id, as Venues.handleShow does, for example
     * ".../venues/show/42".
     */
    String getVenueShowUrl() {
        return baseUrl() + "/1.0/infrastructure/venues/show/";
    }

    /**
     * Ends with "?" so that VenueSearchRequest.url can append its filter string directly.
     */
    String getVenueSearchUrl() {
        return baseUrl() + "/1.0/infrastructure/venues/search?";
    }

    String getMobilesListUrl() {
        return baseUrl() + "/1.0/infrastructure/mobiles/list";
    }

    String getMobileShowUrl() {
        return baseUrl() + "/1.0/infrastructure/mobiles/show/";
    }

    String getMobileSearchUrl() {
        // The caller appends the device id as the query value.
        return baseUrl() + "/1.0/infrastructure/mobiles/search?device-id=";
    }

    String getMobileNewUrl() {
        return baseUrl() + "/1.0/infrastructure/mobiles/new";
    }

    String getMobileBaseUrl() {
        return baseUrl() + "/1.0/infrastructure/mobiles/";
    }

    String getBeaconsListUrl() {
        return baseUrl() + "/1.0/infrastructure/beacons/list";
    }

    String getBeaconShowUrl() {
        return baseUrl() + "/1.0/infrastructure/beacons/show/";
    }

    String getBeaconSearchUrl() { return baseUrl() + "/1.0/infrastructure/beacons/search?mac="; }

    String getBeaconNewUrl() {
        return baseUrl() + "/1.0/infrastructure/beacons/new";
    }

    String getBeaconEditUrl() {
        return baseUrl() + "/2.0/infrastructure/beacons/edit/";
    }

    /**
     * Unlike the other builders, this one appends the id itself; for example, 7 gives
     * ".../beacons/claim/7".
     */
    String getBeaconClaimUrl(long id) {
        return baseUrl() + "/1.0/infrastructure/beacons/claim/" + id;
    }

    /* ---------------------------------------------------------------------------- */
    /* Affiliations */
    /* ---------------------------------------------------------------------------- */

    String getAffiliationsUrl() {
        return baseUrl() + "/1.0/affiliations";
    }
    String getSelfAffiliationsUrl() {
        return baseUrl() + "/1.0/affiliations/self";
    }

    /* ---------------------------------------------------------------------------- */
    /* Models */
    /* ---------------------------------------------------------------------------- */



    String getIlocModelsUrl() {
        return baseUrl() + "/2.0/iloc/models/";
    }

    /* ---------------------------------------------------------------------------- */
    /* Utilities */
    /* ---------------------------------------------------------------------------- */

    private String baseUrl() {
        // No separator is added, so a base URL ending in "/" produces "//" before each path.
        return configuration.getApiURL();
    }
}
