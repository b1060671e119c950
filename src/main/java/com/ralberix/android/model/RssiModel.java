/*
 * Holds one RSSI model taken from the archive: its full JSON text and the two cell ids that Model
 * reads from its zones-cell-id and beacons-cell-id keys.
 */
package com.ralberix.android.model;

public class RssiModel {


    private long zonesCell;
    private long anchorsCell;
    private String model;

    public RssiModel(long zonesCell, long anchorsCell, String model) {
        this.zonesCell = zonesCell;
        this.anchorsCell = anchorsCell;
        this.model = model;
    }

    public long getZonesCell() {
        return zonesCell;
    }

    public long getAnchorsCell() {
        return anchorsCell;
    }

    public String getModel() {
        return model;
    }


}
