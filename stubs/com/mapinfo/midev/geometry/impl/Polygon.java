package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.IPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.jts.JTSFeatureGeometry;
import com.mapinfo.midev.geometry.jts.JTSGeometryConvertor;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a polygon without holes.
 */
public class Polygon extends JTSFeatureGeometry implements IPolygon {
    /**
     * @param ring closed line string: its last point repeats its first
     */
    public Polygon(SpatialInfo spatialInfo, LineString ring) {
        this(spatialInfo, FACTORY.createPolygon(
                FACTORY.createLinearRing(JTSGeometryConvertor.convert(ring).getCoordinates()), null));
    }

    public Polygon(SpatialInfo spatialInfo, Geometry polygon) {
        super(spatialInfo, polygon);
    }
}
