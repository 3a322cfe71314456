package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.jts.JTSFeatureGeometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: an axis-aligned rectangle.
 */
public class Rectangle extends JTSFeatureGeometry {
    public Rectangle(SpatialInfo spatialInfo, DirectPosition lowerLeft, DirectPosition upperRight) {
        super(spatialInfo, FACTORY.toGeometry(new com.vividsolutions.jts.geom.Envelope(lowerLeft, upperRight)));
    }
}
