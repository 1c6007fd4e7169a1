/*
 * Sorts each right-click on a block, made while Litematica's Easy Place is automated, into a
 * Decision: leave it to vanilla, swallow it, rewrite the hit and look pose, repair a block that
 * already stands, or place on water with an aimed pose. decide is the only public method. It
 * filters out cheap cases, sends hits of a foreign subclass to decideForeign, and otherwise runs
 * decideBlock, an ordered chain where the first helper with a non-null answer wins and null means
 * "no opinion, keep going". The class keeps no state of its own. Pending confirmations, pacing,
 * skips and deferred placements live behind the AutoPlaceState, Pacing, FollowUp and DeferredPlace
 * calls it makes, so the order of those calls matters.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.util.EasyPlaceProtocol;
import fi.dy.masa.litematica.util.PlacementHandler;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Решает, что делать с кликом Easy Place: пропустить, отменить,
 * переписать луч и позу или починить уже стоящий блок.
 */
@Environment(EnvType.CLIENT)
public final class PlacementGuard {

    /** Что делать с кликом. */
    public sealed interface Decision permits
            Decision.Pass, Decision.Cancel, Decision.Click, Decision.Fix, Decision.Water {

        /** Событие не трогаем, пусть идёт своим чередом. */
        Decision PASS = new Pass();
        /** Не ставить, но и ванили клик не отдавать. */
        Decision CANCEL = new Cancel();

        /**
         * Stateless marker. Callers test it with instanceof, so the shared PASS instance and any
         * new Pass() are treated alike.
         */
        record Pass() implements Decision {
        }

        /**
         * Like Pass, a stateless marker tested with instanceof. CANCEL is the shared instance
         * returned throughout this class.
         */
        record Cancel() implements Decision {
        }

        /**
         * Клик с подменой: null вместо hit/pose означает "берём тот, что пришёл".
         * markPos/markState — клетка, установку в которую ждём подтверждения
         * сервером.
         */
        record Click(@Nullable BlockHitResult hit, @Nullable LookSpoof.Pose pose,
                     @Nullable BlockPos markPos, @Nullable BlockState markState) implements Decision {
            /**
             * A Click from markOnly leaves both fields null and answers false. One from look sets
             * only the pose and answers true.
             */
            public boolean rewrites() {
                return hit != null || pose != null;
            }
        }

        /** Клетку не ставим заново, а исправляем уже стоящий блок. */
        record Fix(BlockPos pos, BlockState schematic, BlockState world, Direction face) implements Decision {
        }

        /** Установка на воду с отдельно выцеленной позой взгляда. */
        record Water(BlockPos pos, LookSpoof.Pose pose, BlockState world) implements Decision {
        }
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PlacementGuard() {
    }

    /**
     * Решить судьбу клика игрока по блоку. Единственная точка входа.
     */
    public static Decision decide(LocalPlayer player, InteractionHand hand, BlockHitResult rawHit) {
        // Работаем только при активном модуле и не трогаем собственные клики.
        if (!EasyPlaceModule.isActive() || AutoPlaceState.isOwnClick()) {
            return Decision.PASS;
        }
        // Клики по контейнерам не трогаем.
        if (ContainerClick.shouldPass(rawHit)) {
            EpDebug.say("клик по контейнеру проходит как есть");
            return Decision.PASS;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // When isAutomated is false for the configured window value, the click passes unchanged.
        // Every later check therefore applies only to automated clicks.
        if (level == null || !AutoPlaceState.isAutomated(FixConfigs.EP_AUTOMATION_WINDOW.getIntegerValue())) {
            return Decision.PASS;
        }
        if (InventorySync.placeTooSoon()) {
            // The click is swallowed rather than passed, and placeWaits counts each click
            // swallowed this way.
            InventorySync.placeWaits++;
            EpDebug.say("клик ждёт: сервер ещё не подтвердил перекладку предметов ("
                    + InventorySync.settleMs() + " мс)");
            return Decision.CANCEL;
        }
        WorldSchematic schematic = schematicWorld();
        // If schematicWorld gives null, either from Litematica or from a thrown error, there is
        // nothing to compare against and the click passes.
        if (schematic == null) {
            return Decision.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) {
            return Decision.PASS;
        }
        // Подклассы BlockHitResult приходят не от ванили — разбираем их отдельно.
        if (rawHit.getClass() != BlockHitResult.class) {
            // This is an exact-class test. Only a plain BlockHitResult takes the main path. Any
            // subclass goes to decideForeign, which ends in either PASS or CANCEL.
            return decideForeign(level, schematic, stack, hand, rawHit);
        }
        // A null from sanitize means the raw hit is used as it is. Otherwise the corrected hit is
        // used by every later step.
        BlockHitResult clean = PlainHits.sanitize(player, rawHit);
        BlockHitResult hit = clean != null ? clean : rawHit;
        // A Click returned here may still carry a null hit. That gap is filled with the sanitized
        // hit below.
        Decision decision = decideBlock(level, schematic, player, hand, stack, hit);
        // Блок, который сам отвечает на ПКМ, кликаем присев.
        decision = sneakIfEaten(level, player, stack, hit, clean, decision);
        // Очищенный луч сам по себе уже подмена клика.
        if (decision instanceof Decision.Pass && clean != null) {
            // The sanitized hit differs from the one vanilla received, so a bare PASS must become
            // a Click that carries it, or the correction would be lost.
            return new Decision.Click(clean, null, null, null);
        }
        if (clean != null && decision instanceof Decision.Click marked && marked.hit() == null) {
            // A Click that only set a pose or a mark gets the sanitized hit added, keeping its
            // pose and marks. Clicks with their own hit, and Cancel, Fix and Water, are returned
            // unchanged.
            return new Decision.Click(clean, marked.pose(), marked.markPos(), marked.markState());
        }
        return decision;
    }

    /**
     * Each guard here either returns a final decision or falls through. Moving a check therefore
     * changes which case takes priority.
     */
    private static Decision decideBlock(ClientLevel level, WorldSchematic schematic, LocalPlayer player,
                                        InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        // Слой снега на снег, кликнутый сбоку, ставим кликом по верху.
        Decision snow = snowFromAnySide(level, schematic, player, stack, hit);
        if (snow != null) {
            return snow;
        }

        // BlockPlaceContext resolves the cell vanilla would fill. That is the clicked cell when it
        // is replaceable, otherwise the neighbour across the hit face. Everything below judges
        // that target, not the clicked block.
        BlockPlaceContext ctx = new BlockPlaceContext(player, hand, stack, hit);
        BlockPos target = ctx.getClickedPos();
        BlockState wantedState = schematic.getBlockState(target);

        // Подробный лог клика только при включённой отладке.
        if (EpDebug.on() && !wantedState.isAir()) {
            // The printed offsets are the hit point measured from the clicked block's corner. For
            // example, a hit at (4.5, 65.0, 9.25) on block (4,64,9) prints 0.50 1.00 0.25.
            EpDebug.say("клик " + EpDebug.at(target)
                    + ": схема " + EpDebug.name(wantedState)
                    + ", мир " + EpDebug.name(level.getBlockState(target))
                    + ", в руке " + stack.getItem()
                    + (hit.getBlockPos().equals(target) ? "" : ", бьём по " + EpDebug.at(hit.getBlockPos()))
                    + " грань " + hit.getDirection()
                    + String.format(Locale.ROOT, " (%.2f %.2f %.2f)",
                            hit.getLocation().x - hit.getBlockPos().getX(),
                            hit.getLocation().y - hit.getBlockPos().getY(),
                            hit.getLocation().z - hit.getBlockPos().getZ()));
        }

        // Both confirmation checks apply only when ourClick is true. Otherwise the flow goes
        // straight to the air check.
        if (AutoPlaceState.ourClick()) {
            // Прошлая установка в эту клетку ещё не подтверждена сервером.
            if (AutoPlaceState.isConfirmationPending(target, level.getBlockState(target),
                    FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
                EpDebug.say("отмена " + EpDebug.at(target)
                        + ": прошлая установка сюда ещё не подтверждена сервером");
                return Decision.CANCEL;
            }
            // То же для опоры, по которой бьём.
            if (!hit.getBlockPos().equals(target) && AutoPlaceState.isConfirmationPending(
                    hit.getBlockPos(), level.getBlockState(hit.getBlockPos()),
                    FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
                EpDebug.say("отмена " + EpDebug.at(target) + ": опора "
                        + EpDebug.at(hit.getBlockPos()) + " ещё не подтверждена сервером");
                return Decision.CANCEL;
            }
        }

        // === ВОЗДУХ ===
        if (wantedState.isAir()) {
            // Клик по занятой клетке съехал бы в соседнюю, где схема пуста.
            if (AutoPlaceState.ourClick() && stack.getItem() instanceof BlockItem
                    && !target.equals(hit.getBlockPos())) {
                // target differs from the hit block only when the hit block was not replaceable.
                // In that case the item would land in a neighbour the schematic leaves empty.
                EpDebug.say("отмена " + EpDebug.at(target)
                        + ": клик по занятой клетке " + EpDebug.at(hit.getBlockPos())
                        + " съехал бы за грань " + hit.getDirection() + ", схема здесь пуста");
                return Decision.CANCEL;
            }
            // Внутри схемы лишних блоков не ставим.
            if (AutoPlaceState.ourClick() && FixConfigs.EP_ONLY_SCHEMATIC.getBooleanValue()
                    && stack.getItem() instanceof BlockItem && SchematicTarget.insideSchematic(target)) {
                EpDebug.say("отмена " + EpDebug.at(target)
                        + ": лишний блок — схема здесь пуста");
                return Decision.CANCEL;
            }
            // An empty schematic cell leaves the click to vanilla in these cases: outside the
            // schematic, for non-block items, or when ourClick is false.
            return Decision.PASS;
        }

        // === В руке не тот предмет ===
        if (FixConfigs.EP_ONLY_SCHEMATIC.getBooleanValue()
                && !expectedItem(stack, wantedState)) {
            // Не ставим, но и ванили не отдаём — иначе поставит «не тот предмет».
            EpDebug.say("отмена " + EpDebug.at(target) + ": предмет "
                    + stack.getItem() + " не для клетки " + EpDebug.name(wantedState));
            // This applies only with EP_ONLY_SCHEMATIC on. With it off, a wrong item falls through
            // to the later checks.
            return Decision.CANCEL;
        }

        // Only clicks that ourClick reports are blocked by the refusal count.
        if (AutoPlaceState.ourClick() && AutoPlaceState.refused(target)) {
            EpDebug.say("отмена " + EpDebug.at(target) + ": сервер отказал слишком много раз");
            return Decision.CANCEL;
        }

        // === ЗЕМЛЯ УЖЕ СТОИТ, ЖДЁМ ТРАВУ ===
        if (GrassSwap.satisfies(wantedState, level.getBlockState(target))) {
            EpDebug.say("отмена " + EpDebug.at(target)
                    + ": земля вместо дёрна, зарастёт сама");
            return Decision.CANCEL;
        }

        // === КОЛОННА ДОРАСТЁТ САМА ===
        if (GrowingPlants.satisfies(wantedState, level.getBlockState(target))) {
            EpDebug.say("отмена " + EpDebug.at(target) + ": колонна дорастёт сама");
            return Decision.CANCEL;
        }

        // === УСТАНОВКОЙ НЕ ПОПРАВИТЬ ===
        if (stack.getItem() instanceof BlockItem) {
            // Only block items are tested. The click is cancelled when the cell already holds the
            // exact wanted state, stairs of matching shape, or a state that no placement can
            // change.
            BlockState currentHere = level.getBlockState(target);
            if (currentHere == wantedState
                    || Stairs.sameShape(wantedState, currentHere)
                    || Controllable.placementCannotChange(wantedState, currentHere)) {
                EpDebug.say("отмена " + EpDebug.at(target) + ": в клетке уже "
                        + EpDebug.name(currentHere) + ", установкой её не поправить");
                return Decision.CANCEL;
            }
        }

        // === ТЕМП УСТАНОВКИ ===
        if (Pacing.tooSoon()) {
            EpDebug.say("отмена " + EpDebug.at(target) + ": темп («Блоков в секунду»)");
            return Decision.CANCEL;
        }
        // The pace slot is taken here, before the water, item-data, plant and solver steps. A
        // click that those steps later cancel still counts toward the rate.
        Pacing.mark();

        // This re-reads the same cell as currentHere above.
        BlockState currentState = level.getBlockState(target);

        // === ВОДА ===
        Decision water = decideOnWater(level, player, stack, target, wantedState, currentState);
        // Water placement is decided before item data and stripping. A held water item that
        // matches the wanted block never reaches the solver.
        if (water != null) {
            return water;
        }

        // === ДОВОДКА СОСТОЯНИЯ ПОСЛЕ УСТАНОВКИ ===
        if (currentState.canBeReplaced() && StateFix.mayFollowUp(wantedState)) {
            // The follow-up is scheduled whenever the target is still replaceable and StateFix
            // allows it, even if a later step cancels this click.
            FollowUp.schedule(target);
        }

        Decision data = guardItemData(player, hand, stack, schematic, target, wantedState, currentState);
        // guardItemData gives CANCEL only when EP_SKIP_WRONG is on and the required item could not
        // be put in the main hand. A null lets placement continue.
        if (data != null) {
            return data;
        }

        // === КОРА ===
        Decision stripped = decideStripping(target, wantedState, currentState);
        // decideStripping returns non-null only when Stripping.needsStrip holds: a Fix, or CANCEL
        // while a confirmation is pending.
        if (stripped != null) {
            return stripped;
        }

        Decision plant = decidePlant(level, player, stack, target, wantedState, currentState);
        if (plant != null) {
            return plant;
        }

        // === ЭТОТ САМЫЙ БЛОК УЖЕ СТОИТ ===
        if (currentState.is(wantedState.getBlock())) {
            // Beyond this point the cell holds a different block or something replaceable.
            // decideSameBlock never returns null, so the same-block case ends here.
            return decideSameBlock(player, hand, stack, level, schematic, target, wantedState, currentState, hit);
        }

        // === МУЛЬТИФЕЙС ===
        if (BlockFamilies.isMultiface(wantedState)) {
            // When the wanted block is multiface and a different block stands in the cell,
            // decideMultiface answers with CANCEL or a look or mark Click, never null.
            return decideMultiface(level, target, wantedState, currentState);
        }

        // === СЧЁТНЫЙ ДОБОР ===
        Decision counted = decideCount(target, wantedState, currentState);
        if (counted != null) {
            return counted;
        }

        Decision solved = solve(level, schematic, player, hand, stack, target, wantedState, hit);
        // solve gives null in three cases: the block family is outside the solver, no plan exists
        // and nothing is skipped, or plainGeometry rejects an imperfect plan. The face-attach
        // fallback then runs.
        if (solved != null) {
            EpDebug.say("решатель " + EpDebug.at(target) + ": "
                    + (solved instanceof Decision.Cancel ? "не встанет верно — пропуск" : "клик переписан"));
            return solved;
        }

        Decision attached = decideFaceAttached(stack, wantedState, currentState, hit);
        // decideFaceAttached never returns null. It gives either PASS or a Click with its own hit.
        if (attached instanceof Decision.Pass) {
            EpDebug.say("клик " + EpDebug.at(target) + " проходит как есть");
        }
        return attached;
    }

    /**
     * Если кликнутый блок сам отвечает на ПКМ, ставим присев,
     * чтобы установка не превратилась в действие с этим блоком.
     */
    private static Decision sneakIfEaten(ClientLevel level, LocalPlayer player,
                                         ItemStack stack, BlockHitResult raw,
                                         @Nullable BlockHitResult clean, Decision decision) {
        // If the player is already sneaking, or the held item is not a block, the decision is
        // returned unchanged.
        if (player.isShiftKeyDown() || !(stack.getItem() instanceof BlockItem)) {
            return decision;
        }
        // Клик без своего луча не трогаем.
        if (!(decision instanceof Decision.Cancel) && !(decision instanceof Decision.Fix)
                && !(decision instanceof Decision.Water)
                && !(decision instanceof Decision.Click marked && marked.hit() == null)) {
            // Only PASS and Clicks that carry their own hit reach this point. The hit examined is
            // the Click's own, else the sanitized one, else the raw one.
            BlockHitResult hit = decision instanceof Decision.Click click && click.hit() != null
                    ? click.hit() : clean != null ? clean : raw;
            BlockPos clicked = hit.getBlockPos();
            // The clicked block is tested, not the target cell, because the clicked block is the
            // one whose right-click action would fire.
            if (Interactive.eatsRightClick(level, clicked, level.getBlockState(clicked))) {
                if (decision instanceof Decision.Click marked) {
                    // A Click without a pose borrows the player's current yaw and pitch, so only
                    // the sneak flag changes. Its hit and marks are kept.
                    LookSpoof.Pose pose = marked.pose() == null ? LookSpoof.Pose.of(player) : marked.pose();
                    return new Decision.Click(hit,
                            new LookSpoof.Pose(pose.yaw(), pose.pitch(), true),
                            marked.markPos(), marked.markState());
                }
                // A PASS becomes a Click with the player's own view plus sneak, and no mark.
                return new Decision.Click(hit,
                        new LookSpoof.Pose(player.getYRot(), player.getXRot(), true), null, null);
            }
        }
        return decision;
    }

    /** Луч чужого типа: клик по пустой заменяемой клетке откладываем на соседнюю, нужную схеме. */
    private static Decision decideForeign(ClientLevel level, WorldSchematic world,
                                          ItemStack stack, InteractionHand hand,
                                          BlockHitResult hit) {
        // Non-block items pass unchanged.
        if (!(stack.getItem() instanceof BlockItem)) {
            return Decision.PASS;
        }
        BlockPos clicked = hit.getBlockPos();
        // Only a replaceable clicked cell that the schematic leaves empty is intercepted. Anything
        // else passes unchanged.
        if (!level.getBlockState(clicked).canBeReplaced()
                || !world.getBlockState(clicked).isAir()) {
            return Decision.PASS;
        }
        // For example, a hit on the NORTH face of (4,70,9) gives the intended cell (4,70,8).
        BlockPos intended = clicked.relative(hit.getDirection());
        BlockState wanted = world.getBlockState(intended);
        if (!wanted.isAir() && wanted.getBlock().asItem() == stack.getItem()) {
            // The placement is deferred only when the schematic wants a block there whose item is
            // the one held.
            DeferredPlace.schedule(intended, hand);
        }
        // The foreign click is cancelled whether or not a deferred placement was scheduled.
        return Decision.CANCEL;
    }

    /** Блоку важны данные предмета: берём нужный в руку или сообщаем о нехватке. */
    @Nullable
    private static Decision guardItemData(LocalPlayer player, InteractionHand hand,
                                          ItemStack stack, WorldSchematic world,
                                          BlockPos target, BlockState wanted, BlockState current) {
        // There is nothing to check when item data does not matter for this block, or when the
        // block already stands.
        if (!ItemData.matters(wanted) || current.is(wanted.getBlock())) {
            return null;
        }
        ItemStack required = ItemData.requiredIfMatters(world, target, wanted);
        if (required == null || ItemData.same(stack, required)) {
            // A null required stack, or a held stack that ItemData.same accepts, lets placement
            // continue.
            return null;
        }
        // A swap is tried only for the main hand. If it succeeds, placement continues.
        if (hand == InteractionHand.MAIN_HAND && ItemData.takeInHand(player, required)) {
            return null;
        }
        ItemData.reportIfMissing(target, required);
        // Otherwise the shortage is reported. The click is cancelled only with EP_SKIP_WRONG on;
        // without it the click goes ahead with the wrong item.
        return FixConfigs.EP_SKIP_WRONG.getBooleanValue() ? Decision.CANCEL : null;
    }

    /** Стоящий блок нужно обтесать. */
    @Nullable
    private static Decision decideStripping(BlockPos target, BlockState wanted, BlockState current) {
        if (!Stripping.needsStrip(wanted, current)) {
            return null;
        }
        // The Fix always uses face UP. While a confirmation is pending on this cell, CANCEL is
        // returned instead.
        return AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())
                ? Decision.CANCEL
                : new Decision.Fix(target, wanted, current, Direction.UP);
    }

    /** Растущие колонны и лозы. */
    @Nullable
    private static Decision decidePlant(ClientLevel level, LocalPlayer player, ItemStack stack, BlockPos target,
                                        BlockState wanted, BlockState current) {
        if (!GrowingPlants.is(wanted)) {
            return null;
        }
        // A null here, or for a wrong item, lets the rest of decideBlock handle the click. Only
        // missing support (with EP_SKIP_WRONG on) or a pending confirmation cancels.
        if (!current.canBeReplaced()) {
            EpDebug.say("лоза " + EpDebug.at(target) + ": клетка занята (" + EpDebug.name(current) + ")");
            return null;
        }
        if (GrowingPlants.item(wanted) != stack.getItem()) {
            EpDebug.say("лоза " + EpDebug.at(target) + ": в руке "
                    + stack.getItem() + ", а колонна ставится предметом " + GrowingPlants.item(wanted));
            return null;
        }
        // Survival is tested for the state that GrowingPlants.placed gives, at the target in the
        // client world.
        if (!GrowingPlants.placed(wanted).canSurvive(level, target)) {
            EpDebug.say("лоза " + EpDebug.at(target) + ": нет опоры — жду");
            return FixConfigs.EP_SKIP_WRONG.getBooleanValue() ? Decision.CANCEL : null;
        }
        if (AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            EpDebug.say("лоза " + EpDebug.at(target) + ": жду подтверждения сервером");
            return Decision.CANCEL;
        }
        EpDebug.say("лоза " + EpDebug.at(target) + ": клик проходит как есть");
        // Hit and pose stay as received. Only the cell and its current state are attached.
        return markOnly(target, current);
    }

    /** Блок, который ставится на воду: нужна опора и поза, с которой луч до неё дотянется. */
    @Nullable
    private static Decision decideOnWater(ClientLevel level, LocalPlayer player, ItemStack stack,
                                          BlockPos target, BlockState wanted, BlockState current) {
        if (!WaterPlace.is(stack) || !WaterPlace.matches(stack, wanted)
                || current.is(wanted.getBlock())) {
            // The result is null unless the held item is a water-placed item matching the wanted
            // block, and that block is not already there.
            return null;
        }
        if (!current.canBeReplaced()) {
            EpDebug.say("вода " + EpDebug.at(target) + ": клетка занята ("
                    + EpDebug.name(current) + ")");
            // From here on every failure cancels instead of returning null. A matching water item
            // therefore never falls through to the generic path.
            return Decision.CANCEL;
        }
        if (!WaterPlace.supported(level, target, wanted)) {
            EpDebug.say("вода " + EpDebug.at(target) + ": опоры из воды пока нет — жду");
            return Decision.CANCEL;
        }
        if (AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        LookSpoof.Pose pose = WaterPlace.aim(level, player, target);
        // aim gives null when no pose can reach the cell, and that case cancels too.
        if (pose == null) {
            EpDebug.say("вода " + EpDebug.at(target) + ": лучом до этой клетки воды не дотянуться");
            return Decision.CANCEL;
        }
        return new Decision.Water(target, pose, current);
    }

    /** Годится ли предмет в руке для клетки схемы. Не-блоки пропускаем всегда. */
    static boolean expectedItem(ItemStack stack, BlockState wanted) {
        if (!(stack.getItem() instanceof BlockItem held)) {
            // Any non-block item returns true, so only block items can fail this check.
            return true;
        }
        // The item is accepted when the held block is the wanted block, or when the wanted block's
        // item is the held item.
        if (held.getBlock() == wanted.getBlock() || wanted.getBlock().asItem() == stack.getItem()) {
            return true;
        }
        // Растение в горшке: годится и горшок, и само растение.
        if (Potting.plant(wanted) != null
                && (held.getBlock() == Blocks.FLOWER_POT || Potting.plant(wanted) == stack.getItem())) {
            return true;
        }
        // Dirt is accepted where GrassSwap.wants the cell. This pairs with the GrassSwap.satisfies
        // cancel in decideBlock.
        if (GrassSwap.wants(wanted) && held.getBlock() == net.minecraft.world.level.block.Blocks.DIRT) {
            return true;
        }
        // This pairs with Stripping.placeInstead in solve, which may place a different state than
        // the schematic asks for.
        if (Stripping.plainFor(wanted) == held.getBlock()) {
            return true;
        }
        if (Conversions.allowedItem(wanted, held.getBlock())) {
            return true;
        }
        // Растущая колонна: нужен её предмет, если он известен.
        if (GrowingPlants.is(wanted)) {
            Item plantItem = GrowingPlants.item(wanted);
            // For a growing column with no known item, any block item that reaches this point is
            // accepted.
            return plantItem == null || plantItem == stack.getItem();
        }
        return false;
    }

    /** Стоящий блок отличается только поворотом: кликом его не исправить, нужно сломать. */
    @Nullable
    private static Decision skipWrongRotation(ItemStack stack, BlockPos target,
                                              BlockState wanted, BlockState current) {
        // This is considered only when the cell is occupied, the held item is a block, and the
        // states differ only in placement-controlled properties.
        if (current.canBeReplaced()
                || !(stack.getItem() instanceof BlockItem)
                || !Controllable.placementOnlyDiffers(wanted, current)) {
            return null;
        }
        String why = "стоит " + EpDebug.name(current)
                + ", схема просит " + EpDebug.name(wanted) + " — кликом не повернуть, нужно сломать";
        // With EP_SKIP_WRONG off, the mismatch is only logged, and null lets the click continue.
        if (!FixConfigs.EP_SKIP_WRONG.getBooleanValue()) {
            EpDebug.say("клик " + EpDebug.at(target) + " проходит как есть: " + why);
            return null;
        }
        // countSkip records the reason against this cell before the click is cancelled.
        AutoPlaceState.countSkip(target, why);
        return Decision.CANCEL;
    }

    /** В клетке уже стоит блок нужного типа: доводим его до схемы или пропускаем. */
    private static Decision decideSameBlock(LocalPlayer player, InteractionHand hand, ItemStack stack,
                                            ClientLevel level, WorldSchematic schematic,
                                            BlockPos target, BlockState wanted, BlockState current,
                                            BlockHitResult hit) {
        if (Stairs.sameShape(wanted, current)) {
            return Decision.CANCEL;
        }
        if (DoubleChest.awaitingPartner(wanted, current)) {
            EpDebug.say("сундук " + EpDebug.at(target) + ": ждёт вторую половину пары");
            return Decision.CANCEL;
        }
        // While multiface growth is still in progress, the click goes back to face selection
        // rather than state repair.
        if (BlockFamilies.isMultiface(wanted) && CountedProgress.stillGrowing(target)) {
            return decideMultiface(level, target, wanted, current);
        }
        // When the count is short, decideCount decides, giving either CANCEL or a mark-only Click.
        if (stillCounting(wanted, current)) {
            Decision counted = decideCount(target, wanted, current);
            if (counted != null) {
                return counted;
            }
        }
        Decision doubled = decideDoubleSlab(player, hand, stack, level, target, wanted, current);
        if (doubled != null) {
            return doubled;
        }
        // With no repair plan, a rail of the wrong shape is cancelled, a rotation mismatch is
        // skipped or passed according to settings, and anything else passes.
        if (StateFix.plan(level, schematic, target, wanted, current) == null) {
            if (Rails.onlyShapeDiffers(wanted, current)) {
                EpDebug.say("рельс " + EpDebug.at(target)
                        + ": стоит формой " + EpDebug.name(current)
                        + ", схема просит " + EpDebug.name(wanted) + " — кликом не исправить");
                return Decision.CANCEL;
            }
            Decision turned = skipWrongRotation(stack, target, wanted, current);
            if (turned != null) {
                return turned;
            }
            return Decision.PASS;
        }
        // Even when a plan exists, a mismatch only in rotation is handled before the repair.
        Decision turnedWithPlan = skipWrongRotation(stack, target, wanted, current);
        if (turnedWithPlan != null) {
            return turnedWithPlan;
        }
        if (AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        // The Fix carries the face the player actually hit.
        return new Decision.Fix(target, wanted, current, hit.getDirection());
    }

    /** Одиночную плиту удваиваем вторым кликом по её свободной грани. */
    @Nullable
    private static Decision decideDoubleSlab(LocalPlayer player, InteractionHand hand,
                                              ItemStack stack, ClientLevel level,
                                              BlockPos target, BlockState wanted,
                                              BlockState current) {
        // This applies only when the schematic wants a double slab, a single slab stands, and the
        // held item is the wanted slab's item.
        if (!wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
                || !current.hasProperty(BlockStateProperties.SLAB_TYPE)
                || wanted.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE
                || current.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE
                || wanted.getBlock().asItem() != stack.getItem()) {
            return null;
        }
        if (AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        // A bottom slab is completed from above and a top slab from below.
        Direction face = current.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.BOTTOM
                ? Direction.UP : Direction.DOWN;
        // The hit point is the cell centre. For example, a bottom slab at (10,64,5) gives point
        // (10.5,64.5,5.5) with face UP on the target cell itself.
        Vec3 point = new Vec3(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5);
        BlockHitResult hit = new BlockHitResult(point, face, target, false);
        PlaceSolver.Plan plan = PlaceSolver.attempt(level, player, hand, stack, target,
                wanted, hit, LookSpoof.Pose.of(player));
        // Only a perfect plan is used. A null lets decideSameBlock go on to StateFix.
        if (plan == null || !plan.perfect()) {
            return null;
        }
        EpDebug.say("плита " + EpDebug.at(target)
                + ": удваиваю вторым кликом гранью " + face);
        return new Decision.Click(plan.hit(), plan.pose(), target, current);
    }

    /** Вторая половина двойного сундука: присед-клик по грани первого. */
    @Nullable
    private static Decision decideChestPair(ClientLevel level, LocalPlayer player,
                                            InteractionHand hand, ItemStack stack,
                                            BlockPos target, BlockState wanted) {
        if (!DoubleChest.wantsPair(wanted)
                || !DoubleChest.partnerReady(level, target, wanted)) {
            return null;
        }
        // The world state is read here because solve does not pass it in. It becomes the mark on
        // the resulting Click.
        BlockState current = level.getBlockState(target);
        if (AutoPlaceState.isConfirmationPending(target, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        BlockHitResult hit = DoubleChest.mergeClick(target, wanted);
        // The player's view is kept but sneak is forced, because this is the sneaking merge click.
        LookSpoof.Pose pose = new LookSpoof.Pose(player.getYRot(), player.getXRot(), true);
        PlaceSolver.Plan plan = PlaceSolver.attempt(level, player, hand, stack, target,
                wanted, hit, pose);
        if (plan == null || !plan.perfect()) {
            return null;
        }
        EpDebug.say("сундук " + EpDebug.at(target)
                + ": вторая половина — присед-клик по грани " + hit.getDirection()
                + " первого сундука " + EpDebug.at(hit.getBlockPos()));
        return new Decision.Click(plan.hit(), plan.pose(), target, current);
    }

    /**
     * Подбирает луч и позу, с которыми блок встанет так, как просит схема.
     * null — клик не переписываем.
     */
    @Nullable
    private static Decision solve(ClientLevel level, WorldSchematic schematic, LocalPlayer player,
                                  InteractionHand hand, ItemStack stack, BlockPos target,
                                  BlockState rawWanted, BlockHitResult hit) {
        // Иногда ставится не сам блок схемы, а промежуточное состояние.
        BlockState stripPlanned = Stripping.placeInstead(rawWanted, stack);
        stripPlanned = DoubleChest.placeInstead(stripPlanned, level, target);
        // The substitutions chain as stripping, then double chest, then stairs. Only a change made
        // by Stairs is logged, because stripPlanned is compared with the stairs result.
        BlockState wanted = Stairs.placeInstead(stripPlanned, level, schematic, target);
        if (wanted != stripPlanned) {
            EpDebug.say("ступень " + EpDebug.at(target)
                    + ": угол ставлю второй записью — "
                    + wanted.getValue(BlockStateProperties.HORIZONTAL_FACING) + " "
                    + wanted.getValue(BlockStateProperties.STAIRS_SHAPE));
        }
        // Chest pairing runs before the solverHandles filter, so a pair is tried even for blocks
        // the solver skips.
        Decision pair = decideChestPair(level, player, hand, stack, target, wanted);
        if (pair != null) {
            return pair;
        }
        if (!BlockFamilies.solverHandles(wanted)) {
            return null;
        }

        // Сначала прямой клик по грани крепления.
        PlaceSolver.Plan direct = faceAttach(level, player, hand, stack, target, wanted);
        // A perfect direct face click is used outright, without running the full solver.
        if (direct != null && direct.perfect()) {
            sayPlan(target, direct);
            // The mark records the target's state before placement.
            return new Decision.Click(direct.hit(), direct.pose(), target, level.getBlockState(target));
        }

        PlaceSolver.Plan plan = PlaceSolver.solve(level, player, hand, stack, target, wanted, hit);
        if (plan == null) {
            // When there is no plan at all, orientable blocks are skipped if EP_SKIP_WRONG is on.
            // Otherwise null hands the click to the face-attach fallback.
            if (FixConfigs.EP_SKIP_WRONG.getBooleanValue() && Controllable.orientable(wanted)) {
                AutoPlaceState.countSkip(target, "решатель не нашёл позы под " + wanted);
                return Decision.CANCEL;
            }
            return null;
        }

        // Любой доступный клик поставил бы блок неверно — ждём, если это может помочь.
        if (plan.misplaced() && FixConfigs.EP_SKIP_WRONG.getBooleanValue()
                && waitingHelps(level, schematic, target, wanted)) {
            // This is reached only when every candidate misplaces, skipping is enabled, and
            // waitingHelps agrees.
            AutoPlaceState.countSkip(target,
                    "любой доступный клик поставил бы неверно, жду " + plan.expected());
            return Decision.CANCEL;
        }

        // An imperfect plan is still used where plainGeometry allows it; otherwise the result is
        // null.
        if (!plan.perfect() && !plainGeometry()) {
            return null;
        }
        // Опора, по которой бьём, ещё ждёт подтверждения сервером.
        BlockPos anchor = plan.hit().getBlockPos();
        // This mirrors the support check in decideBlock, but for the anchor the plan chose, which
        // can differ from the block the player hit.
        if (!anchor.equals(target) && AutoPlaceState.isConfirmationPending(anchor,
                level.getBlockState(anchor), FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            EpDebug.say("решатель " + EpDebug.at(target) + ": опора "
                    + EpDebug.at(anchor) + " ещё не подтверждена сервером");
            return Decision.CANCEL;
        }
        sayPlan(target, plan);
        return new Decision.Click(plan.hit(), plan.pose(), target, level.getBlockState(target));
    }

    /**
     * Стоит ли ждать вместо неверной установки. Для рельсов — только пока
     * соседи ещё могут исправить форму.
     */
    private static boolean waitingHelps(ClientLevel level, WorldSchematic schematic,
                                        BlockPos target, BlockState wanted) {
        if (!Rails.is(wanted)) {
            // Non-rail blocks always wait.
            return true;
        }
        if (Rails.mayImprove(level, schematic, target)) {
            EpDebug.say("рельс " + EpDebug.at(target)
                    + ": форма ещё не та — жду соседей");
            return true;
        }
        EpDebug.say("рельс " + EpDebug.at(target)
                + ": соседи достроены, точной формы уже не выйдет — ставлю как есть");
        // A false result lets solve go ahead with the misplaced plan.
        return false;
    }

    private static void sayPlan(BlockPos target, PlaceSolver.Plan plan) {
        // The message is built only with debugging on, so normal clicks pay no string cost.
        if (!EpDebug.on()) {
            return;
        }
        EpDebug.say("план " + EpDebug.at(target) + ": жду " + plan.expected()
                + "; клик по " + EpDebug.at(plan.hit().getBlockPos())
                + " грань " + plan.hit().getDirection()
                + ", взгляд " + plan.pose().yaw() + "/" + plan.pose().pitch()
                + (plan.pose().sneak() ? ", присед" : ""));
    }

    /** Блок, крепящийся к грани: клик по опоре с нужной позой. */
    @Nullable
    private static PlaceSolver.Plan faceAttach(ClientLevel level, LocalPlayer player, InteractionHand hand,
                                               ItemStack stack, BlockPos target, BlockState wanted) {
        if (!FaceAttach.is(wanted) || !level.getBlockState(target).canBeReplaced() || !Pacing.mayTurn()) {
            // The result is null for a block that is not face-attached, for an occupied target, or
            // when turning is not allowed, since the plan relies on a spoofed pose.
            return null;
        }
        Direction support = FaceAttach.support(wanted);
        LookSpoof.Pose pose = FaceAttach.pose(wanted, player.isShiftKeyDown());
        if (pose == null) {
            return null;
        }
        // The hit is on the target cell at FaceAttach.spot, on the face pointing away from the
        // support direction.
        BlockHitResult hit = new BlockHitResult(FaceAttach.spot(target, support), support.getOpposite(),
                target, false);
        return PlaceSolver.attempt(level, player, hand, stack, target, wanted, hit, pose);
    }

    private static boolean plainGeometry() {
        if (FixConfigs.EP_PLAIN_HITS.getBooleanValue()) {
            // The plain-hits setting alone is enough to accept imperfect plans.
            return true;
        }
        try {
            EasyPlaceProtocol protocol = PlacementHandler.getEffectiveProtocolVersion();
            // Otherwise, imperfect plans are accepted only under the NONE or SLAB_ONLY protocol.
            return protocol == EasyPlaceProtocol.NONE
                    || protocol == EasyPlaceProtocol.SLAB_ONLY;
        }
        catch (RuntimeException | LinkageError e) {
            // If Litematica's protocol lookup fails at runtime, imperfect plans are accepted, as
            // with the plain setting.
            return true;
        }
    }

    /** Снег кликнут не сверху, а слоёв в мире меньше, чем в схеме. */
    static boolean snowFromSide(BlockState wanted, BlockState current,
                                ItemStack stack, Direction face) {
        // For example, with two layers standing, four wanted and snow in hand, a hit on the NORTH
        // face gives true. A hit on the UP face gives false, and the click takes the normal path.
        return face != Direction.UP
                && stack.is(Items.SNOW)
                && current.is(Blocks.SNOW) && wanted.is(Blocks.SNOW)
                && current.getValue(SnowLayerBlock.LAYERS) < wanted.getValue(SnowLayerBlock.LAYERS);
    }

    /** Слой снега, кликнутый сбоку, добавляем кликом по верху текущего слоя. */
    @Nullable
    private static Decision snowFromAnySide(ClientLevel level, WorldSchematic schematic,
                                            LocalPlayer player, ItemStack stack, BlockHitResult hit) {
        // The hit block is used, not the BlockPlaceContext target, because the snow being topped
        // up is the clicked block.
        BlockPos pos = hit.getBlockPos();
        BlockState current = level.getBlockState(pos);
        if (!snowFromSide(schematic.getBlockState(pos), current, stack, hit.getDirection())) {
            return null;
        }
        // Unlike decideBlock, here pacing is checked and marked before any other placement logic.
        if (AutoPlaceState.isConfirmationPending(pos, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue()) || Pacing.tooSoon()) {
            return Decision.CANCEL;
        }
        Pacing.mark();
        // The point is the centre of the current snow surface, layers/8 of a block up. For
        // example, 3 layers at y=64 give y=64.375.
        Vec3 point = new Vec3(pos.getX() + 0.5,
                pos.getY() + current.getValue(SnowLayerBlock.LAYERS) / 8.0,
                pos.getZ() + 0.5);
        // A null pose keeps the player's real view, while the hit is still rewritten.
        LookSpoof.Pose pose = null;
        // Поворот головы к точке — только если повороты разрешены.
        if (Pacing.mayTurn()) {
            Vec3 eye = player.getEyePosition();
            double x = point.x - eye.x;
            double y = point.y - eye.y;
            double z = point.z - eye.z;
            // Yaw is 0 facing +Z: x=0, z=1 gives 0, and x=-1, z=0 gives 90. Pitch is positive
            // looking down: a point 1 below and 1 away horizontally gives 45.
            pose = new LookSpoof.Pose(
                    (float) Math.toDegrees(Math.atan2(-x, z)),
                    (float) -Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))),
                    player.isShiftKeyDown());
        }
        EpDebug.say("снег " + EpDebug.at(pos)
                + ": слой кликом по верху (смотрят с грани " + hit.getDirection() + ")");
        return new Decision.Click(new BlockHitResult(point, Direction.UP, pos, false),
                pose, pos, current);
    }

    /** Блок со счётчиком: добавляем по одному, пока не наберётся нужное число. */
    @Nullable
    private static Decision decideCount(BlockPos pos, BlockState wanted, BlockState current) {
        IntegerProperty property = BlockFamilies.countProperty(wanted);
        if (property == null) {
            // A block without a count property is not a counted block.
            return null;
        }
        boolean sameBlock = current.is(wanted.getBlock());
        if (!sameBlock) {
            return null;
        }
        int want = BlockFamilies.count(wanted, property);
        int have = BlockFamilies.count(current, property);
        // At or above the wanted count, adding can only overshoot. For example, want 3 and have 3
        // gives CANCEL; want 3 and have 2 goes on.
        if (have >= want) {
            return Decision.CANCEL;
        }
        // Сегменты, развёрнутые не туда, добором не исправить.
        if (BlockFamilies.isSegmentable(wanted)) {
            Direction wantedFacing = BlockFamilies.segmentFacing(wanted);
            Direction currentFacing = BlockFamilies.segmentFacing(current);
            // This cancels only when both facings are known and differ. An unknown facing on
            // either side does not block.
            if (wantedFacing != null && currentFacing != null && wantedFacing != currentFacing) {
                return Decision.CANCEL;
            }
        }
        if (AutoPlaceState.isConfirmationPending(pos, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        // The added item is placed by the click as received. Only the cell is attached.
        return markOnly(pos, current);
    }

    /** Мультифейс: смотрим на первую недостающую грань, к которой можно прикрепиться. */
    private static Decision decideMultiface(ClientLevel level, BlockPos pos, BlockState wanted, BlockState current) {
        boolean sameBlock = current.is(wanted.getBlock());
        // The pending check applies only to a cell that already holds the block.
        if (sameBlock
                && AutoPlaceState.isConfirmationPending(pos, current,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Decision.CANCEL;
        }
        Direction face = null;
        // Faces are scanned in Direction enum order (DOWN, UP, NORTH, SOUTH, WEST, EAST). The
        // first face that the schematic has, the world lacks, and the neighbour can carry is
        // chosen.
        for (Direction direction : Direction.values()) {
            if (MultifaceBlock.hasFace(wanted, direction)
                    && (!sameBlock || !MultifaceBlock.hasFace(current, direction))) {
                BlockPos neighbour = pos.relative(direction);
                if (MultifaceBlock.canAttachTo(level, direction, neighbour, level.getBlockState(neighbour))) {
                    face = direction;
                    break;
                }
            }
        }
        if (face == null) {
            // No missing face has a neighbour it can attach to yet.
            return Decision.CANCEL;
        }
        return look(face, pos, current);
    }

    private static boolean stillCounting(BlockState wanted, BlockState current) {
        IntegerProperty property = BlockFamilies.countProperty(wanted);
        // True when the wanted block has a count property and the standing count is below it.
        return property != null && BlockFamilies.count(current, property) < BlockFamilies.count(wanted, property);
    }

    /** Блок, крепящийся к грани: подменяем клик на клик по его опоре с нужной позой. */
    private static Decision decideFaceAttached(ItemStack stack, BlockState wanted,
                                               BlockState current, BlockHitResult hit) {
        if (!FaceAttach.is(wanted) || wanted.getBlock().asItem() != stack.getItem()
                || current.is(wanted.getBlock())) {
            return Decision.PASS;
        }
        // The player is read from the client instance, so a missing player also passes.
        LocalPlayer player = Minecraft.getInstance().player;
        LookSpoof.Pose pose = player == null
                ? null : FaceAttach.pose(wanted, player.isShiftKeyDown());
        if (pose == null || !Pacing.mayTurn()) {
            return Decision.PASS;
        }
        Direction support = FaceAttach.support(wanted);
        // Кликнутая клетка заменяема — ставим в неё саму, иначе в соседнюю за гранью.
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        boolean clickedReplaceable = level != null
                && level.getBlockState(hit.getBlockPos()).canBeReplaced();
        // For example, a hit on the UP face of stone at (0,63,0) gives cell (0,64,0). A hit on a
        // replaceable block at (0,64,0) uses (0,64,0) itself.
        BlockPos cell = clickedReplaceable ? hit.getBlockPos() : pos;
        Vec3 spot = FaceAttach.spot(cell, support);
        BlockHitResult own = new BlockHitResult(spot, support.getOpposite(), cell, false);
        // Unlike faceAttach, no plan is checked here and no cell is marked.
        return new Decision.Click(own, pose, null, null);
    }

    /** Поза взгляда в сторону грани; без права на поворот — только отметка клетки. */
    private static Decision look(Direction direction, BlockPos pos, BlockState current) {
        if (!Pacing.mayTurn()) {
            return markOnly(pos, current);
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player, yaw defaults to 0 and sneak to false.
        float yaw = player == null ? 0.0F : player.getYRot();
        boolean sneak = player != null && player.isShiftKeyDown();
        LookSpoof.Pose pose;
        switch (direction) {
            case UP:
                // UP is pitch -90 and DOWN is pitch 90. Both vertical cases keep the current yaw.
                pose = new LookSpoof.Pose(yaw, -90.0F, sneak);
                break;
            case DOWN:
                pose = new LookSpoof.Pose(yaw, 90.0F, sneak);
                break;
            default:
                // A horizontal face is looked at straight along its direction with level pitch.
                pose = new LookSpoof.Pose(direction.toYRot(), 0.0F, sneak);
                break;
        }
        // The hit is left null so that decide can fill in the sanitized hit.
        return new Decision.Click(null, pose, pos, current);
    }

    private static Decision markOnly(BlockPos pos, BlockState current) {
        // Neither hit nor pose changes. The Click only carries the cell and its current state.
        return new Decision.Click(null, null, pos, current);
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        }
        catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}
