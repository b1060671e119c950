package com.ralberix.android.model;

/**
 * Stands in for a map definition that could not be read; the message tells why.
 */
public class InvalidMapDefinition extends MapDefinition {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
