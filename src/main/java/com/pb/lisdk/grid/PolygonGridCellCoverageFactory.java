package com.pb.lisdk.grid;

import com.mapinfo.midev.geometry.GeometryUtilities;
import com.mapinfo.midev.geometry.IGeometry;
import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.IPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.jts.JTSGeometryConvertor;
import com.mapinfo.midev.util.PublicAPI;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.IntersectionMatrix;
import com.vividsolutions.jts.geom.TopologyException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates optimal (with respect to given criteria) grid cells coverage of IPolygon objects. User can configure
 * the factory by specifying grid cells provider, maximum coverage size (as the max number of cells in coverage) and
 * the grid hierarchy level to which grid cells should be divided.
 *
 */
@PublicAPI
public class PolygonGridCellCoverageFactory {
    private static final Logger LOG = LoggerFactory.getLogger(PolygonGridCellCoverageFactory.class);

    /**
     * Root cells are read once at construction; every cover call seeds its queue from this same
     * list.
     */
    private final List<? extends IHierarchicalGridCell> m_gridRootCells;
    private final SpatialInfo m_gridSpatialInfo;
    private final int m_maxHashLength;
    private final int m_maxHashCount;

    /**
     * @param gridCellProvider used by this factory to obtain cells covering polygons
     * @param maxHashLength controls how fine grid should be used to divide the working polygon into cells
     * @param maxHashCount controls how large resulting coverage can be
     */
    public PolygonGridCellCoverageFactory(IGridCellProvider gridCellProvider,
                                          int maxHashLength,
                                          int maxHashCount) {
        m_gridRootCells = gridCellProvider.getRootCells();
        m_gridSpatialInfo = gridCellProvider.getSpatialInfo();
        m_maxHashLength = maxHashLength;
        m_maxHashCount = maxHashCount;
    }

    /**
     * @param polygon for which grid cells coverage should be produced
     * @return result of grid hash coverage
     */
    public CoverageResult cover(IPolygon polygon) {
        SpatialInfo inputSI = polygon.getSpatialInfo();
        polygon = (IPolygon) GeometryUtilities.convertIfNecessary(polygon, m_gridSpatialInfo.getCoordSys());

        return safe_cover(JTSGeometryConvertor.convert(polygon), inputSI);
    }

    /**
     * @param polygon for which grid cells coverage should be produced
     * @return result of grid hash coverage
     */
    public CoverageResult cover(IMultiPolygon polygon) {
        SpatialInfo inputSI = polygon.getSpatialInfo();
        polygon = (IMultiPolygon) GeometryUtilities.convertIfNecessary(polygon, m_gridSpatialInfo.getCoordSys());

        return safe_cover(JTSGeometryConvertor.convert(polygon), inputSI);
    }

    /**
     * A TopologyException from JTS during relate or intersection makes the whole coverage run
     * again on the envelope, so a result never mixes exact and envelope cells.
     */
    private CoverageResult safe_cover(Geometry geometry, SpatialInfo inputSI) {
        CoverageResult result;

        try {
            result = cover(geometry, inputSI, false);
        } catch (TopologyException e) {
            // grid only calculated for the bounding box
            LOG.info("Could not process polygon. Geohashes will be produced for the envelope");
            result = cover(geometry, inputSI, true);
        }

        return result;
    }

    private CoverageResult cover(Geometry geometry, SpatialInfo inputSI, boolean coverEnvelope) {
        // The queue orders candidates by hash length, so shorter (coarser) cells are refined first
        // and the coverage grows evenly level by level.
        Queue<CellRelation> candidates = new PriorityQueue<>(m_gridRootCells.size(), CellRelationComparator.INSTANCE);
        int maxHashCount = m_maxHashCount;

        if (coverEnvelope) {
            geometry = geometry.getEnvelope();
            // envelope coverage is capped at a hard limit of hashes
            final int MAX_ENVELOPE_HASHES = 100;
            maxHashCount = Math.min(m_maxHashCount, MAX_ENVELOPE_HASHES);
        }

        for (IHierarchicalGridCell seedCell : m_gridRootCells) {
            // Roots start as BOUNDARY with the whole geometry as their intersection, so each is
            // tested against its children rather than classified up front.
            candidates.add(new CellRelation(seedCell, Position.BOUNDARY, geometry));
        }

        CoverageResult result = new CoverageResult(m_gridSpatialInfo, inputSI, coverEnvelope);
        _cover(candidates, result, m_maxHashLength, maxHashCount);

        return result;
    }

    private static void _cover(Queue<CellRelation> candidates, CoverageResult results, int maxHashLen, int
            maxNumOfHashes) {
        while (!candidates.isEmpty()) {
            // if took all cells and generating more of them would cause exceeding max number of hashes, just
            // return the boundary cells
            if (candidates.size() + results.containedCellsCount() >= maxNumOfHashes) {
                for (CellRelation c : candidates) {
                    results.add(c);
                }
                return;
            }
            // remove() takes a cell with the shortest hash in the queue.
            CellRelation firstCandidate = candidates.remove();

            // IN cells and cells at the maximum hash length are final; only BOUNDARY cells shorter
            // than the limit are split.
            if (firstCandidate.position == Position.IN ||
                firstCandidate.gridCell.getHash().length() >= maxHashLen) {
                // do not traverse further down this branch as current candidate is inside or max hash len has been
                // reached
                results.add(firstCandidate);
                continue;
            }
            List<? extends IHierarchicalGridCell> subCells = firstCandidate.gridCell.getChildren();

            for (IHierarchicalGridCell subCell : subCells) {
                // Children are tested against the parent's clipped intersection instead of the
                // full polygon, so each relate works on a smaller geometry.
                CellRelation cellRelation = cellPosition(firstCandidate.intersection, subCell);
                // OUT children are dropped, so an empty child list or all-OUT children simply end
                // that branch.
                if (cellRelation.position != Position.OUT) {
                    candidates.add(cellRelation);
                }
            }
        }
    }

    private static CellRelation cellPosition(Geometry parentGeometry, IHierarchicalGridCell gridCell) {
        Geometry boxAsGeometry = JTSGeometryConvertor.convert(gridCell.asFeatureGeometry());
        IntersectionMatrix dim9 = parentGeometry.relate(boxAsGeometry);

        CellRelation result;
        // Touching along edges or points only (interiors disjoint) counts as OUT, so cells that
        // merely share a border are not emitted.
        if (dim9.isDisjoint() || dim9.isTouches(2, 2)) {
            result = new CellRelation(gridCell, Position.OUT, null);
        } else if (dim9.isContains()) {
            // An IN cell keeps its own box as the intersection because the box lies wholly inside
            // the parent.
            result = new CellRelation(gridCell, Position.IN, boxAsGeometry);
        } else {
            result = new CellRelation(gridCell, Position.BOUNDARY,
                                      JTSGeometryConvertor.prepareGeometryForOperations(
                                              parentGeometry.intersection(boxAsGeometry)));
        }

        return result;
    }

    /**
     * Coverage result wraps around list of classified cells & holds other information about coverage result
     */
    public static class CoverageResult {
        private final SpatialInfo m_gridSpatialInfo;
        private final SpatialInfo m_inputSpatialInfo;
        private final List<ClassifiedCell> m_cells = new ArrayList<>();
        /**
         * These start at the extremes, so on an empty result min stays Integer.MAX_VALUE and max
         * stays Integer.MIN_VALUE.
         */
        private int m_minHashLength = Integer.MAX_VALUE;
        private int m_maxHashLength = Integer.MIN_VALUE;
        private int m_containedCellsCount = 0;
        private int m_borderCellsCount = 0;
        private boolean m_coversEnvelope;

        private CoverageResult(SpatialInfo gridSpatialInfo, SpatialInfo inputSpatialInfo, boolean coversEnvelope) {
            m_gridSpatialInfo = gridSpatialInfo;
            m_inputSpatialInfo = inputSpatialInfo;
            m_coversEnvelope = coversEnvelope;
        }

        private void add(CellRelation cell) {
            // Both IN and boundary cells count toward the min and max hash lengths.
            m_minHashLength = Math.min(m_minHashLength, cell.gridCell.getHash().length());
            m_maxHashLength = Math.max(m_maxHashLength, cell.gridCell.getHash().length());

            if (cell.position == Position.IN) {
                m_cells.add(new ClassifiedCell(cell.gridCell, m_coversEnvelope ? Position.IN_ENVELOPE : Position.IN));
                m_containedCellsCount++;
            } else {
                // In envelope mode partial cells also get IN_ENVELOPE and no intersection, yet
                // they still count as border cells.
                if (m_coversEnvelope) {
                    m_cells.add(new ClassifiedCell(cell.gridCell, Position.IN_ENVELOPE));
                } else {
                    // The intersection is built in the grid's spatial info and then moved back to
                    // the caller's coordinate system, so callers receive it in the input system.
                    IGeometry intersection = JTSGeometryConvertor.convert(cell.intersection, m_gridSpatialInfo);
                    intersection = GeometryUtilities.convertIfNecessary(intersection, m_inputSpatialInfo
                            .getCoordSys());

                    m_cells.add(new ClassifiedCell(cell.gridCell, Position.BOUNDARY, intersection));
                }
                m_borderCellsCount++;
            }
        }

        /**
         * @return List of classified cells. Intersection is available only for the cells at the border. Otherwise it is
         * null
         */
        public List<ClassifiedCell> getCells() {
            return m_cells;
        }

        /**
         * @return length of the shortest geo hash string
         */
        public int getMinHashLength() {
            return m_minHashLength;
        }

        /**
         * @return length of the longest geo hash string
         */
        public int getMaxHashLength() {
            return m_maxHashLength;
        }

        /**
         * @return true if the coverage was done for the envelope, as oppose to the geometry itself because of previous
         * failures
         */
        public boolean coversEnvelope() {
            return m_coversEnvelope;
        }

        /**
         * @return number of cells completely contained by input polygon. Should be handy when measuring performance of
         *         this operation in any possible way
         */
        public int containedCellsCount() {
            return m_containedCellsCount;
        }

        /**
         * @return number of cells that location at the boundary of the input polygon and are only partially contained
         *         by it. Should be handy when measuring performance of this operation in any possible way
         */
        public int borderCellsCount() {
            return m_borderCellsCount;
        }

    }

    /**
     * Specifies cell together with its geohash position related to some other geometry
     */
    private static class CellRelation {
        private final IHierarchicalGridCell gridCell;
        private final Position position;
        private final Geometry intersection;

        private CellRelation(IHierarchicalGridCell gridCell, Position position, Geometry intersection) {
            this.gridCell = gridCell;
            this.position = position;
            this.intersection = intersection;
        }
    }

    private static class CellRelationComparator implements Comparator<CellRelation> {
        private static final Comparator<CellRelation> INSTANCE = new CellRelationComparator();

        @Override
        public int compare(CellRelation o1, CellRelation o2) {
            // Subtracting lengths cannot overflow because hash lengths are small and never
            // negative.
            return o1.gridCell.getHash().length() - o2.gridCell.getHash().length();
        }
    }

    public static class ClassifiedCell {
        private final IHierarchicalGridCell m_gridCell;
        private final Position m_position;
        private final IGeometry m_intersection;

        private ClassifiedCell(IHierarchicalGridCell gridCell, Position position) {
            this(gridCell, position, null);
        }

        private ClassifiedCell(IHierarchicalGridCell gridCell, Position position, IGeometry intersection) {
            m_gridCell = gridCell;
            m_position = position;
            m_intersection = intersection;
        }

        public IHierarchicalGridCell getGridCell() {
            return m_gridCell;
        }

        public Position getPosition() {
            return m_position;
        }

        public IGeometry getIntersection() {
            return m_intersection;
        }
    }
}
