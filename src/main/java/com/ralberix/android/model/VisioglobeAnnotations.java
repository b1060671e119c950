/*
 * Map settings on top of MapDefinition. Every zoom getter first fills any unset zoom value with a
 * default, so they never return null, while values already set are left as they are.
 */
package com.ralberix.android.model;

public class VisioglobeAnnotations extends MapDefinition {

    private String mapHash;
    private Boolean enableStatistics;
    private Integer zoomInside;
    private Integer zoomOutside;
    private Integer zoomInsideMax, zoomInsideMin;
    private Integer zoomOutsideMax, zoomOutsideMin;
    private String mapBundlePath;
    private int mapSecret;

    public String getMapHash() { return mapHash; }

    /**
     * An absent flag reads as false.
     */
    public Boolean enableStatistics() { return (enableStatistics == null) ? false : enableStatistics.booleanValue(); }

    public Integer getZoomInside() {
        determineZoomLevels();
        return zoomInside;
    }

    public Integer getZoomOutside() {
        determineZoomLevels();
        return zoomOutside;
    }

    public Integer getZoomInsideMin() {
        determineZoomLevels();
        return zoomInsideMin;
    }

    public Integer getZoomInsideMax() {
        determineZoomLevels();
        return zoomInsideMax;
    }

    public Integer getZoomOutsideMin() {
        determineZoomLevels();
        return zoomOutsideMin;
    }

    public Integer getZoomOutsideMax() {
        determineZoomLevels();
        return zoomOutsideMax;
    }

    /**
     * Writes only null fields. The centres default to 40 inside and 90 outside; each min is the
     * smaller of its default (15 or 40) and the centre, and each max the larger of its default (60
     * or 2000) and the centre. For example, zoomInside 10 gives min 10 and max 60, and zoomOutside
     * 3000 gives min 40 and max 3000.
     */
    private void determineZoomLevels() {
        if (zoomInside == null) {
            zoomInside = 40;
        }
        if (zoomInsideMin == null) {
            zoomInsideMin = 15 < zoomInside ? 15 : zoomInside;
        }
        if (zoomInsideMax == null) {
            zoomInsideMax = 60 > zoomInside ? 60 : zoomInside;
        }
        if (zoomOutside == null) {
            zoomOutside = 90;
        }
        if (zoomOutsideMin == null) {
            zoomOutsideMin = 40 < zoomOutside ? 40 : zoomOutside;
        }
        if (zoomOutsideMax == null) {
            zoomOutsideMax = 2000 > zoomOutside ? 2000 : zoomOutside;
        }
    }

    public void setMapBundlePath(String path) {
        this.mapBundlePath = path;
    }

    public void setMapSecret(int secret) {
        this.mapSecret = secret;
    }

    public String getMapBundlePath() {
        return this.mapBundlePath;
    }

    public int getMapSecret() {
        return this.mapSecret;
    }
}
