package com.ralberix.android.model;

/**
 * Represents a Definition of an abstract map-based location.
 */

public abstract class MapDefinition {

    private String mapImplClass;
    private String thisClass;

    /**
     * Returns the stored class name string as given; nothing here resolves it.
     */
    public String getMapImplClass() {
        return mapImplClass;
    }
}
