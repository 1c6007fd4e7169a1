package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules state repair, follow-up clicks and soil replacement rest on (StateFix, SoilDig). */
class StateFixTest {
    private static final BlockState CANDLE = Blocks.CANDLE.defaultBlockState();

    @BeforeAll
    static void world() {
        // The strip table is read from the client level's block transformer registry.
        Play.fresh();
    }

    @AfterEach
    void reset() {
        Play.resetOptions();
    }

    private static BlockState with(final BlockState state, final BooleanProperty property, final boolean value) {
        return state.setValue(property, value);
    }

    private static String id(final BlockState schematic, final BlockState placed) {
        final StateFix.Fix fix = StateFix.plan(schematic, placed);
        return fix == null ? null : fix.id() + "/" + fix.path();
    }

    @Test
    void lightingAndSnuffingFollowTheBlockAndTheOption() {
        final BlockState lit = with(CANDLE, BlockStateProperties.LIT, true);
        final StateFix.Fix light = StateFix.plan(lit, CANDLE);
        assertEquals("light", light.id());
        assertTrue(light.tool().test(new ItemStack(Items.FIRE_CHARGE)) && !light.tool().test(new ItemStack(Items.IRON_AXE)));
        assertEquals("drain/BUCKET", id(lit, with(CANDLE, BlockStateProperties.WATERLOGGED, true)), "a drowned candle is not lit");
        // One mismatch per plan: lit first, the water on a later one.
        assertEquals("light/TOOL", id(with(lit, BlockStateProperties.WATERLOGGED, true), CANDLE));
        assertEquals("snuff/EMPTY_HAND", id(CANDLE, lit));
        final BlockState fire = with(Blocks.CAMPFIRE.defaultBlockState(), BlockStateProperties.LIT, true);
        final StateFix.Fix dowse = StateFix.plan(with(fire, BlockStateProperties.LIT, false), fire);
        assertEquals("dowse", dowse.id());
        assertEquals(Direction.UP, StateFix.face(dowse, Direction.DOWN));
        assertEquals(Direction.NORTH, StateFix.face(dowse, Direction.NORTH));
        final BlockState cake = with(Blocks.CANDLE_CAKE.defaultBlockState(), BlockStateProperties.LIT, true);
        assertEquals(Direction.UP, StateFix.face(StateFix.plan(with(cake, BlockStateProperties.LIT, false), cake), Direction.NORTH));
        FixConfigs.EP_FIX_LIT.setBooleanValue(false);
        assertNull(StateFix.plan(lit, CANDLE));
        assertFalse(StateFix.mayFollowUp(lit));
    }

    @Test
    void openingIsForBlocksAHandOpens() {
        final BlockState gate = Blocks.OAK_FENCE_GATE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        final StateFix.Fix open = StateFix.plan(with(gate, BlockStateProperties.OPEN, true), gate.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        assertEquals("open", open.id());
        assertEquals(Direction.EAST, open.yawFacing(), "a gate opens away from the click");
        assertEquals("open/BLOCK_ACTION", id(with(Blocks.OAK_DOOR.defaultBlockState(), BlockStateProperties.OPEN, true), Blocks.OAK_DOOR.defaultBlockState()));
        assertNull(StateFix.plan(with(Blocks.IRON_DOOR.defaultBlockState(), BlockStateProperties.OPEN, true), Blocks.IRON_DOOR.defaultBlockState()));
        assertNull(StateFix.plan(with(Blocks.IRON_TRAPDOOR.defaultBlockState(), BlockStateProperties.OPEN, true), Blocks.IRON_TRAPDOOR.defaultBlockState()));
        // A follow-up is due for a wanted open block, not for a closed one or another block.
        assertTrue(StateFix.mayFollowUp(with(gate, BlockStateProperties.OPEN, true)));
        assertFalse(StateFix.mayFollowUp(gate));
        assertNull(StateFix.plan(with(gate, BlockStateProperties.OPEN, true), Blocks.OAK_FENCE.defaultBlockState()));
    }

    @Test
    void strippingPottingAndToolFinishes() {
        final BlockState logX = Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
        final BlockState stripped = Blocks.STRIPPED_OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
        assertEquals("strip/TOOL", id(stripped, logX));
        assertNull(StateFix.plan(stripped.setValue(BlockStateProperties.AXIS, Direction.Axis.Y), logX), "stripping keeps the axis");
        assertNull(StateFix.plan(Blocks.STRIPPED_OAK_WOOD.defaultBlockState(), logX));

        final StateFix.Fix pot = StateFix.plan(Blocks.POTTED_POPPY.defaultBlockState(), Blocks.FLOWER_POT.defaultBlockState());
        assertTrue(pot.tool().test(new ItemStack(Blocks.POPPY)) && !pot.tool().test(new ItemStack(Blocks.FLOWER_POT)));
        assertNull(StateFix.plan(Blocks.FLOWER_POT.defaultBlockState(), Blocks.POTTED_POPPY.defaultBlockState()), "no unpotting");

        final BlockState head = Blocks.WEEPING_VINES.defaultBlockState();
        final BlockState cut = head.setValue(GrowingPlantHeadBlock.AGE, 25);
        final StateFix.Fix shears = StateFix.plan(cut, head);
        assertEquals("cut", shears.id());
        assertTrue(shears.sneak() && shears.tool().test(new ItemStack(Items.SHEARS)));
        assertNull(StateFix.plan(cut, Blocks.WEEPING_VINES_PLANT.defaultBlockState()), "only a head is cut");
        assertTrue(StateFix.mayFollowUp(cut));

        FixConfigs.EP_STRIP_LOGS.setBooleanValue(false);
        FixConfigs.EP_FINISH_TOOLS.setBooleanValue(false);
        assertNull(StateFix.plan(stripped, logX));
        assertNull(StateFix.plan(cut, head));
        assertFalse(StateFix.mayFollowUp(cut));
    }

    @Test
    void onlyAWrongSoilForAWantedSoilIsDug() {
        final BlockState podzol = Blocks.PODZOL.defaultBlockState();
        assertTrue(SoilDig.eligible(podzol, Blocks.DIRT.defaultBlockState()));
        assertFalse(SoilDig.eligible(podzol, podzol));
        assertFalse(SoilDig.eligible(Blocks.STONE.defaultBlockState(), Blocks.DIRT.defaultBlockState()));
        assertFalse(SoilDig.eligible(podzol, Blocks.STONE.defaultBlockState()));
    }
}
