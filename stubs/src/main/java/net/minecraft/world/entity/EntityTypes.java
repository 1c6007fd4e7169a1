// Stand-in for the host (Minecraft): the entity types of the stand-in.
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;

/**
 * Only these ten types exist here, and none is put in a registry; Minecraft has many more and
 * registers each in its entity type registry.
 */
public final class EntityTypes {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", new EntityDimensions(0.6F, 1.8F, 1.62F));
    public static final EntityType<ArmorStand> ARMOR_STAND = new EntityType<>("armor_stand", new EntityDimensions(0.5F, 1.975F, 1.7775F));
    public static final EntityType<Cushion> CUSHION = new EntityType<>("cushion", new EntityDimensions(0.75F, 0.25F, 0.2F));
    public static final EntityType<ItemFrame> ITEM_FRAME = new EntityType<>("item_frame", new EntityDimensions(0.5F, 0.5F, 0.0F));
    public static final EntityType<GlowItemFrame> GLOW_ITEM_FRAME = new EntityType<>("glow_item_frame", new EntityDimensions(0.5F, 0.5F, 0.0F));
    public static final EntityType<Painting> PAINTING = new EntityType<>("painting", new EntityDimensions(0.5F, 0.5F, 0.0F));
    public static final EntityType<EndCrystal> END_CRYSTAL = new EntityType<>("end_crystal", new EntityDimensions(2.0F, 2.0F, 1.7F));
    public static final EntityType<Minecart> MINECART = new EntityType<>("minecart", new EntityDimensions(0.98F, 0.7F, 0.6F));
    public static final EntityType<MinecartCommandBlock> COMMAND_BLOCK_MINECART = new EntityType<>("command_block_minecart", new EntityDimensions(0.98F, 0.7F, 0.6F));
    public static final EntityType<Boat> OAK_BOAT = new EntityType<>("oak_boat", new EntityDimensions(1.375F, 0.5625F, 0.5F));

    private EntityTypes() {
    }
}
