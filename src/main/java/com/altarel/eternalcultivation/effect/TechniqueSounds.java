/*
 * Registers the mod's technique sound events and plays them on the server. A static block
 * registers eight names with the deferred register and keeps each returned supplier in a map keyed
 * by name. play looks up a name and plays it to nearby players; release and impact choose a name
 * from a technique's category or enum name.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechniqueSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "eternal_cultivation");
    /**
     * Filled only by the static block below; play reads it, so an unknown id finds no entry.
     */
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();

    static {
        // Each name is registered under the eternal_cultivation namespace as a variable-range
        // sound event with the same path.
        for (var name : List.of("ki_gather", "sword_release", "saber_release", "spear_release",
                "palm_release", "jade_impact", "demon_impact", "breakthrough")) {
            EVENTS.put(name, SOUNDS.register(name,
                    () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                            "eternal_cultivation", name))));
        }
    }

    private TechniqueSounds() {}

    public static void play(ServerLevel level, Vec3 origin, String id, float volume) {
        var event = EVENTS.get(id);
        // An unknown id is silently ignored; the null player makes the sound audible to everyone
        // in range, and the pitch varies between 0.97 and 1.03.
        if (event != null) level.playSound(null, origin.x, origin.y, origin.z, event.get(),
                SoundSource.PLAYERS, volume, 0.97f + level.random.nextFloat() * 0.06f);
    }

    public static void release(ServerLevel level, Vec3 origin, TechniqueDefinition technique) {
        // Any category other than sword, saber or spear uses the palm release sound.
        String id = switch (technique.category()) {
            case SWORD -> "sword_release";
            case SABER -> "saber_release";
            case SPEAR -> "spear_release";
            default -> "palm_release";
        };
        play(level, origin, id, 0.7f);
    }

    public static void impact(ServerLevel level, Vec3 origin, TechniqueDefinition technique) {
        // Any technique whose enum name contains DEMON gets the demon impact sound; all others get
        // the jade impact sound.
        play(level, origin, technique.name().contains("DEMON") ? "demon_impact" : "jade_impact", 0.7f);
    }
}
