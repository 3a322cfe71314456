package com.mapinfo.midev.util;

import java.io.Serializable;

/**
 * Stand-in for the geometry SDK, which no registry serves: a rectangle given by its minimum and
 * maximum x and y.
 */
public class DoubleRect implements Serializable {
    private double m_minX;
    private double m_minY;
    private double m_maxX;
    private double m_maxY;

    public double getMinX() {
        return m_minX;
    }

    public void setMinX(double minX) {
        m_minX = minX;
    }

    public double getMinY() {
        return m_minY;
    }

    public void setMinY(double minY) {
        m_minY = minY;
    }

    public double getMaxX() {
        return m_maxX;
    }

    public void setMaxX(double maxX) {
        m_maxX = maxX;
    }

    public double getMaxY() {
        return m_maxY;
    }

    public void setMaxY(double maxY) {
        m_maxY = maxY;
    }
}
