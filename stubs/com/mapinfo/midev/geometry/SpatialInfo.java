package com.mapinfo.midev.geometry;

import com.mapinfo.midev.coordsys.CoordSys;

import java.io.Serializable;

/**
 * Stand-in for the geometry SDK, which no registry serves: the coordinate system a geometry is in.
 */
public final class SpatialInfo implements Serializable {
    private final CoordSys m_coordSys;

    private SpatialInfo(CoordSys coordSys) {
        m_coordSys = coordSys;
    }

    public static SpatialInfo create(CoordSys coordSys) {
        return new SpatialInfo(coordSys);
    }

    public CoordSys getCoordSys() {
        return m_coordSys;
    }
}
