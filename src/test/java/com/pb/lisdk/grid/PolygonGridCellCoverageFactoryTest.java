/*
 * Covers polygons with GeoHash cells through PolygonGridCellCoverageFactory and checks the result
 * in JTS. IN cells must lie inside the polygon and carry no intersection. BOUNDARY cells must
 * carry a non-empty piece that lies in both the cell and the polygon, and the areas together must
 * add up to the polygon's area. Further cases check the limits on hash length and cell count, a
 * polygon in two distant parts, and a self-crossing ring, which falls back to envelope cells.
 */
package com.pb.lisdk.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.IPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.LineString;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.Polygon;
import com.mapinfo.midev.geometry.impl.XYDirectPositionArray;
import com.mapinfo.midev.geometry.jts.JTSGeometryConvertor;
import com.pb.lisdk.grid.PolygonGridCellCoverageFactory.ClassifiedCell;
import com.pb.lisdk.grid.PolygonGridCellCoverageFactory.CoverageResult;
import com.pb.lisdk.grid.geohash.GeoHashProvider;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.Test;

public class PolygonGridCellCoverageFactoryTest {
    private static final SpatialInfo WGS84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);

    /**
     * Takes flat x, y pairs; the caller repeats the first point at the end to close the ring.
     */
    private static IPolygon polygon(double... xys) {
        IDirectPositionList ring = new XYDirectPositionArray(xys.length / 2);
        for (int i = 0; i < xys.length; i += 2) {
            ring.add(xys[i], xys[i + 1]);
        }
        return new Polygon(WGS84, new LineString(WGS84, ring));
    }

    /**
     * maxHashLength caps the hash length, and maxHashCount is the cell count at which refinement
     * stops.
     */
    private static CoverageResult cover(int maxHashLength, int maxHashCount, IPolygon polygon) {
        return new PolygonGridCellCoverageFactory(new GeoHashProvider(), maxHashLength, maxHashCount).cover(polygon);
    }

    /**
     * Checks that IN cells lie inside the geometry, that BOUNDARY cells carry their part of it, that
     * together they make up the whole geometry, and that the counts and hash lengths agree with the cells.
     */
    private static void assertCovers(Geometry geometry, CoverageResult result) {
        double area = 0;
        int in = 0;
        // min starts at the largest int so the first cell sets it; with no cells it would stay
        // there and fail against the result.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (ClassifiedCell cell : result.getCells()) {
            Geometry box = JTSGeometryConvertor.convert(cell.getGridCell().asFeatureGeometry());
            if (cell.getPosition() == Position.IN) {
                // covers rather than contains, so a cell whose edge lies on the polygon's edge
                // still counts as inside.
                assertTrue(geometry.covers(box));
                assertNull(cell.getIntersection());
                // IN cells add their full area and BOUNDARY cells only their clipped piece. A
                // missing or doubled piece therefore shows up as a mismatch against the polygon's
                // area.
                area += box.getArea();
                in++;
            } else {
                assertEquals(Position.BOUNDARY, cell.getPosition());
                Geometry part = JTSGeometryConvertor.convert(cell.getIntersection());
                assertTrue(part.getArea() > 0);
                // The 1e-9 buffer absorbs rounding in the clipped coordinates, which may stray
                // just outside the cell or the polygon.
                assertTrue(box.buffer(1e-9).covers(part) && geometry.buffer(1e-9).covers(part));
                area += part.getArea();
            }
            min = Math.min(min, cell.getGridCell().getHash().length());
            max = Math.max(max, cell.getGridCell().getHash().length());
        }
        // A valid polygon must be covered cell by cell, not by the envelope fallback.
        assertFalse(result.coversEnvelope());
        assertEquals(geometry.getArea(), area, 1e-9);
        assertEquals(in, result.containedCellsCount());
        assertEquals(result.getCells().size() - in, result.borderCellsCount());
        assertEquals(min, result.getMinHashLength());
        assertEquals(max, result.getMaxHashLength());
    }

    @Test
    public void coversPolygon() {
        IPolygon triangle = polygon(-74.0, 40.7, -73.95, 40.72, -73.97, 40.76, -74.0, 40.7);
        CoverageResult result = cover(6, 100, triangle);
        assertTrue(result.containedCellsCount() > 0);
        // The longest hash reaches the cap of 6, so refinement ran to full depth within 100 cells.
        assertEquals(6, result.getMaxHashLength());
        assertCovers(JTSGeometryConvertor.convert(triangle), result);
    }

    @Test
    public void coversMultiPolygonOfTwoParts() throws Exception {
        Geometry parts = new WKTReader().read(
                "MULTIPOLYGON(((10 10, 11 10, 11 11, 10 10)), ((-20 -30, -19 -30, -19 -29, -20 -30)))");
        CoverageResult result = new PolygonGridCellCoverageFactory(new GeoHashProvider(), 4, 200)
                .cover(new MultiPolygon(WGS84, parts));
        assertCovers(parts, result);
        // The two triangles are far apart, so cells under two different first characters show that
        // each part was covered.
        assertTrue(result.getCells().stream().anyMatch(c -> c.getGridCell().getHash().startsWith("s")));
        assertTrue(result.getCells().stream().anyMatch(c -> c.getGridCell().getHash().startsWith("7")));
    }

    @Test
    public void stopsAtMaxHashCountWithBoundaryCellsAsTheyAre() {
        IPolygon triangle = polygon(-74.0, 40.7, -73.95, 40.72, -73.97, 40.76, -74.0, 40.7);
        // A cap of 40 cells stops refinement before length 12. The count may pass 40, but by less
        // than 32, the number of children one GeoHash cell splits into.
        CoverageResult result = cover(12, 40, triangle);
        assertTrue(result.getMaxHashLength() < 12);
        assertTrue(result.getCells().size() < 40 + 32);
        assertCovers(JTSGeometryConvertor.convert(triangle), result);
    }

    @Test
    public void stopsAtMaxHashLength() {
        // With length capped at 2, every boundary cell must have reached length 2; IN cells may
        // stay shorter.
        CoverageResult result = cover(2, 1000, polygon(0, 0, 20, 0, 20, 20, 0, 0));
        assertEquals(2, result.getMaxHashLength());
        for (ClassifiedCell cell : result.getCells()) {
            assertTrue(cell.getPosition() == Position.IN || cell.getGridCell().getHash().length() == 2);
        }
    }

    @Test
    public void selfIntersectingPolygonFallsBackToEnvelope() {
        // The edges from (0,0) to (10,10) and from (10,0) to (0,10) cross at (5,5), so the ring is
        // not simple.
        CoverageResult result = cover(4, 1000, polygon(0, 0, 10, 10, 10, 0, 0, 10, 0, 0));
        assertTrue(result.coversEnvelope());
        assertFalse(result.getCells().isEmpty());
        for (ClassifiedCell cell : result.getCells()) {
            assertEquals(Position.IN_ENVELOPE, cell.getPosition());
            assertNull(cell.getIntersection());
        }
    }
}
