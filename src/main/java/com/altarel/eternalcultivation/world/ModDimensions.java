/*
 * Creates level keys in the "eternal_cultivation" namespace for five dimensions, and maps each
 * guardian kind to one of three realm keys and a display name. guardian and guardianName must stay
 * matched case by case, and isGuardian accepts exactly those three keys.
 */
package com.altarel.eternalcultivation.world;

import com.altarel.eternalcultivation.entity.GuardianKind;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Dimension keys and a guardian → realm mapping. */
public final class ModDimensions {
    public static final ResourceKey<Level> IMMORTAL_LANDS = key("immortal_lands");
    public static final ResourceKey<Level> SHATTERED_MERIDIAN = key("shattered_meridian");
    public static final ResourceKey<Level> CINDER_HEAVEN = key("cinder_heaven");
    public static final ResourceKey<Level> AZURE_EXPANSE = key("azure_expanse");
    public static final ResourceKey<Level> BLACKSTONE_REACHES = key("blackstone_reaches");

    private ModDimensions() {}

    /**
     * Each key pairs the dimension registry with the namespaced path.
     */
    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("eternal_cultivation", path));
    }

    /** The dimension key of a guardian's realm. */
    public static ResourceKey<Level> guardian(GuardianKind kind) {
        // With no default branch, a new GuardianKind constant fails compilation until every switch
        // handles it, and a null kind throws NullPointerException.
        return switch (kind) {
            case PHOENIX -> CINDER_HEAVEN;
            case DRAGON -> AZURE_EXPANSE;
            case XUANWU -> BLACKSTONE_REACHES;
        };
    }

    /** Display name of a guardian's realm. */
    public static String guardianName(GuardianKind kind) {
        return switch (kind) {
            case PHOENIX -> "Cinder Heaven";
            case DRAGON -> "Azure Expanse";
            case XUANWU -> "Blackstone Reaches";
        };
    }

    /**
     * IMMORTAL_LANDS or SHATTERED_MERIDIAN returns false, and a null dim throws
     * NullPointerException.
     */
    public static boolean isGuardian(ResourceKey<Level> dim) {
        return dim.equals(CINDER_HEAVEN) || dim.equals(AZURE_EXPANSE) || dim.equals(BLACKSTONE_REACHES);
    }
}
