package com.mapinfo.midev.geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a set of polygons.
 */
public interface IMultiPolygon extends IFeatureGeometry {
}
