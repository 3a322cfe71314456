package com.mapinfo.midev.geometry;

import com.mapinfo.midev.coordsys.CoordSys;

/**
 * Stand-in for the geometry SDK, which no registry serves: coordinate system conversion.
 */
public final class GeometryUtilities {
    private GeometryUtilities() {
    }

    /**
     * WGS84 longitude/latitude is the only coordinate system of this stand-in, so every geometry
     * is already in the one asked for and is returned as it is.
     */
    public static IGeometry convertIfNecessary(IGeometry geometry, CoordSys coordSys) {
        return geometry;
    }
}
