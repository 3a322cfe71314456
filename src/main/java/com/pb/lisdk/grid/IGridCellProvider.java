package com.pb.lisdk.grid;

import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.util.PublicAPI;

import java.util.List;

/**
 * Interface for IGridCell objects providers.
 *
 */
@PublicAPI
public interface IGridCellProvider {
    /**
     * @return collection of the top-level cells provided by this object
     */
    List<? extends IHierarchicalGridCell> getRootCells();

    /**
     * @return the SpatialInfo used by all cells produced by this provider
     */
    SpatialInfo getSpatialInfo();
}
