package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.jetbrains.annotations.Nullable;

/**
 * Когда сервер открывает редактор таблички, которая стоит и в мире, и в схеме, а нужная сторона
 * в мире пуста, клиент сразу шлёт {@code ServerboundSignUpdatePacket} с текстом из схемы
 * и редактор не открывает.
 */
@Environment(EnvType.CLIENT)
public final class SignEditor {
    private SignEditor() {}

    /** {@code true} — текст из схемы отправлен, редактор открывать не нужно. */
    public static boolean handleOpen(BlockPos pos, SignTextSlot slot) {
        // Returning false lets the normal sign editor open.
        if (!EasyPlaceModule.isActive()) return false;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        WorldSchematic schem = schematicWorld();
        if (level == null || mc.player == null || mc.player.connection == null || schem == null) return false;
        // Both the world and the schematic must have a sign here; otherwise the editor opens as
        // usual.
        if (!(schem.getBlockState(pos).getBlock() instanceof SignBlock)
            || !(level.getBlockState(pos).getBlock() instanceof SignBlock)) return false;
        // заполняем только пустую сторону; нет блок-сущности — считаем пустой
        if (!blank(level.getBlockEntity(pos) instanceof SignBlockEntity be ? be.getText(slot) : null)) return false;
        String[] lines = lines(schem, pos, slot);
        // The editor is skipped only here, after the text packet has been sent.
        mc.player.connection.send(new ServerboundSignUpdatePacket(pos, List.of(lines), slot));
        EpDebug.say("табличка " + EpDebug.at(pos) + ": текст из схемы, редактор не открываем");
        return true;
    }

    /** Все четыре строки пусты или текста нет. */
    private static boolean blank(@Nullable SignText text) {
        if (text == null) return true;
        // Only the unfiltered messages are checked; four lines are assumed, matching the packet.
        for (int i = 0; i < 4; i++) if (!text.getMessages(false).get(i).getString().isEmpty()) return false;
        return true;
    }

    /** Четыре строки нужной стороны таблички из схемы; при ошибке — пустые. */
    private static String[] lines(WorldSchematic schem, BlockPos pos, SignTextSlot slot) {
        // These empty lines are sent if the schematic has no sign entity or reading fails, so the
        // side stays blank.
        String[] out = {"", "", "", ""};
        try {
            if (schem.getBlockEntity(pos) instanceof SignBlockEntity be) {
                SignText text = be.getText(slot);
                // getMessages(false) takes the unfiltered text, so the schematic's exact lines are
                // sent.
                for (int i = 0; i < 4; i++) out[i] = text.getMessages(false).get(i).getString();
            }
        } catch (RuntimeException | LinkageError ignored) {}
        return out;
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        // Missing or incompatible Litematica gives null, so handleOpen returns false.
        try { return SchematicWorldHandler.getSchematicWorld(); }
        catch (RuntimeException | LinkageError e) { return null; }
    }
}
