// Stand-in for the host (Litematica): the renderer of one chunk column of the schematic world.
package fi.dy.masa.litematica.render.schematic;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import fi.dy.masa.malilib.util.position.LayerRange;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.VisGraph;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ChunkRendererSchematicVbo {
    private final WorldSchematic world;
    protected ChunkCacheSchematic schematicWorldView;
    protected ChunkCacheSchematic clientWorldView;
    /** The column's lowest corner: chunk x and z times 16, the world's bottom y. */
    protected final BlockPos.MutableBlockPos position;
    private ChunkRenderDataSchematic renderData = new ChunkRenderDataSchematic();
    private boolean needsUpdate = true;

    public ChunkRendererSchematicVbo(final WorldSchematic world, final int chunkX, final int chunkZ) {
        this.world = world;
        this.position = new BlockPos.MutableBlockPos().set(chunkX << 4, world.getMinY(), chunkZ << 4);
    }

    public boolean needsUpdate() {
        return this.needsUpdate;
    }

    public void setNeedsUpdate() {
        this.needsUpdate = true;
    }

    /** What the last rebuild drew. */
    public ChunkRenderDataSchematic getChunkRenderData() {
        return this.renderData;
    }

    /**
     * Rebuilds the column: when it meets the render layer range, each cell of the range in it
     * goes through renderBlocksAndOverlay, then the model cache is turned off.
     */
    public void rebuildChunk(final ChunkRenderDispatcherBuffers pack) {
        final Level clientWorld = Minecraft.getInstance().level;
        if (clientWorld == null) {
            return; // nothing to draw against
        }
        this.schematicWorldView = new ChunkCacheSchematic(this.world);
        this.clientWorldView = new ChunkCacheSchematic(clientWorld);
        final ChunkRenderDataSchematic data = new ChunkRenderDataSchematic();
        final LayerRange range = DataManager.getRenderLayerRange();
        final int minX = this.position.getX();
        final int minY = this.position.getY();
        final int minZ = this.position.getZ();
        final int maxY = minY + this.world.getHeight() - 1;

        if (range.intersectsBox(minX, minY, minZ, minX + 15, maxY, minZ + 15)) {
            final ChunkMeshDataSchematic chunkMeshData = new ChunkMeshDataSchematic();
            final IBlockOutputSchematic blockOutput = chunkMeshData::add;
            final VisGraph visGraph = new VisGraph();
            final BlockModelRendererSchematic blockRenderer = new BlockModelRendererSchematic();
            final FluidModelRendererSchematic fluidRenderer =
                    new FluidModelRendererSchematic(Minecraft.getInstance().getModelManager().getFluidStateModelSet());
            BlockModelRendererSchematic.enableCache();
            final IntBoundingBox box = range.getClampedRenderBoundingBox(
                    IntBoundingBox.createProper(minX, minY, minZ, minX + 15, maxY, minZ + 15));
            if (box != null) {
                final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    for (int z = box.minZ(); z <= box.maxZ(); z++) {
                        for (int x = box.minX(); x <= box.maxX(); x++) {
                            pos.set(x, y, z);
                            this.renderBlocksAndOverlay(blockRenderer, fluidRenderer, pos, data, chunkMeshData, pack,
                                    blockOutput, new Vec3(x - minX, y - minY, z - minZ), visGraph);
                        }
                    }
                }
            }
            BlockModelRendererSchematic.disableCache();
        }
        this.renderData = data;
        this.needsUpdate = false;
    }

    /** Draws the schematic block and fluid of a cell, and marks it for the overlay when the client world differs. */
    protected void renderBlocksAndOverlay(final BlockModelRendererSchematic blockRenderer, final FluidModelRendererSchematic fluidRenderer,
            final BlockPos pos, final ChunkRenderDataSchematic data, final ChunkMeshDataSchematic chunkMeshData,
            final ChunkRenderDispatcherBuffers pack, final IBlockOutputSchematic blockOutput, final Vec3 offset, final VisGraph visGraph) {
        final BlockState state = this.schematicWorldView.getBlockState(pos);
        // Air ends here, so a block only in the client world gets no overlay, unlike Litematica,
        // which marks it as extra.
        if (state.isAir() || !blockRenderer.renderModel(state, pos, offset, blockOutput)) {
            return;
        }
        fluidRenderer.render(pos, state, offset, blockOutput);
        data.addDrawnCell(pos);
        // Litematica sorts a difference into missing, extra, wrong block or wrong state. Here any
        // difference only marks the cell.
        if (this.clientWorldView.getBlockState(pos) != state) {
            data.addOverlayCell(pos);
        }
    }
}
