package com.mapinfo.midev.geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a geometry in a coordinate system.
 */
public interface IGeometry {
    SpatialInfo getSpatialInfo();
}
