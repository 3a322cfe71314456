/*
 * Checks that an H3 cell survives a round trip through its hash and its bits, walks to a parent
 * and back to children, and has an outline holding the encoded point. Invalid hashes, parent
 * resolutions and encode resolutions must be refused.
 */
package com.pb.lisdk.grid.h3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mapinfo.midev.geometry.jts.JTSGeometryConvertor;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.junit.Test;

public class H3Test {

    @Test
    public void cellIsEncodedDecodedAndWalked() {
        H3 cell = H3.encode(-73.9857, 40.7484, 9);
        assertEquals(9, cell.getResolution());
        assertEquals(cell, H3.decode(cell.getHash()));
        assertEquals(cell, H3.decode(cell.getBits()));

        H3 parent = cell.getParent(5);
        assertEquals(5, parent.getResolution());
        // The parent at resolution 5 must be the same cell as encoding the point straight at 5.
        assertEquals(parent, H3.encode(-73.9857, 40.7484, 5));
        assertTrue(parent.getChildren(9).contains(cell));
        // One level down, the cell has 7 children.
        assertEquals(7, cell.getChildren(10).size());

        Geometry outline = JTSGeometryConvertor.convert(cell.asFeatureGeometry());
        // Six corners plus the repeated first corner that closes the ring.
        assertEquals(7, outline.getCoordinates().length);
        assertTrue(outline.contains(new GeometryFactory().createPoint(new Coordinate(-73.9857, 40.7484))));
    }

    @Test
    public void invalidArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> H3.decode("not-a-cell"));
        // A parent must be at a coarser resolution, so asking for the cell's own resolution is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> H3.encode(0, 0, 9).getParent(9));
        // Encoding at resolution 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> H3.encode(0, 0, 0));
    }
}
