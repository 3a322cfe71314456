package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.jts.JTSFeatureGeometry;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Stand-in for the geometry SDK, which no registry serves: a line through a list of points.
 */
public class LineString extends JTSFeatureGeometry {
    public LineString(SpatialInfo spatialInfo, IDirectPositionList positions) {
        super(spatialInfo, FACTORY.createLineString(positions.toArray(new Coordinate[0])));
    }
}
