// Stand-in for the host (Litematica): the easy place handler, one step per method so that hooks can reach each step.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.materials.MaterialCache;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EasyPlaceUtils {
    /** How long a clicked cell counts as handled while the server's answer is on its way. */
    private static final long POSITION_CACHE_MS = 1000;
    private static final List<CachedPosition> POSITION_CACHE = new ArrayList<>();

    private record CachedPosition(BlockPos pos, long time) {
    }

    /** The hit position that encodes the wanted state for the server; null when nothing is encoded. */
    public static class PlacementProtocolData {
        @Nullable
        private final Vec3 hitVec;

        public PlacementProtocolData() {
            this(null);
        }

        private PlacementProtocolData(@Nullable final Vec3 hitVec) {
            this.hitVec = hitVec;
        }
    }

    /**
     * The use key's action while easy place mode is on: places the schematic block under the
     * crosshair with the item it needs. PASS lets the use go on as vanilla.
     */
    public static InteractionResult handleEasyPlace(final Minecraft mc) {
        final LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.gameMode == null) {
            return InteractionResult.PASS;
        }
        final double range = getValidBlockRange(mc);
        final RayTraceUtils.RayTraceWrapper traceWrapper = Configs.Generic.EASY_PLACE_FIRST.getBooleanValue()
                ? RayTraceUtils.getGenericTrace(mc.level, player, range)
                : RayTraceUtils.getFurthestSchematicWorldTraceBeforeVanilla(mc.level, player, range);
        if (traceWrapper == null || traceWrapper.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK) {
            return placementRestrictionInEffect(mc) ? InteractionResult.FAIL : InteractionResult.PASS;
        }
        final BlockHitResult trace = traceWrapper.getBlockHitResult();
        final BlockPos pos = trace.getBlockPos();
        if (easyPlaceIsPositionCached(pos)) {
            return InteractionResult.FAIL;
        }
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        final BlockState stateSchematic = world.getBlockState(pos);
        final BlockState stateClient = mc.level.getBlockState(pos);
        final ItemStack required = MaterialCache.getInstance().getRequiredBuildItemForState(stateSchematic, world, pos);
        if (required.isEmpty()) {
            return InteractionResult.FAIL;
        }
        InventoryUtils.schematicWorldPickBlock(required, mc);
        final ItemStack held = player.getMainHandItem();
        if (!held.is(required.getItem()) || easyPlaceBlockChecksCancel(stateSchematic, stateClient, player, trace, held)) {
            return InteractionResult.FAIL;
        }
        final PlacementProtocolData data = applyPlacementProtocolAll(pos, stateSchematic, trace.getLocation());
        final Vec3 hitVec = data.hitVec != null ? data.hitVec : trace.getLocation();
        final InteractionHand hand = InteractionHand.MAIN_HAND;
        InteractionResult result = mc.gameMode.useItemOn(player, hand, new BlockHitResult(hitVec, trace.getDirection(), pos, false));
        if (!result.consumesAction()) {
            // as vanilla's use key: an item that does nothing on the block is used on its own
            result = mc.gameMode.useItem(player, hand);
        }
        if (!result.consumesAction()) {
            return InteractionResult.FAIL;
        }
        POSITION_CACHE.add(new CachedPosition(pos.immutable(), Util.getMillis()));
        if (Configs.Generic.EASY_PLACE_SWING_HAND.getBooleanValue()) {
            player.swing(hand, SwingAnimation.DEFAULT, false);
        }
        return result;
    }

    /** Whether easy place clicked the cell within the last second; older entries are dropped. */
    public static boolean easyPlaceIsPositionCached(final BlockPos pos) {
        final long now = Util.getMillis();
        POSITION_CACHE.removeIf(entry -> now - entry.time() > POSITION_CACHE_MS);
        return POSITION_CACHE.stream().anyMatch(entry -> entry.pos().equals(pos));
    }

    public static boolean placementRestrictionInEffect() {
        return placementRestrictionInEffect(Minecraft.getInstance());
    }

    /** With the option on, a block item in the hand may only be placed by easy place. */
    public static boolean placementRestrictionInEffect(final Minecraft mc) {
        return Configs.Generic.PLACEMENT_RESTRICTION.getBooleanValue()
                && mc.player != null && mc.player.getMainHandItem().getItem() instanceof BlockItem;
    }

    /** True when the click must not go ahead: the cell is done, or holds a block the held item cannot replace. */
    public static boolean easyPlaceBlockChecksCancel(final BlockState stateSchematic, final BlockState stateClient,
            final Player player, final HitResult trace, final ItemStack stack) {
        if (stateClient == stateSchematic || !(trace instanceof final BlockHitResult hit)) {
            return true;
        }
        return !stateClient.canBeReplaced(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /** The hit position for the effective protocol: SLAB_ONLY puts a slab's hit in its half of the cell. */
    public static PlacementProtocolData applyPlacementProtocolAll(final BlockPos pos, final BlockState stateSchematic, final Vec3 hitVec) {
        if (PlacementHandler.getEffectiveProtocolVersion() == EasyPlaceProtocol.SLAB_ONLY
                && stateSchematic.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            final double y = stateSchematic.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.TOP ? 0.9 : 0.1;
            return new PlacementProtocolData(new Vec3(hitVec.x, pos.getY() + y, hitVec.z));
        }
        if (PlacementHandler.getEffectiveProtocolVersion() == EasyPlaceProtocol.V3) {
            // here only the facing is encoded: its index (0 when there is none) in steps of two
            final int data = stateSchematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? stateSchematic.getValue(BlockStateProperties.HORIZONTAL_FACING).ordinal() : 0;
            return new PlacementProtocolData(new Vec3(hitVec.x + 2 + data * 2, hitVec.y, hitVec.z));
        }
        return new PlacementProtocolData();
    }

    /** The player's reach for block interactions. */
    public static double getValidBlockRange(final Minecraft mc) {
        return mc.player == null ? 0.0 : mc.player.blockInteractionRange();
    }
}
