package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.IDirectPositionList;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

/**
 * Stand-in for the geometry SDK, which no registry serves: a list of x, y points.
 */
public class XYDirectPositionArray extends ArrayList<Coordinate> implements IDirectPositionList {
    public XYDirectPositionArray(int capacity) {
        super(capacity);
    }

    /**
     * Holds the first count points of the two coordinate arrays.
     */
    public XYDirectPositionArray(double[] xs, double[] ys, int count) {
        this(count);
        for (int i = 0; i < count; i++) {
            add(xs[i], ys[i]);
        }
    }

    @Override
    public void add(double x, double y) {
        add(new Coordinate(x, y));
    }
}
