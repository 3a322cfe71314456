package com.pb.lisdk.grid;

import com.mapinfo.midev.util.PublicAPI;

import java.util.List;

/**
 * Interface for grid cell that consists of sub cells.
 *
 */
@PublicAPI
public interface IHierarchicalGridCell extends IGridCell {
    /**
     * @return collection of child cells
     */
    List<? extends IHierarchicalGridCell> getChildren();
}
