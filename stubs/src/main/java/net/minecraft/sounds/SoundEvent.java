// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds): a sound id with an optional fixed range (playback is a no-op).
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds a sound id and an optional fixed range as Minecraft does; without a fixed range, getRange
 * gives 16 blocks, or 16 times any volume above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, range, true);
    }

    public ResourceLocation getLocation() { return location; }

    public Optional<Float> fixedRange() { return newSystem ? Optional.of(range) : Optional.empty(); }

    /** Hearing distance for a given volume. */
    public float getRange(float volume) {
        return newSystem ? range : volume > 1.0F ? 16.0F * volume : 16.0F;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
