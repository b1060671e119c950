/*
 * Venue annotations as bound from JSON. Getters substitute defaults for absent values: false for
 * people finding, Deployed for deployment state, and an empty list for booth categories.
 */
package com.ralberix.android.model;

import java.util.ArrayList;
import java.util.List;

public class VenueAnnotations {

    public enum DeploymentState {
        Undeployed,
        Deployed
    }

    private MapDefinition mapDefinition;
    private Boolean peopleFindingEnabled;
    private String venueNavigationCoordinates;
    private DeploymentState deploymentState;
    private List<String> boothCategoryIds;

    public MapDefinition getMapDefinition() {
        return mapDefinition;
    }

    public boolean isPeopleFindingEnabled() {
        return peopleFindingEnabled != null ? peopleFindingEnabled.booleanValue() : false;
    }

    public String getVenueNavCoordinates() {
        return venueNavigationCoordinates;
    }

    public DeploymentState getDeploymentState() {
        // An absent state is reported as Deployed, not Undeployed.
        return (deploymentState == null) ? DeploymentState.Deployed : deploymentState;
    }

    public List<String> getBoothCategoryIds() {
        // The default list is new on each call, so adding to it does not change these annotations.
        return boothCategoryIds == null ? new ArrayList<>() : boothCategoryIds;
    }
}
