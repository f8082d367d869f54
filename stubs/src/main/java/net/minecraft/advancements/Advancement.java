// Stand-in for Minecraft's Advancement (net.minecraft.advancements): parent link and criteria requirements (no display/rewards logic).
package net.minecraft.advancements;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, AdvancementRequirements requirements) {
    public static Advancement of(AdvancementRequirements requirements) {
        return new Advancement(Optional.empty(), requirements);
    }

    public boolean isRoot() {
        return parent.isEmpty();
    }
}
