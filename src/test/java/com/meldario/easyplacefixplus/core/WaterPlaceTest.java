/*
 * Tests WaterPlace, which recognises items that are placed on water and checks that a cell has a
 * still water source under it. It also finds a look pose that reaches that water within the
 * player's reach, and sends the item's use under that pose. Every test starts from a fresh client
 * with a water source below CELL and a lily pad in the main hand. Teardown leaves the
 * AutoPlaceState handler scope, resets options and rebuilds the world, so switches such as
 * EP_NO_TURN and placed blocks do not carry into the next test. The aim test feeds the returned
 * pose back through a ray clip to prove it hits the water.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaterPlaceTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    private static final BlockState LILY = Blocks.LILY_PAD.defaultBlockState();
    /** The cell for the lily pad; the water source lies under it. */
    private static final BlockPos CELL = new BlockPos(0, 64, 3);
    /**
     * Replaced before each test by the client Play.fresh returns, so no test sees another's blocks
     * or inventory.
     */
    private Minecraft mc;

    @BeforeEach
    void world() {
        mc = Play.fresh();
        // The player stands at z 0.5 and CELL lies at z 3, well inside the interaction range; the
        // far cell in the aim test lies six blocks further along z.
        mc.player.setPos(0.5, 64.0, 0.5);
        // Flag 3 is the usual block update plus send to clients, so the client level holds the
        // source right away.
        mc.level.setBlock(CELL.below(), WATER, 3);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LILY_PAD));
    }

    @AfterEach
    void reset() {
        // Leaving the handler first means a test that entered it and then failed does not leave
        // later uses being cancelled.
        AutoPlaceState.exit();
        Play.resetOptions();
        Play.fresh();
    }

    @Test
    void waterItemsAndTheirSupport() {
        // Both frogspawn and lily pad count as water items; dirt does not.
        assertTrue(WaterPlace.is(new ItemStack(Items.FROGSPAWN)) && WaterPlace.is(new ItemStack(Items.LILY_PAD)));
        assertFalse(WaterPlace.is(new ItemStack(Items.DIRT)));
        // matches needs the item to be the one that places the given block: frogspawn for
        // frogspawn, not a lily pad, and never a non-water item even for its own block.
        assertTrue(WaterPlace.matches(new ItemStack(Items.FROGSPAWN), Blocks.FROGSPAWN.defaultBlockState()));
        assertFalse(WaterPlace.matches(new ItemStack(Items.LILY_PAD), Blocks.FROGSPAWN.defaultBlockState()));
        assertFalse(WaterPlace.matches(new ItemStack(Items.DIRT), Blocks.DIRT.defaultBlockState()));

        assertTrue(WaterPlace.supported(mc.level, CELL, LILY));
        // Asked for the water's own position, the cell below it is stone-free ground, not water,
        // so the check fails.
        assertFalse(WaterPlace.supported(mc.level, CELL.below(), LILY), "water in the cell itself");
        // Level 2 makes the water a flowing block rather than a source, which is not support.
        mc.level.setBlock(CELL.below(), WATER.setValue(BlockStateProperties.LEVEL, 2), 3);
        assertFalse(WaterPlace.supported(mc.level, CELL, LILY), "flowing water");
        mc.level.setBlock(CELL.below(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(WaterPlace.supported(mc.level, CELL, LILY));
    }

    @Test
    void aimsAtTheWaterWithinReach() {
        // aim returns null when no reachable look hits the water, so a non-null pose is already
        // the first check.
        final LookSpoof.Pose pose = WaterPlace.aim(mc.level, mc.player, CELL);
        assertNotNull(pose);
        final Vec3 eye = mc.player.getEyePosition(1.0F);
        // The ray runs from the eye along the pose's look vector for the full block interaction
        // range, counting only source fluids, as a real click would see it.
        final BlockHitResult seen = mc.level.clip(new ClipContext(eye,
                eye.add(PlainHits.look(pose.yaw(), pose.pitch()).scale(mc.player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, mc.player));
        assertEquals(CELL.below(), seen.getBlockPos());
        // Six more blocks along z puts the water about nine blocks from the player, past reach, so
        // aim must give up.
        final BlockPos far = CELL.offset(0, 0, 6);
        mc.level.setBlock(far.below(), WATER, 3);
        assertNull(WaterPlace.aim(mc.level, mc.player, far), "out of reach");

        // Without turning only the current look counts.
        FixConfigs.EP_NO_TURN.setBooleanValue(true);
        // The player still looks along its spawn rotation, which does not point at the water, so
        // with no turning allowed there is no pose.
        assertNull(WaterPlace.aim(mc.level, mc.player, CELL));
        mc.player.setYRot(pose.yaw());
        mc.player.setXRot(pose.pitch());
        // Once the player already faces the pose, the current look alone reaches the water and aim
        // succeeds.
        assertNotNull(WaterPlace.aim(mc.level, mc.player, CELL));
    }

    @Test
    void placesAsTheModsOwnClickUnderThePose() {
        final LookSpoof.Pose pose = WaterPlace.aim(mc.level, mc.player, CELL);
        // Inside the handler, where a use of the item that is not the mod's own is cancelled.
        AutoPlaceState.enter();
        // A lily pad use that is not the mod's own fails inside the handler, and no use packet
        // goes out.
        assertEquals(InteractionResult.FAIL, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        assertEquals(0, Play.sent(mc, ServerboundUseItemPacket.class));
        // place sends the use itself; the AIR passed in is the state it records for the pending
        // confirmation below.
        WaterPlace.place(mc, mc.player, InteractionHand.MAIN_HAND, CELL, pose, AIR);
        final List<Packet> packets = mc.player.connection.sentPackets();
        // The use packet is the second to last one sent, and it must carry the pose's yaw and
        // pitch rather than the player's look.
        final ServerboundUseItemPacket use = (ServerboundUseItemPacket) packets.get(packets.size() - 2);
        assertEquals(pose.yaw(), use.yRot());
        assertEquals(pose.pitch(), use.xRot());
        // place leaves a confirmation pending for CELL against AIR, checked here with a 60000 ms
        // window.
        assertTrue(AutoPlaceState.isConfirmationPending(CELL, AIR, 60_000));

        // Other items, and any use outside the handler, go on.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LILY_PAD));
        AutoPlaceState.exit();
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        // Three uses in all: the one from place, the dirt inside the handler, and the lily pad
        // after leaving it.
        assertEquals(3, Play.sent(mc, ServerboundUseItemPacket.class));
    }
}
