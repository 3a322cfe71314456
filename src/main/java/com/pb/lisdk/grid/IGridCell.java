package com.pb.lisdk.grid;

import com.mapinfo.midev.geometry.Envelope;
import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.util.PublicAPI;

/**
 * Interface for a grid cell.
 *
 */
@PublicAPI
public interface IGridCell {
    /**
     * @return string representation of this grid cell
     */
    String getHash();

    /**
     * @return cell's bounding box
     */
    Envelope getBounds();

    /**
     * @return IFeatureGeometry representation of the cell's bounding box (in the provider's spatial info)
     */
    IFeatureGeometry asFeatureGeometry();
}
