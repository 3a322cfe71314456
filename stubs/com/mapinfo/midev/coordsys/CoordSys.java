package com.mapinfo.midev.coordsys;

import java.io.Serializable;

/**
 * Stand-in for the geometry SDK, which no registry serves: a coordinate system. The only one it
 * has is CoordSysConstants.longLatWGS84.
 */
public final class CoordSys implements Serializable {
    CoordSys() {
    }
}
