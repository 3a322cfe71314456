package com.mapinfo.midev.coordsys;

/**
 * Stand-in for the geometry SDK, which no registry serves: the coordinate systems the code names.
 */
public final class CoordSysConstants {
    /**
     * Longitude and latitude in degrees on WGS84.
     */
    public static final CoordSys longLatWGS84 = new CoordSys();

    private CoordSysConstants() {
    }
}
