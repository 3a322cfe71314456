package com.pb.lisdk.grid.geohash;

import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.util.PublicAPI;
import com.pb.lisdk.grid.IGridCellProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides SpatialInfo and root hierarchy cells for GeoHash cell hierarchies.
 */
@PublicAPI
public class GeoHashProvider implements IGridCellProvider {

    /**
     * @return GeoHash SpatialInfo
     */
    @Override
    public SpatialInfo getSpatialInfo() {
        return GeoHash.SPATIAL_INFO;
    }

    /**
     * @return top level hierarchy elements for geo hash grid hierarchies
     */
    @Override
    public List<GeoHash> getRootCells() {
        List<GeoHash> result = new ArrayList<GeoHash>(32);
        // The roots are the 32 one-character cells, which together tile the whole
        // longitude-latitude range.
        for (char c : GeoHash.ENCODING_MAP) {
            result.add(GeoHash.decode(String.valueOf(c)));
        }

        return result;
    }
}
