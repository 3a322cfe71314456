/*
 * Serializes a Square, a GeoHash and an H3 cell with Java object streams and reads each one back.
 * The copy must equal the original and report exactly the same bounds.
 */
package com.pb.lisdk.grid;

import static org.junit.Assert.assertEquals;

import com.mapinfo.midev.geometry.Envelope;
import com.pb.lisdk.grid.geohash.GeoHash;
import com.pb.lisdk.grid.h3.H3;
import com.pb.lisdk.grid.square.Square;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class GridCellSerializationTest {

    @Test
    public void cellsRoundTripWithTheirBounds() throws Exception {
        GeoHash geoHash = GeoHash.encode(1, 2, 6);
        // The GeoHash and H3 cells are written after their bounds were asked for, while the Square
        // is written without that. Either way the copy must report the same bounds.
        geoHash.getBounds();
        H3 h3 = H3.encode(3, 4, 7);
        h3.getBounds();
        for (IGridCell cell : new IGridCell[]{Square.encode(1, 2, 10), geoHash, h3}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(cell);
            }
            // The object stream is not closed; it reads only from an in-memory byte array.
            IGridCell copy = (IGridCell) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertEquals(cell, copy);
            Envelope bounds = cell.getBounds();
            Envelope copyBounds = copy.getBounds();
            // A delta of 0 demands bit-identical corners, not merely close ones.
            assertEquals(bounds.getLLX(), copyBounds.getLLX(), 0);
            assertEquals(bounds.getLLY(), copyBounds.getLLY(), 0);
            assertEquals(bounds.getURX(), copyBounds.getURX(), 0);
            assertEquals(bounds.getURY(), copyBounds.getURY(), 0);
        }
    }
}
