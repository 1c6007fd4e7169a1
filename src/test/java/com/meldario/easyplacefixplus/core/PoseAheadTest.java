package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PoseAheadTest {
    private static final LookSpoof.Pose POSE = new LookSpoof.Pose(90.0F, 30.0F, false);
    private Minecraft mc;

    @BeforeEach
    void world() {
        mc = Play.fresh();
        FixConfigs.EP_POSE_AHEAD.setBooleanValue(true);
    }

    @AfterEach
    void reset() {
        Play.resetOptions();
        Play.fresh();
    }

    @Test
    void withTheOptionOffTheClickAnnouncesItsPose() {
        FixConfigs.EP_POSE_AHEAD.setBooleanValue(false);
        assertFalse(PoseAhead.deferring(mc.player, POSE));
        final long rotations = Play.sent(mc, ServerboundMovePlayerPacket.Rot.class);
        assertEquals(90.0F, PoseAhead.applied(mc.player, POSE, mc.player::getYRot));
        assertEquals(rotations + 2, Play.sent(mc, ServerboundMovePlayerPacket.Rot.class), "there and back");
    }

    @Test
    void thePoseRidesOnTheMovementPacketBeforeTheClick() {
        assertTrue(PoseAhead.deferring(mc.player, POSE));
        assertSame(POSE, PoseAhead.forPacket());

        // The player's movement packet carries the pose; the player keeps its own aim.
        ClientDriver.tick(1);
        final ServerboundMovePlayerPacket last = lastMove();
        assertEquals(90.0F, last.getYRot(0.0F));
        assertEquals(30.0F, last.getXRot(0.0F));
        assertEquals(0.0F, mc.player.getYRot());
        assertFalse(PoseAhead.deferring(mc.player, POSE));

        // Placing by the head waits until the server held the angles for a tick.
        assertTrue(PoseAhead.deferring(mc.player, POSE, true));
        ClientDriver.tick(1);
        assertFalse(PoseAhead.deferring(mc.player, POSE, true));

        // The angles are there: the click sends no rotation of its own.
        final long rotations = Play.sent(mc, ServerboundMovePlayerPacket.Rot.class);
        assertEquals(90.0F, PoseAhead.applied(mc.player, POSE, mc.player::getYRot));
        assertEquals(rotations, Play.sent(mc, ServerboundMovePlayerPacket.Rot.class));

        // The next packet goes without a pose: the server no longer holds it.
        ClientDriver.tick(1);
        assertNull(PoseAhead.forPacket());
        assertTrue(PoseAhead.deferring(mc.player, POSE));
    }

    @Test
    void aPendingPoseNobodyAsksForAgainExpires() {
        assertTrue(PoseAhead.deferring(mc.player, POSE));
        ClientDriver.tick(Pacing.intervalTicks() + 1);
        assertSame(POSE, PoseAhead.forPacket());
        ClientDriver.tick(1);
        assertNull(PoseAhead.forPacket());
    }

    @Test
    void theHeadMattersOnlyForStatesThatFollowIt() {
        // A lever put into grass between two walls hangs on the wall the head looks at.
        final BlockPos cell = new BlockPos(0, 64, 3);
        mc.level.setBlock(cell, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        mc.level.setBlock(cell.relative(Direction.NORTH), Blocks.STONE.defaultBlockState(), 3);
        mc.level.setBlock(cell.relative(Direction.SOUTH), Blocks.STONE.defaultBlockState(), 3);
        // The server has the yaw 180 (north) from the player's packets.
        mc.player.setYRot(180.0F);
        ClientDriver.tick(2);
        final LookSpoof.Pose south = new LookSpoof.Pose(0.0F, 0.0F, false);

        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.LEVER));
        assertTrue(PoseAhead.headMatters(mc.player, InteractionHand.MAIN_HAND, Play.hit(cell, Direction.UP), south));
        assertFalse(PoseAhead.headMatters(mc.player, InteractionHand.MAIN_HAND, Play.hit(cell, Direction.UP),
                new LookSpoof.Pose(180.0F, 0.0F, false)), "head and pose agree");
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE));
        assertFalse(PoseAhead.headMatters(mc.player, InteractionHand.MAIN_HAND, Play.hit(cell, Direction.UP), south));
    }

    private ServerboundMovePlayerPacket lastMove() {
        final List<Packet> packets = mc.player.connection.sentPackets();
        for (int i = packets.size() - 1; i >= 0; i--) {
            if (packets.get(i) instanceof ServerboundMovePlayerPacket move) {
                return move;
            }
        }
        throw new AssertionError("no movement packet");
    }
}
