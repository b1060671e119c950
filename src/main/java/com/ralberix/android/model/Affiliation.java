/*
 * Holds an affiliation record read from JSON: a name, a customer id taken from the hyphenated key
 * customer-id, a token and a list of UUID strings, all readable through getters only.
 */
package com.ralberix.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Affiliation {

    private String name;
    @SerializedName("customer-id")
    private String customerId;
    private String token;
    private List<String> uuids;

    public String getName() {
        return name;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getToken() {
        return token;
    }

    public List<String> getUuids() {
        return uuids;
    }

}
