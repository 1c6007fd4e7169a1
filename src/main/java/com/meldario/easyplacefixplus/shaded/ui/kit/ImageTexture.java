package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A GPU texture built from square ARGB pixel data, re-uploaded wholesale when its
 * key changes and released on demand.
 */
@Environment(EnvType.CLIENT)
public final class ImageTexture {

    private final Identifier id;
    @Nullable private Object key;
    private boolean registered;

    public ImageTexture(Identifier id) { this.id = id; }

    /**
     * The texture id for {@code side²} {@code argb} pixels, re-uploaded only when
     * {@code key} changes. {@code null} or mis-sized pixels release and render nothing.
     */
    @Nullable
    public Identifier get(Object key, int @Nullable [] argb, int side) {
        // The same key with a live registration reuses the upload; only a key change re-uploads.
        if (registered && Objects.equals(this.key, key)) return id;
        // The old texture is released first, so a failed or null upload never leaves stale pixels
        // under this id.
        release();
        // The pixel array must hold exactly side² values, row-major; a 16-side image needs 256
        // entries.
        if (argb == null || side <= 0 || argb.length != side * side) return null;
        NativeImage image = new NativeImage(side, side, false);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) image.setPixel(x, y, argb[y * side + x]);
        }
        DynamicTexture texture = new DynamicTexture(id::toString, image);
        Minecraft.getInstance().getTextureManager().register(id, texture);
        this.key = key;
        this.registered = true;
        return id;
    }

    public void release() {
        if (registered) Minecraft.getInstance().getTextureManager().release(id);
        registered = false;
        key = null;
    }
}
