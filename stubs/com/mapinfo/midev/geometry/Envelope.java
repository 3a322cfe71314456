package com.mapinfo.midev.geometry;

import com.mapinfo.midev.util.DoubleRect;

import java.io.Serializable;

/**
 * Stand-in for the geometry SDK, which no registry serves: an axis-aligned box from its lower-left
 * to its upper-right corner. A box whose minimum exceeds its maximum is empty.
 */
public class Envelope implements Serializable {
    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;

    public Envelope(double minX, double minY, double maxX, double maxY, SpatialInfo spatialInfo) {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public Envelope(DoubleRect rect, SpatialInfo spatialInfo) {
        this(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY(), spatialInfo);
    }

    public double getLLX() {
        return m_minX;
    }

    public double getLLY() {
        return m_minY;
    }

    public double getURX() {
        return m_maxX;
    }

    public double getURY() {
        return m_maxY;
    }

    public boolean isEmpty() {
        return m_minX > m_maxX || m_minY > m_maxY;
    }
}
