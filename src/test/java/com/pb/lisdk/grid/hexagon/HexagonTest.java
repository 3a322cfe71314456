/*
 * Checks hexagon cells against fixed reference values for a point, for boxes at levels 0 and 6,
 * and for a box across the antimeridian. It also checks that the buffer flag grows a box, and that
 * out-of-range input is refused.
 */
package com.pb.lisdk.grid.hexagon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class HexagonTest {

    /**
     * Keys each cell by its whole-number grid position, "x,y", so box results can be compared as
     * sets without depending on order.
     */
    private static Set<String> positions(List<Hexagon> cells) {
        Set<String> result = new HashSet<>();
        for (Hexagon cell : cells) {
            result.add((long) cell.getProjectedX() + "," + (long) cell.getProjectedY());
        }
        return result;
    }

    private static Set<String> set(String... positions) {
        return new HashSet<>(Arrays.asList(positions));
    }

    @Test
    public void pointGivesReferenceCell() {
        Hexagon cell = Hexagon.encode(139.57031250000003, 35.780516755235475, 9);
        // Level 9 gives 2 + 9 = 11 characters.
        assertEquals("XM566370240", cell.getHash());
        assertEquals(101375, cell.getProjectedX(), 0);
        assertEquals(-35983, cell.getProjectedY(), 0);
        assertEquals(35.78044332128247, cell.getCenterLatitude(), 1e-12);
        assertEquals(139.57018747142203, cell.getCenterLongitude(), 1e-12);
        assertTrue(cell.getBounds().getLLX() < 139.5703 && cell.getBounds().getURY() > 35.7805);
    }

    @Test
    public void boxGivesReferenceCells() {
        List<Hexagon> level0 = Hexagon.encode(135, 40, 136, 41, 0, false);
        // At level 0 the whole one-degree box falls in a single cell.
        assertEquals(1, level0.size());
        assertEquals("XM", level0.get(0).getHash());
        assertEquals(set("5,-2"), positions(level0));
        // The twelve grid positions a small box gives at level 6.
        assertEquals(set("3631,-1304", "3632,-1303", "3632,-1304", "3632,-1305", "3633,-1302", "3633,-1303",
                         "3633,-1304", "3634,-1301", "3634,-1302", "3634,-1303", "3635,-1301", "3635,-1302"),
                     positions(Hexagon.encode(135.40361834826194, 34.55297783381893, 135.45237017931663,
                                              34.640728890016284, 6, false)));
    }

    @Test
    public void boxAcrossTheAntimeridianGivesSeamCells() {
        // minX greater than maxX marks a box across the antimeridian.
        List<Hexagon> cells = Hexagon.encode(179.92772488199194, 24.148025206903174, -179.92772488199194,
                                             36.404721223265845, 2, false);
        // Every position here differs by 81 = 3^(2+2) between x and y, the seam condition at level
        // 2.
        assertEquals(set("-31,50", "-30,51", "-29,52", "-28,53", "-27,54", "-26,55", "-25,56"), positions(cells));
        for (Hexagon cell : cells) {
            assertEquals(-180, cell.getCenterLongitude(), 0);
        }
        // A point just west of the antimeridian encodes to one of the seam cells the box returned.
        assertTrue(cells.contains(Hexagon.encode(179.95, 30, 2)));
    }

    @Test
    public void bufferGrowsTheBox() {
        List<Hexagon> plain = Hexagon.encode(135.4, 34.55, 135.45, 34.64, 6, false);
        List<Hexagon> buffered = Hexagon.encode(135.4, 34.55, 135.45, 34.64, 6, true);
        assertTrue(buffered.containsAll(plain));
        // A point beyond the box's north-east corner is reached only because the buffer grows the
        // box.
        assertTrue(buffered.contains(Hexagon.encode(135.45 + 0.02, 34.64 + 0.04, 6)));
        assertTrue(buffered.size() > 2 * plain.size());
        // The buffer carries a box near 178° over the antimeridian, so it picks up a cell at
        // -179°.
        assertTrue(Hexagon.encode(170, 30, 178, 35, 3, true).contains(Hexagon.encode(-179, 32.5, 3)));
    }

    @Test
    public void invalidArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> Hexagon.encode(180.5, 0, 5));
        assertThrows(IllegalArgumentException.class, () -> Hexagon.encode(0, 90.5, 5));
        // Levels run from 0 to 15.
        assertThrows(IllegalArgumentException.class, () -> Hexagon.encode(0, 0, 16));
    }
}
