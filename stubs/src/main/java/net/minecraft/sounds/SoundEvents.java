// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds): the vanilla sounds used, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each sound into BuiltInRegistries.SOUND_EVENT while the class initializes, as
 * Minecraft does, but only for the sounds listed here; each one is variable range, and the
 * Holder.Reference fields are registered the same way, just returned as holders.
 */
public final class SoundEvents {
    /**
     * Minecraft registers this sound as block.amethyst_block.chime; most ids here lack the block.,
     * entity. or item. category that Minecraft's sound ids carry, so they are not Minecraft's ids.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst.block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst.block.resonate");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon.power.select");
    public static final SoundEvent BLAZE_AMBIENT = register("blaze.ambient");
    public static final SoundEvent BLAZE_SHOOT = register("blaze.shoot");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_INSIDE = register("bubble.column.upwards.inside");
    public static final SoundEvent BUCKET_EMPTY = register("bucket.empty");
    public static final SoundEvent BUCKET_EMPTY_LAVA = register("bucket.empty.lava");
    public static final SoundEvent BUCKET_FILL = register("bucket.fill");
    public static final SoundEvent BUCKET_FILL_LAVA = register("bucket.fill.lava");
    public static final SoundEvent CHEST_OPEN = register("chest.open");
    public static final SoundEvent CHEST_CLOSE = register("chest.close");
    public static final SoundEvent ENDER_DRAGON_AMBIENT = register("ender.dragon.ambient");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender.dragon.flap");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender.dragon.hurt");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender.dragon.growl");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman.teleport");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker.cast.spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker.prepare.attack");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge.use");
    public static final SoundEvent GENERIC_DRINK = register("generic.drink");
    public static final SoundEvent GENERIC_EAT = register("generic.eat");
    public static final SoundEvent GENERIC_SWIM = register("generic.swim");
    public static final SoundEvent GENERIC_HURT = register("generic.hurt");
    public static final SoundEvent GENERIC_DEATH = register("generic.death");
    public static final SoundEvent GENERIC_SPLASH = register("generic.splash");
    public static final SoundEvent HORSE_STEP = register("horse.step");
    public static final SoundEvent IRON_GOLEM_HURT = register("iron.golem.hurt");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron.golem.repair");
    public static final SoundEvent IRON_GOLEM_STEP = register("iron.golem.step");
    public static final SoundEvent PARROT_AMBIENT = register("parrot.ambient");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player.attack.sweep");
    public static final SoundEvent PLAYER_ATTACK_WEAK = register("player.attack.weak");
    public static final SoundEvent PLAYER_LEVELUP = register("player.levelup");
    public static final SoundEvent PLAYER_HURT = register("player.hurt");
    public static final SoundEvent PLAYER_DEATH = register("player.death");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience.orb.pickup");
    public static final SoundEvent ITEM_PICKUP = register("item.pickup");
    public static final SoundEvent ITEM_BREAK = register("item.break");
    public static final SoundEvent RAVAGER_AMBIENT = register("ravager.ambient");
    public static final SoundEvent RAVAGER_ATTACK = register("ravager.attack");
    public static final SoundEvent RAVAGER_DEATH = register("ravager.death");
    public static final SoundEvent RAVAGER_HURT = register("ravager.hurt");
    public static final SoundEvent RAVAGER_ROAR = register("ravager.roar");
    public static final SoundEvent RAVAGER_STUNNED = register("ravager.stunned");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn.anchor.charge");
    public static final SoundEvent SHIELD_BLOCK = register("shield.block");
    public static final SoundEvent VILLAGER_AMBIENT = register("villager.ambient");
    public static final SoundEvent VILLAGER_HURT = register("villager.hurt");
    public static final SoundEvent VILLAGER_DEATH = register("villager.death");
    public static final SoundEvent VILLAGER_YES = register("villager.yes");
    public static final SoundEvent VILLAGER_NO = register("villager.no");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden.sonic.boom");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning.bolt.thunder");
    public static final SoundEvent TOTEM_USE = register("totem.use");
    public static final SoundEvent FIRE_AMBIENT = register("fire.ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire.extinguish");
    public static final SoundEvent GLASS_BREAK = register("glass.break");
    public static final SoundEvent ANVIL_USE = register("anvil.use");
    public static final SoundEvent BOOK_PAGE_TURN = register("book.page.turn");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment.table.use");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
    public static final SoundEvent WOOD_BREAK = register("wood.break");
    public static final SoundEvent WOOD_STEP = register("wood.step");
    public static final SoundEvent WOOD_PLACE = register("wood.place");
    public static final SoundEvent WOOD_HIT = register("wood.hit");
    public static final SoundEvent WOOD_FALL = register("wood.fall");
    public static final SoundEvent STONE_BREAK = register("stone.break");
    public static final SoundEvent STONE_STEP = register("stone.step");
    public static final SoundEvent STONE_PLACE = register("stone.place");
    public static final SoundEvent STONE_HIT = register("stone.hit");
    public static final SoundEvent STONE_FALL = register("stone.fall");
    public static final SoundEvent GRASS_BREAK = register("grass.break");
    public static final SoundEvent GRASS_STEP = register("grass.step");
    public static final SoundEvent GRASS_PLACE = register("grass.place");
    public static final SoundEvent GRASS_HIT = register("grass.hit");
    public static final SoundEvent GRASS_FALL = register("grass.fall");
    public static final SoundEvent METAL_BREAK = register("metal.break");
    public static final SoundEvent METAL_STEP = register("metal.step");
    public static final SoundEvent METAL_PLACE = register("metal.place");
    public static final SoundEvent METAL_HIT = register("metal.hit");
    public static final SoundEvent METAL_FALL = register("metal.fall");
    public static final SoundEvent GLASS_STEP = register("glass.step");
    public static final SoundEvent GLASS_PLACE = register("glass.place");
    public static final SoundEvent GLASS_HIT = register("glass.hit");
    public static final SoundEvent GLASS_FALL = register("glass.fall");
    public static final SoundEvent WOOL_BREAK = register("wool.break");
    public static final SoundEvent WOOL_STEP = register("wool.step");
    public static final SoundEvent WOOL_PLACE = register("wool.place");
    public static final SoundEvent WOOL_HIT = register("wool.hit");
    public static final SoundEvent WOOL_FALL = register("wool.fall");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic.explode");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = registerForHolder("note.block.chime");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("note.block.bell");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HARP = registerForHolder("note.block.harp");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = registerForHolder("note.block.pling");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident.throw");
    public static final Holder.Reference<SoundEvent> TRIDENT_RETURN = registerForHolder("trident.return");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
