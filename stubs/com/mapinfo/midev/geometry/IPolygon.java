package com.mapinfo.midev.geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a polygon.
 */
public interface IPolygon extends IFeatureGeometry {
}
