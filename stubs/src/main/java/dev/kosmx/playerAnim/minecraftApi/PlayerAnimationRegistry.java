// Stand-in for PlayerAnimator's PlayerAnimationRegistry (dev.kosmx.playerAnim.minecraftApi): loaded animation clips by id.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.IPlayable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> ANIMATIONS = new ConcurrentHashMap<>();

    private PlayerAnimationRegistry() {}

    /** The clip, or null when none was loaded under that id. */
    public static IPlayable getAnimation(ResourceLocation id) { return ANIMATIONS.get(id); }

    public static void registerAnimation(ResourceLocation id, IPlayable animation) { ANIMATIONS.put(id, animation); }

    public static Map<ResourceLocation, IPlayable> getAnimations() { return Map.copyOf(ANIMATIONS); }
}
