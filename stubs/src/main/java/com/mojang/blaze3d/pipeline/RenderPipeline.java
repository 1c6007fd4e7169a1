// Stand-in for the host (Minecraft / Blaze3D): a named render pipeline.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
