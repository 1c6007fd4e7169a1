// Stand-in for the host (Minecraft): the client's side of using, placing and digging: sends the
// action to the server (numbered by the level's prediction sequence) and keeps the digging progress.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    /** Ticks to dig a block with a tool of speed 1 (the bare hand). */
    private static final float DIG_TICKS = 30.0F;

    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    @Nullable private BlockPos destroyBlockPos;
    private float destroyProgress;

    public MultiPlayerGameMode(final Minecraft minecraft, final ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Right click on a block face. */
    public InteractionResult useItemOn(final LocalPlayer player, final InteractionHand hand, final BlockHitResult hit) {
        try (BlockStatePredictionHandler prediction = predictions().startPredicting()) {
            connection.send(new ServerboundUseItemOnPacket(hand, hit, prediction.currentSequence()));
        }
        return answer(player, hand);
    }

    /** Right click with the item, not aimed at a block. */
    public InteractionResult useItem(final Player player, final InteractionHand hand) {
        try (BlockStatePredictionHandler prediction = predictions().startPredicting()) {
            connection.send(new ServerboundUseItemPacket(hand, prediction.currentSequence(), player.getYRot(), player.getXRot()));
        }
        return answer(player, hand);
    }

    /**
     * The use's result: the stand-in client predicts no block changes, it takes the answer of the
     * server, which handles the packet at once (its changes reach the client on a later tick).
     */
    private InteractionResult answer(final Player player, final InteractionHand hand) {
        if (connection.getServer() != null) {
            return connection.getServer().lastAnswer();
        }
        return player.getItemInHand(hand).isEmpty() ? InteractionResult.PASS : InteractionResult.SUCCESS;
    }

    /** Right click on an entity at the hit location; the server decides what it does. */
    public InteractionResult interact(final Player player, final Entity entity, final EntityHitResult hit, final InteractionHand hand) {
        connection.send(ServerboundInteractPacket.createInteractionPacket(entity, player.isShiftKeyDown(), hand, hit.getLocation()));
        // This always returns SUCCESS; Minecraft returns the client-side interaction result, which
        // is PASS in spectator mode.
        return InteractionResult.SUCCESS;
    }

    /** Left click on a block: starts digging it (instantly in creative). */
    public boolean startDestroyBlock(final BlockPos pos, final Direction face) {
        if (pos.equals(destroyBlockPos)) {
            return true;
        }
        stopDestroyBlock();
        sendAction(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
        if (minecraft.player != null && minecraft.player.isCreative()) {
            destroyBlock(pos);
        } else {
            destroyBlockPos = pos.immutable();
            // Unlike Minecraft, no block breaks on the first click in survival, even one that
            // would break at once.
            destroyProgress = 0.0F;
        }
        return true;
    }

    /** One tick of digging: the block breaks once the held tool's progress reaches 1. */
    public boolean continueDestroyBlock(final BlockPos pos, final Direction face) {
        if (!pos.equals(destroyBlockPos)) {
            return startDestroyBlock(pos, face);
        }
        final BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            destroyBlockPos = null;
            return false;
        }
        // Minecraft also divides by the block's hardness and slows unsuited tools; here a speed-6
        // tool breaks any block in 5 ticks.
        destroyProgress += minecraft.player.getMainHandItem().getDestroySpeed(state) / DIG_TICKS;
        if (destroyProgress >= 1.0F) {
            destroyBlockPos = null;
            sendAction(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face);
            destroyBlock(pos);
        }
        return true;
    }

    public void stopDestroyBlock() {
        if (destroyBlockPos != null) {
            sendAction(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN);
            destroyBlockPos = null;
        }
    }

    /** Removes the block client-side; false when there was nothing to break. */
    public boolean destroyBlock(final BlockPos pos) {
        final ClientLevel level = minecraft.level;
        if (level.getBlockState(pos).isAir()) {
            return false;
        }
        // This always sets air; Minecraft leaves the block's fluid behind, such as water from a
        // waterlogged block.
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
    }

    /** A click in a container menu (pickup, swap, ...). */
    public void handleContainerInput(final int containerId, final int slot, final int button, final ContainerInput input, final Player player) {
        if (containerId == player.inventoryMenu.containerId && input == ContainerInput.SWAP) {
            // The client applies its own inventory click at once: the menu slot (9-35 main, 36-44
            // hotbar) swaps with the hotbar slot of the button (40: the offhand).
            final Inventory inventory = player.getInventory();
            final int index = slot >= 36 && slot <= 44 ? slot - 36 : slot;
            final ItemStack moved = inventory.getItem(index);
            inventory.setItem(index, inventory.getItem(button));
            inventory.setItem(button, moved);
        }
        connection.send(new ServerboundContainerClickPacket(containerId, slot, button, input));
    }

    /** Creative mode: puts the stack into that inventory menu slot. */
    public void handleCreativeModeItemAdd(final ItemStack stack, final int slot) {
        connection.send(new ServerboundSetCreativeModeSlotPacket(slot, stack));
    }

    private BlockStatePredictionHandler predictions() {
        return minecraft.level.getBlockStatePredictionHandler();
    }

    private void sendAction(final ServerboundPlayerActionPacket.Action action, final BlockPos pos, final Direction face) {
        try (BlockStatePredictionHandler prediction = predictions().startPredicting()) {
            connection.send(new ServerboundPlayerActionPacket(action, pos, face, prediction.currentSequence()));
        }
    }
}
