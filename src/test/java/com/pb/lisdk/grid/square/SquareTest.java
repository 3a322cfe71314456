/*
 * Checks that a Square cell of length 16 holds its point and rebuilds exactly from its hash, and
 * that the quadrant "3" spans the lower-right quarter of the Web Mercator square. Invalid digits
 * and levels must be refused.
 */
package com.pb.lisdk.grid.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mapinfo.midev.geometry.Envelope;

import org.junit.Test;

public class SquareTest {

    @Test
    public void pointIsEncodedAndDecodedBack() {
        Square cell = Square.encode(-73.9857, 40.7484, 16);
        // The hash has one digit per level.
        assertEquals(16, cell.getHash().length());
        assertTrue(cell.getHash().startsWith("0320"));
        Envelope bounds = cell.getBounds();
        assertTrue(bounds.getLLX() <= -73.9857 && -73.9857 <= bounds.getURX());
        assertTrue(bounds.getLLY() <= 40.7484 && 40.7484 <= bounds.getURY());
        Envelope decoded = Square.decode(cell.getHash()).getBounds();
        // Bounds rebuilt from the hash must match the encoded cell's bounds exactly.
        assertEquals(bounds.getLLX(), decoded.getLLX(), 0);
        assertEquals(bounds.getURY(), decoded.getURY(), 0);
        assertEquals(cell, Square.decode(cell.getHash()));

        Envelope lowerRight = Square.decode("3").getBounds();
        assertEquals(0, lowerRight.getLLX(), 0);
        assertEquals(180, lowerRight.getURX(), 1e-9);
        // The lower edge sits at the Web Mercator latitude limit, not at -90.
        assertEquals(-85.0511, lowerRight.getLLY(), 1e-4);
        assertEquals(0, lowerRight.getURY(), 1e-9);
    }

    @Test
    public void invalidArgumentsAreRefused() {
        // Only the digits 0 to 3 are valid, so the 4 is refused.
        assertThrows(IllegalArgumentException.class, () -> Square.decode("0124"));
        // Level 24 is out of range.
        assertThrows(IllegalArgumentException.class, () -> Square.encode(0, 0, 24));
    }
}
