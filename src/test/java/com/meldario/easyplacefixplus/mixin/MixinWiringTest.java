/*
 * Checks that every mixin handler and accessor interface of the mod ended up in its target class
 * after the client has been brought up. Each target class is loaded by name. Its declared method
 * names are searched for one ending in "$easyplacefixplus$" plus the handler name, and a failure
 * names the target and the missing handler. Three accessor interfaces are then checked as
 * implemented by their target classes.
 */
package com.meldario.easyplacefixplus.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.mixin.easyplace.IMixinBlockItem;
import com.meldario.easyplacefixplus.mixin.easyplace.IMixinGrowingPlantBlock;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.ClientDriver;

import org.junit.jupiter.api.Test;

/**
 * Every mixin of the config is woven into its target: each target class is loaded here (the run
 * counts injections, so a hook that misses its target fails the weaving and leaves the class bare),
 * and carries the interface or a handler of each mixin on it.
 */
class MixinWiringTest {
    @Test
    void everyMixinIsWovenIntoItsTarget() throws ClassNotFoundException {
        ClientDriver.client();
        // Keys are fully qualified target class names, and values are the handler names expected
        // on each. LinkedHashMap keeps insertion order, so targets are checked and reported in the
        // listed order.
        final Map<String, List<String>> handlers = new LinkedHashMap<>();
        handlers.put("net.minecraft.client.multiplayer.ClientLevel", List.of("onBlockChangedAck", "onBlockUpdated"));
        handlers.put("fi.dy.masa.litematica.gui.GuiConfigs", List.of("addModButton"));
        handlers.put("fi.dy.masa.litematica.gui.GuiRenderLayer", List.of("addModButton"));
        handlers.put("net.minecraft.client.player.LocalPlayer", List.of("aimAhead", "restoreAim"));
        handlers.put("net.minecraft.client.multiplayer.ClientPacketListener", List.of("inventory", "fillSchematicSign"));
        handlers.put("fi.dy.masa.litematica.util.EasyPlaceUtils", List.of("enter", "exit", "letCountedGrow",
                "letContainerThrough", "letContainerThroughMc", "keepHangingSigns", "checkWithRequiredItem"));
        handlers.put("fi.dy.masa.litematica.util.InventoryUtils", List.of("findLoosely", "swapLoosely"));
        handlers.put("fi.dy.masa.litematica.util.RayTraceUtils", List.of("aimFurthest", "aimGeneric", "aimGenericPlants"));
        handlers.put("fi.dy.masa.malilib.util.InventoryUtils", List.of("waitForServer", "swapDone"));
        handlers.put("fi.dy.masa.litematica.materials.MaterialCache", List.of("itemForEasyPlace", "growingPlantBody", "vineFaces"));
        handlers.put("net.minecraft.client.multiplayer.MultiPlayerGameMode", List.of("guard", "stampOnBlock", "guardWaterUse",
                "stampOnUse", "inventoryClick", "guardDigStart", "guardDigContinue", "guardDigInstant"));
        handlers.put("fi.dy.masa.litematica.util.WorldUtils", List.of("enter", "exit"));
        handlers.put("fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo",
                List.of("chunkHoldsSupport", "renderSupportCells", "hideUnsupported"));
        handlers.put("fi.dy.masa.malilib.util.position.LayerRange", List.of("supportCellWithinRange"));
        for (final Map.Entry<String, List<String>> target : handlers.entrySet()) {
            // getDeclaredMethods covers every method declared on the class, private ones included,
            // but none inherited from superclasses.
            final List<String> names = Arrays.stream(Class.forName(target.getKey()).getDeclaredMethods()).map(Method::getName).toList();
            for (final String handler : target.getValue()) {
                // The match is on a suffix that includes the "$easyplacefixplus$" separator, so
                // any prefix before it is accepted while one handler name can't stand in for
                // another. For example, "...$easyplacefixplus$aimGenericPlants" does not satisfy
                // "aimGeneric", because it does not end in "$easyplacefixplus$aimGeneric".
                assertTrue(names.stream().anyMatch(name -> name.endsWith("$easyplacefixplus$" + handler)),
                        target.getKey() + " lacks " + handler);
            }
        }
        // isAssignableFrom is true only when the loaded target class implements the accessor
        // interface. IMixinClientLevel comes from this test's own package, so it needs no import.
        assertTrue(IMixinClientLevel.class.isAssignableFrom(Class.forName("net.minecraft.client.multiplayer.ClientLevel")));
        assertTrue(IMixinBlockItem.class.isAssignableFrom(Class.forName("net.minecraft.world.item.BlockItem")));
        assertTrue(IMixinGrowingPlantBlock.class.isAssignableFrom(Class.forName("net.minecraft.world.level.block.GrowingPlantBlock")));
    }
}
