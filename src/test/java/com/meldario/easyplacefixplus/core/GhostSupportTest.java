package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.position.LayerRange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ghost support (job 24): the schematic overlay's hidden ghosts and the support cells from removed layers. */
class GhostSupportTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState WIRE = Blocks.REDSTONE_WIRE.defaultBlockState();

    private final Map<BlockPos, BlockState> cells = new LinkedHashMap<>();
    private SchematicPlacement placement;
    private Minecraft mc;

    @BeforeEach
    void join() {
        this.mc = ClientDriver.joinWorld();
    }

    @AfterEach
    void reset() {
        FixConfigs.GHOST_HIDE_UNSUPPORTED.resetToDefault();
        FixConfigs.GHOST_SUPPORT_FROM_LAYERS.resetToDefault();
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        if (this.placement != null) {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(this.placement);
        }
        ClientDriver.tick(1);
    }

    /** Adds the cells put so far as one schematic, placed at their lowest corner. */
    private void place() {
        final BlockPos min = this.cells.keySet().stream().reduce((a, b) -> new BlockPos(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()))).orElseThrow();
        final BlockPos max = this.cells.keySet().stream().reduce((a, b) -> new BlockPos(
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))).orElseThrow();
        final LitematicaSchematic schematic = new LitematicaSchematic();
        schematic.addRegion("main", BlockPos.ZERO, max.offset(1 - min.getX(), 1 - min.getY(), 1 - min.getZ()));
        this.cells.forEach((pos, state) -> schematic.setBlockState("main", pos.offset(-min.getX(), -min.getY(), -min.getZ()), state));
        this.placement = new SchematicPlacement(schematic, min);
        DataManager.getSchematicPlacementManager().addSchematicPlacement(this.placement);
    }

    /** The cells the schematic overlay draws now in the chunk column of pos. */
    private static Set<BlockPos> drawn(final BlockPos pos) {
        return SchematicWorldHandler.getSchematicWorld().getChunkRenderer(pos.getX() >> 4, pos.getZ() >> 4)
                .getChunkRenderData().getDrawnCells();
    }

    private void put(final BlockPos pos, final BlockState state) {
        this.mc.level.setBlock(pos, state, 3);
    }

    private static void singleLayer(final int y) {
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(y);
    }

    @Test
    void hideUnsupportedLeavesOutGhostsUntilTheirSupportIsPlaced() {
        final BlockPos stone = new BlockPos(1000, 64, 1000);
        final BlockPos wire = stone.above();
        this.cells.put(stone, STONE);
        this.cells.put(wire, WIRE);
        place();
        assertTrue(drawn(wire).contains(wire), "option off: every ghost is drawn");

        FixConfigs.GHOST_HIDE_UNSUPPORTED.setBooleanValue(true);
        assertFalse(drawn(wire).contains(wire), "wire over an unplaced stone is left out");
        assertTrue(drawn(stone).contains(stone));
        assertTrue(GhostSupport.hidden(wire));

        put(stone, STONE);
        assertTrue(drawn(wire).contains(wire), "placing the stone re-meshes the chunk with the wire");
        assertFalse(GhostSupport.hidden(wire));
    }

    @Test
    void supportFromLayersDrawsTheCellsBelowTheLayerAndCountsThemInRange() {
        final BlockPos stone = new BlockPos(1100, 64, 1100);
        final BlockPos wire = stone.above();
        final BlockPos loneStone = stone.offset(2, 0, 0);
        final BlockPos placedStone = stone.offset(0, 0, 2);
        final BlockPos takenStone = stone.offset(-2, 0, 0);
        this.cells.put(stone, STONE);
        this.cells.put(wire, WIRE);
        this.cells.put(loneStone, STONE);
        this.cells.put(placedStone, STONE);
        this.cells.put(placedStone.above(), WIRE);
        this.cells.put(takenStone, STONE);
        this.cells.put(takenStone.above(), WIRE);
        place();
        put(placedStone, STONE);
        put(takenStone, WIRE);
        singleLayer(65);
        FixConfigs.GHOST_SUPPORT_FROM_LAYERS.setBooleanValue(true);
        ClientDriver.tick(11);

        final LayerRange range = DataManager.getRenderLayerRange();
        assertTrue(range.isPositionWithinRange(stone), "the wire's unplaced support counts as inside the range");
        assertFalse(range.isPositionWithinRange(loneStone), "a stone holding up no ghost stays outside");
        assertFalse(range.isPositionWithinRange(placedStone), "an already placed support stays outside");
        assertFalse(range.isPositionWithinRange(takenStone), "a support cell taken by another block stays outside");
        final LayerRange other = new LayerRange();
        other.setLayerMode(LayerMode.SINGLE_LAYER);
        other.setLayerSingle(65);
        assertFalse(other.isPositionWithinRange(stone), "only the render layer range is widened");
        assertEquals(Set.of(wire, placedStone.above(), takenStone.above(), stone), Set.copyOf(drawn(stone)));

        FixConfigs.GHOST_SUPPORT_FROM_LAYERS.setBooleanValue(false);
        ClientDriver.tick(1);
        assertFalse(range.isPositionWithinRange(stone));
        assertFalse(drawn(stone).contains(stone), "option off: the support cell is gone from the mesh");
    }

    @Test
    void supportRulesCountUnplacedNeighboursOfTheSameKind() {
        FixConfigs.GHOST_HIDE_UNSUPPORTED.setBooleanValue(true);
        final BlockPos ceiling = new BlockPos(1200, 80, 1200);
        final BlockState body = Blocks.WEEPING_VINES_PLANT.defaultBlockState();
        this.cells.put(ceiling, STONE);
        this.cells.put(ceiling.offset(0, -1, 0), body);
        this.cells.put(ceiling.offset(0, -2, 0), body);
        this.cells.put(ceiling.offset(0, -3, 0), Blocks.WEEPING_VINES.defaultBlockState());
        final BlockPos ground = ceiling.offset(3, -10, 0);
        final BlockState snow = Blocks.SNOW.defaultBlockState().setValue(BlockStateProperties.LAYERS, 8);
        this.cells.put(ground, STONE);
        this.cells.put(ground.above(), snow);
        this.cells.put(ground.above(2), snow);
        place();

        assertTrue(GhostSupport.hidden(ceiling.offset(0, -3, 0)), "vines under a missing ceiling hang from nothing");
        assertTrue(GhostSupport.hidden(ceiling.offset(0, -1, 0)));
        assertFalse(GhostSupport.hidden(ceiling), "a full block needs no support");
        put(ceiling, STONE);
        assertFalse(GhostSupport.hidden(ceiling.offset(0, -3, 0)), "the tip hangs from its unplaced vines up to the placed ceiling");
        assertFalse(GhostSupport.hidden(ceiling.offset(0, -2, 0)));
        assertTrue(GhostSupport.hidden(ground.above(2)));
        put(ground, STONE);
        assertFalse(GhostSupport.hidden(ground.above(2)), "full snow stands on the unplaced full snow of the same block");
        put(ceiling.offset(0, -1, 0), body);
        assertFalse(GhostSupport.hidden(ceiling.offset(0, -1, 0)), "a placed block is not hidden");
        put(ceiling.offset(0, -2, 0), WIRE);
        assertFalse(GhostSupport.hidden(ceiling.offset(0, -2, 0)), "a cell taken by another block is not a ghost to hide");
        assertTrue(GhostSupport.hidden(ceiling.offset(0, -3, 0)), "a taken cell holds nothing up in the schematic's place");
    }

    @Test
    void changesRecomputeTheHiddenGhostsAndTheSupportCells() {
        // A lever on the west side of chunk 63 hangs on a stone in chunk 62: placing the stone re-meshes both columns.
        final BlockPos wall = new BlockPos(1007, 70, 1300);
        final BlockPos lever = wall.offset(1, 0, 0);
        this.cells.put(wall, STONE);
        this.cells.put(lever, Blocks.LEVER.defaultBlockState()
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        final BlockPos stone = new BlockPos(1010, 64, 1300);
        this.cells.put(stone, STONE);
        this.cells.put(stone.above(), WIRE);
        this.cells.put(stone.above(2), STONE);
        this.cells.put(stone.above(3), WIRE);
        place();
        FixConfigs.GHOST_HIDE_UNSUPPORTED.setBooleanValue(true);
        assertFalse(drawn(lever).contains(lever));
        put(wall, STONE);
        assertTrue(drawn(lever).contains(lever), "the block update re-meshes the neighbour column too");

        final LayerRange range = DataManager.getRenderLayerRange();
        FixConfigs.GHOST_SUPPORT_FROM_LAYERS.setBooleanValue(true);
        singleLayer(65);
        ClientDriver.tick(11);
        assertTrue(range.isPositionWithinRange(stone));
        singleLayer(67);
        ClientDriver.tick(11);
        assertFalse(range.isPositionWithinRange(stone), "a new layer range is picked up on the ticks");
        assertTrue(range.isPositionWithinRange(stone.above(2)));
        put(stone.above(2), STONE);
        ClientDriver.tick(11);
        assertFalse(range.isPositionWithinRange(stone.above(2)), "a placed support is no longer a support cell");
    }
}
