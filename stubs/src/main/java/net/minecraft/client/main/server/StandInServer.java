// Stand-in for the host (Minecraft): the server the client plays on, in its plainest form: it keeps
// its own world, applies the packets the client sends in order (rotation, sneak, uses, digging),
// and answers a use's sequence on a later tick with the changed blocks, the inventory slots it changed
// and the ack.
package net.minecraft.client.main.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class StandInServer {
    /**
     * A use the server answers before the held block item is placed: {@code hit} is null for a use
     * of the item alone. PASS hands the use on to the next one.
     */
    @FunctionalInterface
    public interface Use {
        InteractionResult use(StandInServer server, Player player, InteractionHand hand, @Nullable BlockHitResult hit, ItemStack stack);
    }

    /** The server's world: every change is noted to be sent to the client. */
    private final class World extends Level {
        @Override
        public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
            changed.put(pos.immutable(), newState);
        }
    }

    /** The player as the server sees it: the rotation and sneak the client last sent; hands and inventory are the client's. */
    private final class View extends Player {
        View() {
            super(world);
        }

        @Override
        public boolean isCreative() {
            return client.isCreative();
        }

        @Override
        public ItemStack getItemInHand(final InteractionHand hand) {
            return client.getItemInHand(hand);
        }
    }

    /** Changes, inventory menu slots and the ack the client gets on a tick. */
    private record Answer(int tick, Map<BlockPos, BlockState> blocks, List<ClientboundContainerSetSlotPacket> slots, int sequence) {
    }

    private final LocalPlayer client;
    private final ClientLevel clientLevel;
    private final World world = new World();
    private final View player = new View();
    private final Map<BlockPos, BlockState> changed = new LinkedHashMap<>();
    private final Queue<Answer> answers = new ArrayDeque<>();
    private final Set<BlockPos> refused = new HashSet<>();
    private final Map<Class<?>, Function<Packet, InteractionResult>> handlers = new HashMap<>();
    /** Block interactions (doors, containers, ...), skipped while the player sneaks with an item in a hand. */
    public final List<Use> blockUses = new ArrayList<>();
    /** Item uses on a block or on their own (tools, buckets, ...). */
    public final List<Use> itemUses = new ArrayList<>();
    /** Ticks from a packet to its answer. */
    public int latencyTicks = 1;
    private int ticks;
    private InteractionResult lastAnswer = InteractionResult.PASS;
    @Nullable private BlockPos openContainer;

    public StandInServer(final LocalPlayer client, final ClientLevel clientLevel) {
        this.client = client;
        this.clientLevel = clientLevel;
        handle(ServerboundMovePlayerPacket.class, packet -> {
            player.setYRot(packet.getYRot(player.getYRot()));
            player.setXRot(packet.getXRot(player.getXRot()));
            return InteractionResult.PASS;
        });
        handle(ServerboundPlayerInputPacket.class, packet -> {
            player.setShiftKeyDown(packet.input().shift());
            return InteractionResult.PASS;
        });
        handle(ServerboundUseItemOnPacket.class, packet -> answer(packet.sequence(), () -> useItemOn(packet.hand(), packet.hitResult())));
        handle(ServerboundUseItemPacket.class, packet -> {
            player.setPos(client.position().x, client.position().y, client.position().z);
            player.setYRot(packet.yRot());
            player.setXRot(packet.xRot());
            return answer(packet.sequence(), () -> uses(itemUses, packet.hand(), null));
        });
        handle(ServerboundPlayerActionPacket.class, packet -> answer(packet.sequence(), () -> dig(packet)));
        // Right click on a container without sneaking opens it.
        blockUses.add((server, player, hand, hit, stack) -> {
            if (hit == null || world.getBlockState(hit.getBlockPos()).getMenuProvider(world, hit.getBlockPos()) == null) {
                return InteractionResult.PASS;
            }
            openContainer = hit.getBlockPos();
            return InteractionResult.SUCCESS;
        });
        Interactions.register(this);
        EntitiesAndBlocks.register(this, client, clientLevel);
    }

    // ---- for runs and tests ----

    /** The server's world. */
    public Level level() {
        return world;
    }

    /** The player as the server sees it (rotation and sneak from the client's packets). */
    public Player player() {
        return player;
    }

    /** Sets up the world: the state is put into the server's and the client's world at once. */
    public void setBlock(final BlockPos pos, final BlockState state) {
        world.setBlock(pos, state, 3);
        changed.clear();
        clientLevel.setBlock(pos, state, 3);
    }

    /** From now on the server refuses every change to this cell (the use is still acked). */
    public void refuse(final BlockPos pos) {
        refused.add(pos.immutable());
    }

    /** The container a use opened last, or null. */
    @Nullable
    public BlockPos openContainer() {
        return openContainer;
    }

    /** The server's answer to the last use the client sent. */
    public InteractionResult lastAnswer() {
        return lastAnswer;
    }

    /** Handles packets of the type (replacing the handler before); handlers return the use's answer or PASS. */
    @SuppressWarnings("unchecked")
    public <P extends Packet> void handle(final Class<P> type, final Function<P, InteractionResult> handler) {
        handlers.put(type, packet -> handler.apply((P) packet));
    }

    /** Sends a change of the server's world to the client on the next answer (for uses answered by hand). */
    public void changed(final BlockPos pos) {
        changed.put(pos.immutable(), world.getBlockState(pos));
    }

    // ---- the connection ----

    /** A packet from the client, handled at once, in order. */
    public void receive(final Packet packet) {
        for (Class<?> type = packet.getClass(); type != null; type = type.getSuperclass()) {
            final Function<Packet, InteractionResult> handler = handlers.get(type);
            if (handler != null) {
                final InteractionResult result = handler.apply(packet);
                if (packet instanceof ServerboundUseItemOnPacket || packet instanceof ServerboundUseItemPacket) {
                    lastAnswer = result;
                }
                return;
            }
        }
    }

    /** Start of a client tick: the answers that are due reach the client: the changed blocks and slots, then the ack. */
    public void tick() {
        ticks++;
        while (!answers.isEmpty() && answers.peek().tick() <= ticks) {
            final Answer answer = answers.poll();
            answer.blocks().forEach((pos, state) -> clientLevel.setBlock(pos, state, 3));
            answer.slots().forEach(client.connection::handleContainerSetSlot);
            clientLevel.handleBlockChangedAck(answer.sequence());
        }
        EntitiesAndBlocks.tick(this);
    }

    /** Runs a use or a dig and queues its answer: the changed blocks, the inventory slots it changed, the ack. */
    private InteractionResult answer(final int sequence, final Supplier<InteractionResult> work) {
        final List<ItemStack> before = new ArrayList<>();
        for (int i = 0; i < client.getInventory().getContainerSize(); i++) {
            before.add(client.getInventory().getItem(i).copy());
        }
        final InteractionResult result = work.get();
        final List<ClientboundContainerSetSlotPacket> slots = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            final ItemStack now = client.getInventory().getItem(i);
            if (!ItemStack.isSameItemSameComponents(now, before.get(i)) || now.getCount() != before.get(i).getCount()) {
                // The inventory menu's slot: the hotbar is 36-44, the armour 8-5 (feet first), the offhand 45.
                slots.add(new ClientboundContainerSetSlotPacket(client.inventoryMenu.containerId,
                        i < 9 ? i + 36 : i < 36 ? i : i < 40 ? 44 - i : 45, now.copy()));
            }
        }
        answers.add(new Answer(ticks + latencyTicks, new LinkedHashMap<>(changed), slots, sequence));
        changed.clear();
        return result;
    }

    /** Block interactions, then item uses, then the held block item's placement; a refused cell changes by none. */
    private InteractionResult useItemOn(final InteractionHand hand, final BlockHitResult hit) {
        // A hit point more than a block off the clicked cell's centre is ignored.
        final Vec3 off = hit.getLocation().subtract(Vec3.atCenterOf(hit.getBlockPos()));
        if (Math.abs(off.x) > 1.0 || Math.abs(off.y) > 1.0 || Math.abs(off.z) > 1.0) {
            return InteractionResult.FAIL;
        }
        player.setPos(client.position().x, client.position().y, client.position().z);
        final ItemStack stack = player.getItemInHand(hand);
        final boolean handsFull = !client.getMainHandItem().isEmpty() || !client.getOffhandItem().isEmpty();
        final boolean clickedRefused = refused.contains(hit.getBlockPos());
        InteractionResult result = InteractionResult.PASS;
        if (!clickedRefused && !(player.isSecondaryUseActive() && handsFull)) {
            result = uses(blockUses, hand, hit);
        }
        if (!clickedRefused && result == InteractionResult.PASS) {
            result = uses(itemUses, hand, hit);
        }
        if (result != InteractionResult.PASS || !(stack.getItem() instanceof BlockItem item)) {
            return result;
        }
        final BlockPlaceContext context = new BlockPlaceContext(world, player, hand, stack, hit);
        return refused.contains(context.getClickedPos()) ? InteractionResult.FAIL : item.place(context);
    }

    private InteractionResult uses(final List<Use> list, final InteractionHand hand, @Nullable final BlockHitResult hit) {
        for (final Use use : list) {
            final InteractionResult result = use.use(this, player, hand, hit, player.getItemInHand(hand));
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** A dig that finished (or a creative start) removes the block. */
    private InteractionResult dig(final ServerboundPlayerActionPacket packet) {
        final boolean breaks = packet.action() == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK
                || packet.action() == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK && client.isCreative();
        if (!breaks || refused.contains(packet.pos())) {
            return InteractionResult.PASS;
        }
        world.setBlock(packet.pos(), Blocks.AIR.defaultBlockState(), 3);
        return InteractionResult.SUCCESS;
    }
}
