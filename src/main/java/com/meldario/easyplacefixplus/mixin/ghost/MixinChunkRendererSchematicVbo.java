/*
 * Runs inside Litematica's schematic chunk rebuild and consults GhostSupport for support cells in
 * the chunk that owns the shadowed position. The chunk column is found by shifting that position's
 * x and z right by 4. The widened range test decides whether the rebuild runs at all, and the
 * extra drawing pass comes after the normal block pass. Extra cells go through the same per-block
 * method, so the hiding hook also sees them.
 */
package com.meldario.easyplacefixplus.mixin.ghost;

import com.meldario.easyplacefixplus.core.GhostSupport;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import fi.dy.masa.litematica.render.schematic.BlockModelRendererSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkCacheSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkMeshDataSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRenderDataSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRenderDispatcherBuffers;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;
import fi.dy.masa.litematica.render.schematic.FluidModelRendererSchematic;
import fi.dy.masa.litematica.render.schematic.IBlockOutputSchematic;
import fi.dy.masa.malilib.util.position.LayerRange;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.VisGraph;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Three hooks into the schematic chunk rebuild:
 *
 *  - drop the mesh of an unsupported cell ({@code GhostSupport#hideUnsupported});
 *  - treat chunks that hold a support cell as intersecting the layer range so
 *    {@code rebuildChunk} renders them;
 *  - render the support cells outside the layer range as extra blocks inside
 *    {@code rebuildChunk}; cells inside it are already drawn with the rest of the schematic.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = ChunkRendererSchematicVbo.class, remap = false)
public abstract class MixinChunkRendererSchematicVbo {
    /**
     * Read together with clientWorldView at the same position, so GhostSupport can compare the
     * schematic state with the client state.
     */
    @Shadow
    protected ChunkCacheSchematic schematicWorldView;
    @Shadow
    protected ChunkCacheSchematic clientWorldView;
    /**
     * Chunk origin: its x and z shifted right by 4 give chunk coordinates, and its y is the base
     * for vertical offsets; for x = -17 the arithmetic shift gives -2, which floors, where
     * division would give -1.
     */
    @Shadow
    @Final
    protected BlockPos.MutableBlockPos position;

    /**
     * Called again for extra cells, so they share the buffers and visibility graph of the rebuild
     * in progress.
     */
    @Shadow
    protected abstract void renderBlocksAndOverlay(BlockModelRendererSchematic blockRenderer, FluidModelRendererSchematic fluidRenderer, BlockPos pos, ChunkRenderDataSchematic data, ChunkMeshDataSchematic chunkMeshData, ChunkRenderDispatcherBuffers pack, IBlockOutputSchematic blockOutput, Vec3 offset, VisGraph visGraph);

    @Inject(method = "renderBlocksAndOverlay", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyplacefixplus$hideUnsupported(
            CallbackInfo ci,
            @Local(argsOnly = true) BlockPos pos
    ) {
        // With hiding off, no state is read and every cell renders as usual.
        if (!GhostSupport.hideUnsupported()) return;
        BlockState schematic = schematicWorldView.getBlockState(pos);
        BlockState client = clientWorldView.getBlockState(pos);
        if (GhostSupport.unsupported(schematic, client, pos, clientWorldView, schematicWorldView)) {
            GhostSupport.countCulled();
            // Cancelling at HEAD skips both the block and its overlay at this position.
            ci.cancel();
        }
    }

    @ModifyExpressionValue(
            method = "rebuildChunk",
            at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/position/LayerRange;intersectsBox(IIIIII)Z"),
            require = 0,
            allow = 1
    )
    private boolean easyplacefixplus$chunkHoldsSupport(boolean intersects) {
        // The cell lookup runs only when the range test failed, because || short-circuits.
        return intersects || GhostSupport.cellsInChunk(position.getX() >> 4, position.getZ() >> 4).length > 0;
    }

    @SuppressWarnings("resource")
    @Inject(
            method = "rebuildChunk",
            at = @At(value = "INVOKE", target = "Lfi/dy/masa/litematica/render/schematic/BlockModelRendererSchematic;disableCache()V"),
            require = 0,
            allow = 1
    )
    private void easyplacefixplus$renderSupportCells(
            CallbackInfo ci,
            @Local(argsOnly = true) ChunkRenderDispatcherBuffers pack,
            @Local LayerRange range,
            @Local BlockModelRendererSchematic blockRenderer,
            @Local ChunkRenderDataSchematic data,
            @Local ChunkMeshDataSchematic chunkMeshData,
            @Local IBlockOutputSchematic blockOutput,
            @Local VisGraph visGraph
    ) {
        long[] cells = GhostSupport.cellsInChunk(position.getX() >> 4, position.getZ() >> 4);
        if (cells.length == 0) return;

        int bottomY = position.getY();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // renderBlocksAndOverlay takes a fluid renderer, so one is built from the client's fluid
        // model set for this pass.
        FluidModelRendererSchematic fluidRenderer = new FluidModelRendererSchematic(Minecraft.getInstance().getModelManager().getFluidStateModelSet());
        for (long cell : cells) {
            // Each cell is a packed block position, unpacked into the reused mutable position.
            pos.set(cell);
            // Cells inside the layer range were already drawn in the normal pass, so drawing them
            // here would duplicate them.
            if (GhostSupport.rawWithinRange(range, pos.getX(), pos.getY(), pos.getZ())) continue;
            // Offset inside the chunk mesh: a cell at (35, 70, -3) in a chunk with origin (32, 64,
            // -16) gives (3, 6, 13).
            Vec3 offset = new Vec3(pos.getX() & 0xF, pos.getY() - bottomY, pos.getZ() & 0xF);
            GhostSupport.countDrawn();
            renderBlocksAndOverlay(blockRenderer, fluidRenderer, pos, data, chunkMeshData, pack, blockOutput, offset, visGraph);
        }
    }
}
