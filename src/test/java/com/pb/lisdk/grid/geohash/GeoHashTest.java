/*
 * Checks GeoHash encoding and decoding by hash and by bits, that the 32 children of a cell tile
 * it, that a box returns every cell it touches whatever the corner order, that the 32 roots span
 * the world, and that invalid input is refused.
 */
package com.pb.lisdk.grid.geohash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mapinfo.midev.geometry.Envelope;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class GeoHashTest {

    private static double area(Envelope e) {
        // Area in square degrees, which is enough to compare cells with one another.
        return (e.getURX() - e.getLLX()) * (e.getURY() - e.getLLY());
    }

    private static boolean within(Envelope inner, Envelope outer) {
        return inner.getLLX() >= outer.getLLX() && inner.getURX() <= outer.getURX()
               && inner.getLLY() >= outer.getLLY() && inner.getURY() <= outer.getURY();
    }

    @Test
    public void pointIsEncodedAndDecodedBack() {
        GeoHash cell = GeoHash.encode(-5.6, 42.6, 5);
        assertEquals("ezs42", cell.getHash());
        assertEquals(cell, GeoHash.decode("ezs42"));
        // 25 bits are five characters of 5 bits each. The bits of the length-7 cell decode to the
        // same cell, so only the leading 25 bits are used.
        assertEquals(cell, GeoHash.decode(cell.getBits(), 25));
        assertEquals(cell, GeoHash.decode(GeoHash.encode(-5.6, 42.6, 7).getBits(), 25));
        Envelope bounds = cell.getBounds();
        assertTrue(bounds.getLLX() <= -5.6 && -5.6 <= bounds.getURX());
        assertTrue(bounds.getLLY() <= 42.6 && 42.6 <= bounds.getURY());
    }

    @Test
    public void childrenTileTheParent() {
        GeoHash parent = GeoHash.decode("ezs4");
        List<GeoHash> children = parent.getChildren();
        double area = 0;
        for (GeoHash child : children) {
            assertEquals(child, GeoHash.decode(child.getHash()));
            assertTrue(within(child.getBounds(), parent.getBounds()));
            area += area(child.getBounds());
        }
        assertEquals(32, new HashSet<>(children).size());
        // The children's areas add up to the parent's within 1e-12, and each child lies inside it,
        // so together they tile it without overlap.
        assertEquals(area(parent.getBounds()), area, 1e-12);
    }

    @Test
    public void boxGivesEveryCellItTouches() {
        Set<GeoHash> expected = new HashSet<>();
        // The box is sampled every 0.01°; rounding in the loop may stop short of the upper corner,
        // so that corner is added on its own.
        for (double x = -5.7; x <= -5.5; x += 0.01) {
            for (double y = 42.5; y <= 42.7; y += 0.01) {
                expected.add(GeoHash.encode(x, y, 4));
            }
        }
        expected.add(GeoHash.encode(-5.5, 42.7, 4));
        assertEquals(expected, new HashSet<>(GeoHash.encode(-5.7, 42.5, -5.5, 42.7, 4)));
        // Swapped corners must give the same set, so the order of the corners does not matter.
        assertEquals(expected, new HashSet<>(GeoHash.encode(-5.5, 42.7, -5.7, 42.5, 4)));
    }

    @Test
    public void providerRootsSpanTheWorld() {
        GeoHashProvider provider = new GeoHashProvider();
        double area = 0;
        for (GeoHash root : provider.getRootCells()) {
            assertEquals(1, root.getHash().length());
            assertTrue(within(root.getBounds(), new Envelope(-180, -90, 180, 90, provider.getSpatialInfo())));
            area += area(root.getBounds());
        }
        assertEquals(32, new HashSet<>(provider.getRootCells()).size());
        // 360 × 180 square degrees is the whole world, so the roots leave no gap.
        assertEquals(360 * 180, area, 1e-9);
    }

    @Test
    public void cellDiffersFromItsCornerChild() {
        // The two share a lower-left corner, yet differ in hash and size, so they must not be
        // equal.
        assertNotEquals(GeoHash.decode("u"), GeoHash.decode("u0"));
    }

    @Test
    public void invalidArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> GeoHash.encode(180.5, 0, 5));
        assertThrows(IllegalArgumentException.class, () -> GeoHash.encode(0, -90.5, 5));
        assertThrows(IllegalArgumentException.class, () -> GeoHash.encode(0, 0, 13));
        // 'a' is not in the GeoHash alphabet.
        assertThrows(IllegalArgumentException.class, () -> GeoHash.decode("ezs4a"));
        assertThrows(IllegalArgumentException.class, () -> GeoHash.encode(0, 0, 1, 1, 0));
        // A 12-character cell is at the deepest level, so asking for its children is a state
        // error, not an argument error.
        assertThrows(IllegalStateException.class, () -> GeoHash.decode("ezs42ezs42ez").getChildren());
    }
}
