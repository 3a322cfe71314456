package com.mapinfo.midev.geometry.jts;

import com.mapinfo.midev.geometry.IGeometry;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.util.PolygonExtracter;

import java.util.List;

/**
 * Stand-in for the geometry SDK, which no registry serves: conversion between its geometries and
 * JTS geometries.
 */
public final class JTSGeometryConvertor {
    private JTSGeometryConvertor() {
    }

    /**
     * @return the JTS geometry of a polygon, multipolygon, rectangle or line string
     */
    public static Geometry convert(IGeometry geometry) {
        return ((JTSFeatureGeometry) geometry).m_geometry;
    }

    /**
     * @return a Polygon for a JTS polygon, else a MultiPolygon
     */
    public static IGeometry convert(Geometry geometry, SpatialInfo spatialInfo) {
        if (geometry instanceof com.vividsolutions.jts.geom.Polygon) {
            return new Polygon(spatialInfo, geometry);
        }
        return new MultiPolygon(spatialInfo, geometry);
    }

    /**
     * Keeps the polygonal part of a geometry, such as an intersection that also holds points or
     * lines, as one polygon or a multipolygon, so that relate and intersection accept it.
     */
    public static Geometry prepareGeometryForOperations(Geometry geometry) {
        @SuppressWarnings("unchecked")
        List<com.vividsolutions.jts.geom.Polygon> polygons = PolygonExtracter.getPolygons(geometry);
        if (polygons.size() == 1) {
            return polygons.get(0);
        }
        return geometry.getFactory().createMultiPolygon(GeometryFactory.toPolygonArray(polygons));
    }
}
