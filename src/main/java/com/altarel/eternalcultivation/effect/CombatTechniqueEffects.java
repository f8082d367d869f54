/*
 * Sends the visual and sound side of combat techniques from the server. Most public methods hand
 * off to strike, which broadcasts one STRIKE payload between two points, or to volley, which
 * broadcasts each weapon flight that WeaponManifestations plans from the player's eye along an
 * aim. Each caller supplies its own sound and pitch, and strike callers also supply a stage count.
 * Both helpers finish by playing that sound at the player's block position. castBurst stands
 * apart: it plays the ki_gather sound and spawns a few enchant particles around the player.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class CombatTechniqueEffects {
    private CombatTechniqueEffects() {}

    /**
     * wanderingHand and demonGodHand take the technique from the caller, so the payload carries
     * whichever definition is passed; the other strike methods each name a fixed
     * TechniqueDefinition.
     */
    public static void wanderingHand(ServerPlayer player, TechniqueDefinition technique, Vec3 from, Vec3 to) {
        strike(player, technique, from, to, 25, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F);
    }

    /**
     * The integer given to strike becomes the payload's stage count; across these strike methods
     * it ranges from 20 to 40.
     */
    public static void stonebreakerFist(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.STONEBREAKER_FIST, from, to, 20, SoundEvents.PLAYER_ATTACK_STRONG, 0.8F);
    }

    public static void heavenShatteringFist(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.HEAVEN_SHATTERING_FIST, from, to, 28, SoundEvents.WARDEN_SONIC_BOOM, 0.8F);
    }

    public static void flowingWaterPalm(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.FLOWING_WATER_PALM, from, to, 24, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F);
    }

    public static void greatVoidPalm(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.GREAT_VOID_PALM, from, to, 32, SoundEvents.EVOKER_CAST_SPELL, 0.65F);
    }

    public static void tenDirectionsDivineFist(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.TEN_DIRECTIONS_DIVINE_FIST, from, to, 34, SoundEvents.WARDEN_SONIC_BOOM, 0.55F);
    }

    public static void heavenlyJudgmentPalm(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        strike(player, TechniqueDefinition.HEAVENLY_JUDGMENT_PALM, from, to, 40, SoundEvents.BEACON_POWER_SELECT, 0.65F);
    }

    public static void demonGodHand(ServerPlayer player, TechniqueDefinition technique, Vec3 from, Vec3 to) {
        strike(player, technique, from, to, 36, SoundEvents.WARDEN_SONIC_BOOM, 0.55F);
    }

    /**
     * volley always starts at the player's eye position, so this direction is the only geometry it
     * uses.
     */
    public static void demonGodSaber(ServerPlayer player, Vec3 direction) {
        volley(player, TechniqueDefinition.HEAVENLY_DEMON_GOD_SABER, direction, SoundEvents.PLAYER_ATTACK_SWEEP, 0.55F);
    }

    public static void threefoldSwordArt(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to) {
        volley(player, TechniqueDefinition.THREEFOLD_SWORD_ART, direction, SoundEvents.PLAYER_ATTACK_SWEEP, 1.25F);
    }

    public static void sevenStarsSwordCanon(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to, double radius) {
        volley(player, TechniqueDefinition.SEVEN_STARS_SWORD_CANON, direction, SoundEvents.AMETHYST_BLOCK_CHIME, 1.25F);
    }

    public static void mountainCleavingSaber(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to, double radius) {
        volley(player, TechniqueDefinition.MOUNTAIN_CLEAVING_SABER, direction, SoundEvents.PLAYER_ATTACK_STRONG, 0.5F);
    }

    public static void azureDragonSpearArt(ServerPlayer player, Vec3 from, Vec3 direction, Vec3 to, double radius) {
        volley(player, TechniqueDefinition.AZURE_DRAGON_SPEAR_ART, direction, SoundEvents.TRIDENT_THROW.value(), 0.75F);
    }

    /** Broadcast the planned weapon flights and play the technique's sound at the caster. */
    private static void volley(ServerPlayer player, TechniqueDefinition technique, Vec3 aim, SoundEvent sound, float pitch) {
        for (CultivationVisualPayload flight : WeaponManifestations.plan(player, technique, player.getEyePosition(), aim)) {
            flight.broadcast(player.serverLevel());
        }
        // With null as the excluded player, the caster hears the sound along with everyone else
        // nearby.
        player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, pitch);
    }

    private static void strike(ServerPlayer player, TechniqueDefinition technique, Vec3 from, Vec3 to,
            int stages, SoundEvent sound, float pitch) {
        // Clients receive the technique as its enum ordinal, so reordering TechniqueDefinition
        // changes which technique each number names. The radius is clamped to 1.25..64, so an
        // areaRadius of 0.5 is sent as 1.25 and 100 as 64.
        new CultivationVisualPayload(CultivationVisualPayload.STRIKE, technique.ordinal(), player.getId(), from, to, stages,
                (float) Math.clamp(technique.areaRadius(), 1.25, 64.0))
                .broadcast(player.serverLevel());
        player.serverLevel().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, pitch);
    }

    /**
     * Spawns four enchant particles one block above the player's feet, spread 0.2, 0.25 and 0.2 on
     * x, y and z.
     */
    public static void castBurst(ServerPlayer player, TechniqueDefinition technique) {
        TechniqueSounds.play(player.serverLevel(), player.position(), "ki_gather", 0.45F);
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0, player.getZ(),
                4, 0.2, 0.25, 0.2, 0.01);
    }
}
