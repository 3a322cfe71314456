package com.pb.lisdk.grid;

import com.mapinfo.midev.util.PublicAPI;

/**
 * Logical position of A with respect to B (where A is usually a grid cell, and B is a some geometry) values
 */
@PublicAPI
public enum Position {
    /**
     * A is completely within B
     */
    IN,
    /**
     * A is completely outside B
     */
    OUT,
    /**
     * A covers only part of B
     */
    BOUNDARY,
    /**
     * A should be considered in-envelope B even if it geometrically unrelated
     */
    IN_ENVELOPE
}
