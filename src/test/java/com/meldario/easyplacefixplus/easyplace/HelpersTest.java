/*
 * Covers the helpers that act around a use-key press. They re-run a click another mod's handler
 * cancelled, send follow-up clicks that bring a placed block to its wanted state, and send the
 * needed turn ahead in a movement packet (pose-ahead). They also let clicks on containers through.
 * Tests drive ClientDriver use, tick and sneak, and some set the static
 * TickThread.notChangPlayerLook flag, which is cleared in finally so later tests do not inherit
 * it. Results are read from client and server blocks, player yaw and counts of each packet type
 * sent.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.tick_ins.tick.TickThread;

import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.uiop.easyplacefix.util.FixBlockHitResult;

/** Jobs 19 to 22: deferred re-click, follow-up clicks, pose-ahead and container pass-through, from the use key. */
class HelpersTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * An open trapdoor needs one click to place it and a second click to open it.
     */
    private static final BlockState OPEN_TRAPDOOR = Blocks.OAK_TRAPDOOR.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.OPEN, true);

    /**
     * Litematica's handler runs on an empty crosshair, then the foreign mod clicks with its own hit
     * class on the air cell north of {@link Rig#CELL}, meaning the cell across that face.
     */
    private static InteractionResult foreignClick(final Rig rig) {
        // Aims high above the ground, so Litematica's handler runs with nothing under the
        // crosshair.
        rig.look(new Vec3(0.5, 80, -2.5));
        ClientDriver.use();
        // The hit is on the south face of the air cell north of CELL, at its face centre, so the
        // cell across that face is CELL.
        return rig.mc.gameMode.useItemOn(rig.mc.player, InteractionHand.MAIN_HAND,
                new FixBlockHitResult(new Vec3(0.5, 65.5, 0), Direction.SOUTH, CELL.relative(Direction.NORTH)));
    }

    @Test
    void aForeignModsCancelledClickIsClickedAgainOnTheCellItMeant() {
        try (Rig rig = new Rig().wants(STONE).give(0, new ItemStack(Blocks.STONE, 8))) {
            // The foreign click is cancelled.
            assertEquals(InteractionResult.FAIL, foreignClick(rig));
            ClientDriver.tick(1);
            // One tick later nothing has been sent yet, so the click was deferred and not repeated
            // at once.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            ClientDriver.tick(3);
            assertEquals(STONE, rig.client(CELL));
            // The north cell that the hit named directly stays empty.
            assertTrue(rig.client(CELL.relative(Direction.NORTH)).isAir());
        }
    }

    @Test
    void aDeferredClickWaitsForTheForeignLookLockAndIsDroppedWhenStaleOrNoLongerWanted() {
        try (Rig rig = new Rig().wants(STONE).give(0, new ItemStack(Blocks.STONE, 8))) {
            // Holding the foreign look lock should keep the deferred click waiting.
            TickThread.notChangPlayerLook = true;
            foreignClick(rig);
            ClientDriver.tick(10);
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            TickThread.notChangPlayerLook = false;
            // One tick after the lock is released, the waiting click goes out.
            ClientDriver.tick(1);
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            // Held past 40 ticks, the click is dropped.
            rig.server.setBlock(CELL, Blocks.AIR.defaultBlockState());
            TickThread.notChangPlayerLook = true;
            foreignClick(rig);
            // 41 ticks is past the 40-tick limit, so the held click goes stale.
            ClientDriver.tick(41);
            TickThread.notChangPlayerLook = false;
            ClientDriver.tick(3);
            // The count is still 1, so the stale click was dropped.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            // A cell filled meanwhile is not clicked.
            foreignClick(rig);
            // Fills CELL before the deferred click runs; the dirt is not what the schematic wants.
            rig.server.setBlock(CELL, Blocks.DIRT.defaultBlockState());
            ClientDriver.tick(3);
            // The filled cell is skipped even though it holds the wrong block.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
        } finally {
            TickThread.notChangPlayerLook = false;
        }
    }

    @Test
    void aPlacedTrapdoorIsOpenedByAFollowUpClick() {
        try (Rig rig = new Rig().wants(OPEN_TRAPDOOR).give(0, new ItemStack(Blocks.OAK_TRAPDOOR, 8))) {
            rig.look(new Vec3(0.5, 65.4, 0.8125));
            ClientDriver.use();
            // Six ticks give time for the placement and then the follow-up click.
            ClientDriver.tick(6);
            assertEquals(OPEN_TRAPDOOR, rig.client(CELL));
            // Two packets: one places the trapdoor and the follow-up opens it.
            assertEquals(2, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void followUpClicksStopAtTheirLimit() {
        try (Rig rig = new Rig().wants(OPEN_TRAPDOOR).give(0, new ItemStack(Blocks.OAK_TRAPDOOR, 8))) {
            // Nothing else holds the clicks back: one per tick, automation for 100 ticks.
            FixConfigs.EP_CONFIRM_WINDOW.setIntegerValue(0);
            FixConfigs.EP_GIVE_UP_REFUSED.setBooleanValue(false);
            FixConfigs.EP_PLACE_RATE.setIntegerValue(20);
            FixConfigs.EP_AUTOMATION_WINDOW.setIntegerValue(5000);
            rig.look(new Vec3(0.5, 65.4, 0.8125));
            ClientDriver.use();
            // Once it is placed, a server plugin takes every use and keeps the trapdoor shut.
            rig.server.blockUses.add(0, (server, player, hand, hit, stack) -> InteractionResult.SUCCESS);
            ClientDriver.tick(60);
            // One placement plus 30 follow-ups in a 60-tick run at one click per tick, so the
            // follow-ups stopped at their limit and not at the end of the run.
            assertEquals(1 + 30, rig.sent(ServerboundUseItemOnPacket.class));
            assertEquals(false, rig.client(CELL).getValue(BlockStateProperties.OPEN));
        }
    }

    @Test
    void withPoseAheadTheTurnRidesOnTheMovementPacketAndTheClickWaitsForIt() {
        // A north-facing top-half stair, which needs the player turned north when the click is
        // made.
        final BlockState stair = Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.HALF, Half.TOP);
        try (Rig rig = new Rig().wants(stair).give(0, new ItemStack(Blocks.OAK_STAIRS, 8))) {
            FixConfigs.EP_POSE_AHEAD.setBooleanValue(true);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class), "the click waits for the pose");
            ClientDriver.tick(2);
            // The server has the turn from the movement packet; the player keeps its own aim.
            assertEquals(Direction.NORTH, Direction.fromYRot(rig.server.player().getYRot()));
            assertEquals(Direction.SOUTH, Direction.fromYRot(rig.mc.player.getYRot()));
            // Counts the rotation packets so far, to check that the next press adds none.
            final long rotations = rig.sent(ServerboundMovePlayerPacket.Rot.class);
            ClientDriver.use();
            assertEquals(rotations, rig.sent(ServerboundMovePlayerPacket.Rot.class), "no turn there and back");
            ClientDriver.tick(2);
            assertEquals(stair, rig.client(CELL));
            // The stair needed just one placement packet.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void withPoseAheadTheNextTryOfTheUseKeyPlaces() {
        final BlockState stair = Blocks.OAK_STAIRS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST);
        // The held key tries every 4 ticks at 20 blocks per second; two presses 8 ticks apart at the default rate.
        for (final int[] rateAndGap : new int[][] {{20, 4}, {10, 8}}) {
            try (Rig rig = new Rig().wants(stair).give(0, new ItemStack(Blocks.OAK_STAIRS, 8))) {
                FixConfigs.EP_POSE_AHEAD.setBooleanValue(true);
                FixConfigs.EP_PLACE_RATE.setIntegerValue(rateAndGap[0]);
                rig.look(CELL, Direction.NORTH);
                ClientDriver.use();
                // The first press only sends the turn, and the key is tried again after the gap.
                ClientDriver.tick(rateAndGap[1]);
                ClientDriver.use();
                ClientDriver.tick(2);
                assertEquals(stair, rig.client(CELL), "at " + rateAndGap[0] + " blocks per second");
            }
        }
    }

    @Test
    void aPlainClickOnAChestOpensItAndASneakingOnePlaces() {
        final BlockPos chest = CELL.relative(Direction.SOUTH);
        // The schematic is two cells deep with stone only at CELL; a real chest stands in the cell
        // south of it.
        try (Rig rig = new Rig().schematic(new BlockPos(1, 1, 2), Map.of(BlockPos.ZERO, STONE)).give(0, new ItemStack(Blocks.STONE, 8))) {
            rig.server.setBlock(chest, Blocks.CHEST.defaultBlockState());
            // The crosshair passes the schematic's cell on its way to the chest's front.
            rig.look(new Vec3(0.5, 65.5, 1.0625));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(chest, rig.server.openContainer());
            // The plain click opened the chest and left the wanted cell empty.
            assertTrue(rig.client(CELL).isAir());
            // Sneaking makes the next click a placement rather than a use of the chest; the
            // finally block releases it so the key is not left held.
            ClientDriver.sneak(true);
            try {
                ClientDriver.tick(1);
                ClientDriver.use();
                ClientDriver.tick(2);
                // The sneaking click placed the wanted stone in the cell in front of the chest.
                assertEquals(STONE, rig.client(CELL));
            } finally {
                ClientDriver.sneak(false);
            }
        }
    }
}
