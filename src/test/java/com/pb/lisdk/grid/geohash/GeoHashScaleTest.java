/*
 * Checks how resolution in meters maps to a GeoHash length, the resolution formula itself, and the
 * longest hash that covers a bounding box, including point, null and inverted boxes.
 */
package com.pb.lisdk.grid.geohash;

import static org.junit.Assert.assertEquals;

import com.mapinfo.midev.geometry.Envelope;

import org.junit.Test;

public class GeoHashScaleTest {

    @Test
    public void hashLengthFollowsResolution() {
        // Finer resolution asks for a longer hash: 80 m gives 5, 50 m gives 6 and 1 mm gives 10.
        assertEquals(6, GeoHashScale.getHashLength(50));
        assertEquals(5, GeoHashScale.getHashLength(80));
        assertEquals(10, GeoHashScale.getHashLength(0.001));
    }

    @Test
    public void resolutionIsCellWidthOver256Pixels() {
        // Meters per degree at the equator. A length-1 cell is 45° wide and is spread over 256
        // pixels. At latitude 60, where cos 60° = 1/2, the length-2 cell's 11.25° is halved.
        double metersPerDegree = 40075016.7 / 360;
        assertEquals(metersPerDegree * 45 / 256, GeoHashScaleOperations.getResolution(1, 0), 1e-6);
        assertEquals(metersPerDegree * 11.25 / 2 / 256, GeoHashScaleOperations.getResolution(2, 60), 1e-6);
    }

    @Test
    public void hashLengthToCoverBoundingBox() {
        Envelope cell = GeoHash.decode("ezs42").getBounds();
        // The box is shrunk by 1e-6 inside the cell "ezs42", so length 5 is the longest hash that
        // still holds all of it.
        Envelope inside = new Envelope(cell.getLLX() + 1e-6, cell.getLLY() + 1e-6, cell.getURX() - 1e-6,
                                       cell.getURY() - 1e-6, GeoHash.SPATIAL_INFO);
        assertEquals(5, GeoHashScaleOperations.hashLengthToCoverBoundingBox(inside));
        // A flat box across longitude 0 has no common cell at any length, so the result is 0.
        assertEquals(0, GeoHashScaleOperations.hashLengthToCoverBoundingBox(-1, 0, 1, 0));
        // A box of zero size is a point and gets the longest hash, 12.
        assertEquals(12, GeoHashScaleOperations.hashLengthToCoverBoundingBox(-5.6, 42.6, -5.6, 42.6));
        // Both a null envelope and one with min greater than max give 0.
        assertEquals(0, GeoHashScaleOperations.hashLengthToCoverBoundingBox(null));
        assertEquals(0, GeoHashScaleOperations.hashLengthToCoverBoundingBox(
                new Envelope(1, 1, 0, 0, GeoHash.SPATIAL_INFO)));
    }
}
