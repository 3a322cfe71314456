package com.mapinfo.midev.geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a geometry with a bounding box.
 */
public interface IFeatureGeometry extends IGeometry {
    Envelope getEnvelope();
}
