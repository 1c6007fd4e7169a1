// Stand-in for the host (Minecraft): the server's answers to entity items and interactions (item
// frames, armor stands, paintings, end crystals, minecarts), signs and their editor, shelves and
// chiseled bookshelves, and blocks used onto water; what it changes reaches the client on a later tick.
package net.minecraft.client.main.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class EntitiesAndBlocks {
    private static final Map<StandInServer, EntitiesAndBlocks> ALL = new WeakHashMap<>();

    /** Something the client learns on a tick. */
    private record Delivery(int tick, Runnable action) {
    }

    private final StandInServer server;
    private final LocalPlayer client;
    private final ClientLevel clientLevel;
    private final List<Delivery> deliveries = new ArrayList<>();
    private int ticks;

    private EntitiesAndBlocks(final StandInServer server, final LocalPlayer client, final ClientLevel clientLevel) {
        this.server = server;
        this.client = client;
        this.clientLevel = clientLevel;
    }

    /** Adds these answers to the server. */
    public static void register(final StandInServer server, final LocalPlayer client, final ClientLevel clientLevel) {
        final EntitiesAndBlocks answers = new EntitiesAndBlocks(server, client, clientLevel);
        ALL.put(server, answers);
        server.blockUses.add(answers::useBlock);
        server.itemUses.add(answers::useItem);
        server.handle(ServerboundInteractPacket.class, answers::interact);
        server.handle(ServerboundSignUpdatePacket.class, answers::signText);
    }

    /** A tick of the server: what is due reaches the client. */
    public static void tick(final StandInServer server) {
        final EntitiesAndBlocks answers = ALL.get(server);
        if (answers == null) {
            return;
        }
        answers.ticks++;
        final List<Delivery> due = answers.deliveries.stream().filter(delivery -> delivery.tick() <= answers.ticks).toList();
        answers.deliveries.removeAll(due);
        due.forEach(delivery -> delivery.action().run());
    }

    /** Sets up an entity that is already there: in the server's and the client's world at once. */
    public static void spawn(final StandInServer server, final Entity entity) {
        server.level().addFreshEntity(entity);
        ALL.get(server).clientLevel.addFreshEntity(entity);
    }

    private void later(final Runnable action) {
        deliveries.add(new Delivery(ticks + server.latencyTicks, action));
    }

    private void added(final Entity entity) {
        server.level().addFreshEntity(entity);
        later(() -> clientLevel.addFreshEntity(entity));
    }

    private void used(final ItemStack stack) {
        if (!client.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
    }

    // ---- blocks that answer a click ----

    private InteractionResult useBlock(final StandInServer server, final Player player, final InteractionHand hand,
            @Nullable final BlockHitResult hit, final ItemStack stack) {
        if (hit == null) {
            return InteractionResult.PASS;
        }
        final Level world = server.level();
        final BlockPos pos = hit.getBlockPos();
        final BlockState state = world.getBlockState(pos);
        if (state.getBlock() instanceof SignBlock) {
            // The editor always opens on the front side and regardless of wax in this stub, unlike
            // the game, which opens the side the player faces and does not open the editor on a
            // waxed sign.
            later(() -> client.connection.handleOpenSignEditor(new ClientboundOpenSignEditorPacket(pos, SignTextSlot.FRONT)));
            return InteractionResult.SUCCESS;
        }
        if (state.getBlock() instanceof ChiseledBookShelfBlock && hit.getDirection() == state.getValue(ChiseledBookShelfBlock.FACING)) {
            final Vec3 at = hit.getLocation().subtract(new Vec3(pos.getX(), pos.getY(), pos.getZ()));
            final int slot = column(state.getValue(ChiseledBookShelfBlock.FACING), at) + (at.y >= 0.5 ? 0 : 3);
            final ChiseledBookShelfBlockEntity shelf = (ChiseledBookShelfBlockEntity) world.getBlockEntity(pos);
            // Only a plain book goes in, and a click on a filled slot does nothing, unlike the
            // game, which accepts any item tagged as a bookshelf book and takes the book out of a
            // filled slot.
            if (!shelf.getItems().get(slot).isEmpty() || !stack.is(Items.BOOK)) {
                return InteractionResult.PASS;
            }
            shelf.getItems().set(slot, stack.copyWithCount(1));
            used(stack);
            world.setBlock(pos, state.setValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot), true), 3);
            server.changed(pos);
            final List<ItemStack> items = List.copyOf(shelf.getItems());
            later(() -> copy(items, clientLevel.getBlockEntity(pos)));
            return InteractionResult.SUCCESS;
        }
        if (state.getBlock() instanceof ShelfBlock shelfBlock && hit.getDirection() == state.getValue(ShelfBlock.FACING)) {
            return shelf(world, shelfBlock, pos, state, hand, hit);
        }
        return InteractionResult.PASS;
    }

    /**
     * A shelf swaps the held stack with the slot clicked; a powered shelf chain swaps all its slots
     * with the right end of the hotbar, three slots per shelf, in chain order.
     */
    private InteractionResult shelf(final Level world, final ShelfBlock block, final BlockPos pos, final BlockState state,
            final InteractionHand hand, final BlockHitResult hit) {
        final Inventory inventory = client.getInventory();
        if (state.getValue(ShelfBlock.POWERED)) {
            final List<BlockPos> chain = block.getAllBlocksConnectedTo(world, pos);
            final int first = 9 - chain.size() * 3;
            for (int p = 0; p < chain.size(); p++) {
                final List<ItemStack> slots = ((ShelfBlockEntity) world.getBlockEntity(chain.get(p))).getItems();
                for (int i = 0; i < 3; i++) {
                    final ItemStack held = inventory.getItem(first + p * 3 + i);
                    inventory.setItem(first + p * 3 + i, slots.get(i));
                    slots.set(i, held);
                }
                shelfReaches(world, chain.get(p));
            }
            return InteractionResult.SUCCESS;
        }
        final ItemStack held = client.getItemInHand(hand);
        if (held.isEmpty()) {
            return InteractionResult.PASS;
        }
        final int slot = column(state.getValue(ShelfBlock.FACING), hit.getLocation().subtract(new Vec3(pos.getX(), pos.getY(), pos.getZ())));
        final List<ItemStack> slots = ((ShelfBlockEntity) world.getBlockEntity(pos)).getItems();
        client.setItemInHand(hand, slots.get(slot));
        slots.set(slot, held);
        shelfReaches(world, pos);
        return InteractionResult.SUCCESS;
    }

    private void shelfReaches(final Level world, final BlockPos pos) {
        final List<ItemStack> items = List.copyOf(((ShelfBlockEntity) world.getBlockEntity(pos)).getItems());
        later(() -> copy(items, clientLevel.getBlockEntity(pos)));
    }

    private static void copy(final List<ItemStack> items, @Nullable final BlockEntity entity) {
        final List<ItemStack> slots = entity instanceof ShelfBlockEntity shelf ? shelf.getItems()
                : entity instanceof ChiseledBookShelfBlockEntity books ? books.getItems() : null;
        if (slots != null) {
            for (int i = 0; i < items.size(); i++) {
                slots.set(i, items.get(i));
            }
        }
    }

    /** The column (0-2, left to right seen from the front) of a point on the front face, relative to the block. */
    private static int column(final Direction facing, final Vec3 at) {
        final double u = switch (facing) {
            case SOUTH -> at.x;
            case WEST -> at.z;
            case EAST -> 1.0 - at.z;
            default -> 1.0 - at.x;
        };
        return Math.min(2, Math.max(0, Mth.floor(u * 3.0)));
    }

    // ---- items: entities, signs, water ----

    private InteractionResult useItem(final StandInServer server, final Player player, final InteractionHand hand,
            @Nullable final BlockHitResult hit, final ItemStack stack) {
        final Level world = server.level();
        if (hit == null) {
            return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof WaterlilyBlock
                    ? onWater(world, player, item, stack) : InteractionResult.PASS;
        }
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof SignBlock) {
            final BlockPlaceContext context = new BlockPlaceContext(world, player, hand, stack, hit);
            final BlockPos pos = context.getClickedPos();
            final InteractionResult result = item.place(context);
            if (result.consumesAction()) {
                later(() -> client.connection.handleOpenSignEditor(new ClientboundOpenSignEditorPacket(pos, SignTextSlot.FRONT)));
            }
            return result;
        }
        final BlockPos on = hit.getBlockPos();
        final Direction face = hit.getDirection();
        final BlockPos at = on.relative(face);
        if (stack.is(Items.ITEM_FRAME) || stack.is(Items.GLOW_ITEM_FRAME)) {
            final ItemFrame frame = stack.is(Items.GLOW_ITEM_FRAME) ? new GlowItemFrame(world, at, face) : new ItemFrame(world, at, face);
            return hang(player, stack, frame);
        }
        if (stack.is(Items.PAINTING)) {
            final Holder<PaintingVariant> wanted = stack.get(DataComponents.PAINTING_VARIANT);
            Painting best = wanted == null ? null : new Painting(world, at, face, wanted);
            if (wanted == null) {
                // A plain painting: the largest placeable variant that fits there.
                for (final Holder<PaintingVariant> variant : world.registryAccess()
                        .lookupOrThrow(Registries.PAINTING_VARIANT).getTagOrEmpty(PaintingVariantTags.PLACEABLE)) {
                    final Painting probe = new Painting(world, at, face, variant);
                    if (probe.survives() && (best == null || area(variant) > area(best.getVariant()))) {
                        best = probe;
                    }
                }
            }
            // With several fitting variants of the same largest area, this stub keeps the first
            // one found, unlike the game, which picks one of them at random.
            return best == null ? InteractionResult.FAIL : hang(player, stack, best);
        }
        if (stack.is(Items.ARMOR_STAND)) {
            final ArmorStand stand = new ArmorStand(EntityTypes.ARMOR_STAND, world);
            stand.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            if (face == Direction.DOWN || !world.noCollision(null, stand.getBoundingBox())
                    || !world.getEntities(null, stand.getBoundingBox()).isEmpty()) {
                return InteractionResult.FAIL;
            }
            // Faces the player, in steps of 45 degrees.
            stand.setYRot(Mth.floor((Mth.wrapDegrees(player.getYRot() - 180.0F) + 22.5F) / 45.0F) * 45.0F);
            return spawned(player, stack, stand);
        }
        if (stack.is(Items.END_CRYSTAL)) {
            final BlockState base = world.getBlockState(on);
            // Only the block above the base is checked here, unlike the game, which also refuses
            // the crystal when an entity stands in the two blocks above.
            if (!(base.is(Blocks.OBSIDIAN) || base.is(Blocks.BEDROCK)) || !world.isEmptyBlock(on.above())) {
                return InteractionResult.FAIL;
            }
            final EndCrystal crystal = new EndCrystal(EntityTypes.END_CRYSTAL, world);
            crystal.setPos(on.getX() + 0.5, on.getY() + 1, on.getZ() + 0.5);
            return spawned(player, stack, crystal);
        }
        if (stack.is(Items.MINECART)) {
            if (!world.getBlockState(on).is(BlockTags.RAILS)) {
                return InteractionResult.FAIL;
            }
            final Minecart cart = new Minecart(EntityTypes.MINECART, world);
            // The cart always sits 0.0625 above the rail's block, unlike the game, which lifts it
            // by a further half block on a sloped rail.
            cart.setPos(on.getX() + 0.5, on.getY() + 0.0625, on.getZ() + 0.5);
            return spawned(player, stack, cart);
        }
        return InteractionResult.PASS;
    }

    private InteractionResult hang(final Player player, final ItemStack stack, final HangingEntity entity) {
        return entity.survives() ? spawned(player, stack, entity) : InteractionResult.FAIL;
    }

    private InteractionResult spawned(final Player player, final ItemStack stack, final Entity entity) {
        added(entity);
        used(stack);
        return InteractionResult.SUCCESS;
    }

    private static int area(final Holder<PaintingVariant> variant) {
        return variant.value().width() * variant.value().height();
    }

    /** A lily pad or frogspawn lands on the water source the look meets first, in the free cell above it. */
    private InteractionResult onWater(final Level world, final Player player, final BlockItem item, final ItemStack stack) {
        final Vec3 eye = client.getEyePosition();
        final Vec3 end = eye.add(player.getViewVector(1.0F).scale(client.blockInteractionRange()));
        final BlockHitResult hit = world.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, null));
        if (hit.getType() != HitResult.Type.BLOCK || !world.getFluidState(hit.getBlockPos()).is(FluidTags.WATER)) {
            return InteractionResult.PASS;
        }
        final BlockPos above = hit.getBlockPos().above();
        final BlockState state = item.getBlock().defaultBlockState();
        if (!world.getBlockState(above).isAir() || !state.canSurvive(world, above)) {
            return InteractionResult.FAIL;
        }
        world.setBlock(above, state, 3);
        used(stack);
        return InteractionResult.SUCCESS;
    }

    // ---- packets ----

    /** A right click on an entity: an item frame takes the held item, or turns the one it holds. */
    private InteractionResult interact(final ServerboundInteractPacket packet) {
        for (final Entity entity : server.level().getEntities(null, new AABB(
                packet.location(), packet.location()).inflate(1.0), e -> e.getId() == packet.entityId())) {
            if (entity instanceof ItemFrame frame) {
                final ItemStack held = client.getItemInHand(packet.hand());
                if (frame.getItem().isEmpty() && !held.isEmpty()) {
                    final ItemStack item = held.copyWithCount(1);
                    used(held);
                    later(() -> frame.setItem(item));
                } else if (!frame.getItem().isEmpty()) {
                    final int rotation = frame.getRotation() + 1;
                    later(() -> frame.setRotation(rotation));
                }
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    /** The text of one side of a sign, which then reaches the client. */
    private InteractionResult signText(final ServerboundSignUpdatePacket packet) {
        if (!(server.level().getBlockEntity(packet.pos()) instanceof SignBlockEntity sign)) {
            return InteractionResult.PASS;
        }
        SignText text = new SignText();
        for (int i = 0; i < packet.lines().size() && i < SignText.LINES; i++) {
            text = text.setMessage(i, Component.literal(packet.lines().get(i)));
        }
        sign.setText(text, packet.slot());
        final SignText sent = text;
        later(() -> {
            if (clientLevel.getBlockEntity(packet.pos()) instanceof SignBlockEntity there) {
                there.setText(sent, packet.slot());
            }
        });
        return InteractionResult.PASS;
    }
}
