package com.mapinfo.midev.geometry.jts;

import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.Serializable;

/**
 * Stand-in for the geometry SDK, which no registry serves: the common part of its geometries,
 * each of which holds a JTS geometry that does the geometric work.
 */
public abstract class JTSFeatureGeometry implements IFeatureGeometry, Serializable {
    protected static final GeometryFactory FACTORY = new GeometryFactory();

    private final SpatialInfo m_spatialInfo;
    final Geometry m_geometry;

    protected JTSFeatureGeometry(SpatialInfo spatialInfo, Geometry geometry) {
        m_spatialInfo = spatialInfo;
        m_geometry = geometry;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public Envelope getEnvelope() {
        com.vividsolutions.jts.geom.Envelope box = m_geometry.getEnvelopeInternal();
        return new Envelope(box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY(), m_spatialInfo);
    }
}
