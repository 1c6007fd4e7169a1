package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.core.InventorySync;

import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Job 16: places and pick-block swaps paced behind the server's inventory. */
class InventoryPacingTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();

    @Test
    void aPlaceWaitsForAnInventoryClickToSettle() {
        try (Rig rig = new Rig().wants(STONE).give(20, new ItemStack(Blocks.STONE, 8))) {
            rig.look(CELL, Direction.NORTH);
            // The player moves the stack into the hand by hand.
            rig.mc.gameMode.handleContainerInput(rig.mc.player.inventoryMenu.containerId, 20, 0, ContainerInput.SWAP, rig.mc.player);
            // placeWaits is a static counter shared by every test, so the test takes a snapshot
            // here and checks only the change.
            final int waits = InventorySync.placeWaits;
            ClientDriver.use();
            // The hand swap's click has not settled, so the use sends no place packet.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            // Exactly one wait is counted for this use, not one for each tick it waits.
            assertEquals(waits + 1, InventorySync.placeWaits);
            // Two ticks let the click settle, so the next use places the stone.
            ClientDriver.tick(2);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(STONE, rig.client(CELL));
        }
    }

    @Test
    void aPickBlockSwapWaitsForTheLastPlacesAck() {
        try (Rig rig = new Rig().schematic(new BlockPos(3, 1, 1), Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), STONE,
                new BlockPos(2, 0, 0), DIRT)).give(0, new ItemStack(Blocks.STONE, 8)).give(20, new ItemStack(Blocks.DIRT, 8))) {
            // With six ticks of latency, each place's ack arrives well after the next use.
            rig.server.latencyTicks = 6;
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            // No ack seen in this world yet: the swap waits the settle window after the place.
            rig.look(CELL.offset(2, 0, 0), Direction.NORTH);
            int waits = InventorySync.swapWaits;
            ClientDriver.use();
            assertTrue(InventorySync.swapWaits > waits);
            // Eight ticks is more than the six of latency, so the first place is acked and acks
            // have now been seen in this world.
            ClientDriver.tick(8);
            rig.look(CELL.offset(1, 0, 0), Direction.NORTH);
            ClientDriver.use();
            // Acks seen: the swap waits for the ack of the place in flight.
            rig.look(CELL.offset(2, 0, 0), Direction.NORTH);
            // The look's own tick plus these three stay under six, so the place at the middle cell
            // is still unacked here.
            ClientDriver.tick(3);
            waits = InventorySync.swapWaits;
            ClientDriver.use();
            assertTrue(InventorySync.swapWaits > waits);
            // The swap is a container click, and none has gone out while the wait lasts.
            assertEquals(0, rig.sent(ServerboundContainerClickPacket.class));
            // Acked on the sixth tick after the place; the swap then goes after a short tail.
            ClientDriver.tick(3);
            ClientDriver.use();
            ClientDriver.tick(8);
            // Exactly one click means the swap to dirt was sent once, not again on each use that
            // waited.
            assertEquals(1, rig.sent(ServerboundContainerClickPacket.class));
            assertEquals(DIRT, rig.client(CELL.offset(2, 0, 0)));
        }
    }

    @Test
    void aSlotUpdateLetsAPickBlockSwapSkipTheTail() {
        try (Rig rig = new Rig().schematic(new BlockPos(3, 1, 1), Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), DIRT,
                new BlockPos(2, 0, 0), STONE)).give(0, new ItemStack(Blocks.STONE, 8)).give(20, new ItemStack(Blocks.DIRT, 8))) {
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            // The ack comes on the next tick with the stone's lowered count: the swap goes at once.
            rig.look(CELL.offset(1, 0, 0), Direction.NORTH);
            // The look's tick brings the ack and the slot update before this use, so the swap is
            // sent without a wait.
            ClientDriver.use();
            assertEquals(1, rig.sent(ServerboundContainerClickPacket.class));
            // In creative the dirt is not used up: acked with no slot update, the swap back waits the tail.
            rig.mc.player.setCreative(true);
            ClientDriver.tick(2);
            ClientDriver.use();
            rig.look(CELL.offset(2, 0, 0), Direction.NORTH);
            // Take a snapshot first, because the counter carries over from other tests.
            final int waits = InventorySync.swapWaits;
            ClientDriver.use();
            assertTrue(InventorySync.swapWaits > waits);
            assertEquals(1, rig.sent(ServerboundContainerClickPacket.class));
            // One more tick is enough to cover the tail.
            ClientDriver.tick(1);
            ClientDriver.use();
            assertEquals(2, rig.sent(ServerboundContainerClickPacket.class));
        }
    }
}
