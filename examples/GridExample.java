/*
 * Prints one point as a cell of each of four grid kinds, with each cell's hash and bounds. It then
 * lists the GeoHash and hexagon cells that cover a box, and covers a triangle with GeoHash cells
 * through PolygonGridCellCoverageFactory, printing each cell's position and the totals. Last, it
 * asks the GeoHash scale helpers for hash lengths. The print helper uses only the IGridCell
 * interface, so it takes any of the cell kinds.
 */
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.LineString;
import com.mapinfo.midev.geometry.impl.Polygon;
import com.mapinfo.midev.geometry.impl.XYDirectPositionArray;
import com.pb.lisdk.grid.IGridCell;
import com.pb.lisdk.grid.PolygonGridCellCoverageFactory;
import com.pb.lisdk.grid.geohash.GeoHash;
import com.pb.lisdk.grid.geohash.GeoHashProvider;
import com.pb.lisdk.grid.geohash.GeoHashScale;
import com.pb.lisdk.grid.geohash.GeoHashScaleOperations;
import com.pb.lisdk.grid.h3.H3;
import com.pb.lisdk.grid.hexagon.Hexagon;
import com.pb.lisdk.grid.square.Square;

/**
 * Shows the grid library as a caller uses it: run with "mvn -q compile exec:exec".
 */
public class GridExample {
    public static void main(String[] args) {
        double lon = -73.9857;
        double lat = 40.7484;

        System.out.println("Cells of the point (" + lon + ", " + lat + "):");
        // The cell is encoded and then rebuilt from its hash alone, so the printed bounds are the
        // ones a stored hash gives back. The same round trip is used for H3 and Square.
        print("GeoHash", GeoHash.decode(GeoHash.encode(lon, lat, 7).getHash()));
        print("H3", H3.decode(H3.encode(lon, lat, 9).getHash()));
        print("Square", Square.decode(Square.encode(lon, lat, 16).getHash()));
        // Hexagon has no decode from a hash here, so the encoded cell is printed as it is.
        print("Hexagon", Hexagon.encode(lon, lat, 7));

        System.out.println("Cells of the box (-74.0, 40.7, -73.95, 40.75):");
        for (GeoHash cell : GeoHash.encode(-74.0, 40.7, -73.95, 40.75, 5)) {
            print("GeoHash", cell);
        }
        // The false turns off the buffer; true would first grow the box by half its width and
        // height on each side.
        for (Hexagon cell : Hexagon.encode(-74.0, 40.7, -73.95, 40.75, 4, false)) {
            print("Hexagon", cell);
        }

        SpatialInfo wgs84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);
        // The four positions repeat the first point last, which closes the triangle; the 4 is the
        // number of positions in the arrays.
        IDirectPositionList ring = new XYDirectPositionArray(new double[]{-74.0, -73.95, -73.97, -74.0},
                                                             new double[]{40.7, 40.72, 40.76, 40.7}, 4);
        // 6 is the longest hash the coverage may use and 100 the cell count at which refinement
        // stops, as the factory test's cover helper names them.
        PolygonGridCellCoverageFactory factory = new PolygonGridCellCoverageFactory(new GeoHashProvider(), 6, 100);
        PolygonGridCellCoverageFactory.CoverageResult coverage = factory.cover(new Polygon(wgs84, new LineString(wgs84, ring)));
        System.out.println("Coverage of a triangle:");
        for (PolygonGridCellCoverageFactory.ClassifiedCell cell : coverage.getCells()) {
            // The position is IN for cells wholly inside the triangle and BOUNDARY for cells that
            // cross its edge.
            System.out.println("  " + cell.getGridCell().getHash() + " " + cell.getPosition());
        }
        System.out.println("  " + coverage.containedCellsCount() + " inside, " + coverage.borderCellsCount()
                           + " on the boundary, hash lengths " + coverage.getMinHashLength() + " to "
                           + coverage.getMaxHashLength());

        Envelope box = new Envelope(-74.0, 40.7, -73.95, 40.75, wgs84);
        // Finer resolutions in meters give longer hashes; the scale test expects length 6 for 50
        // m.
        System.out.println("GeoHash length for 50 m resolution: " + GeoHashScale.getHashLength(50));
        System.out.println("GeoHash length to cover the box: " + GeoHashScaleOperations.hashLengthToCoverBoundingBox(box));
    }

    private static void print(String kind, IGridCell cell) {
        Envelope bounds = cell.getBounds();
        // The kind is padded to 8 characters and the hash to 16, so the bounds line up in columns;
        // corners are shown to five decimals.
        System.out.printf("  %-8s %-16s [%.5f, %.5f, %.5f, %.5f]%n", kind, cell.getHash(), bounds.getLLX(),
                          bounds.getLLY(), bounds.getURX(), bounds.getURY());
    }
}
