package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.jts.JTSFeatureGeometry;
import com.mapinfo.midev.geometry.jts.JTSGeometryConvertor;
import com.vividsolutions.jts.geom.Geometry;

/**
 * Stand-in for the geometry SDK, which no registry serves: a set of polygons.
 */
public class MultiPolygon extends JTSFeatureGeometry implements IMultiPolygon {
    /**
     * @param ring closed line string that outlines the one polygon of this set
     */
    public MultiPolygon(SpatialInfo spatialInfo, LineString ring) {
        this(spatialInfo, FACTORY.createMultiPolygon(new com.vividsolutions.jts.geom.Polygon[]{
                (com.vividsolutions.jts.geom.Polygon) JTSGeometryConvertor.convert(new Polygon(spatialInfo, ring))}));
    }

    public MultiPolygon(SpatialInfo spatialInfo, Geometry multiPolygon) {
        super(spatialInfo, multiPolygon);
    }
}
