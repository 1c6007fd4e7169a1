// Stand-in for the host (Litematica): the render buffers a chunk rebuild is given; the stand-in draws into the mesh data instead.
package fi.dy.masa.litematica.render.schematic;

public class ChunkRenderDispatcherBuffers {
}
