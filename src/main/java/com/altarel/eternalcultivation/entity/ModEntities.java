/*
 * Declares the mod's entity types through one deferred register and supplies their attribute sets.
 * Each builder lambda runs only when the register is processed, so holder get() calls belong after
 * registration. The three guardian types share one helper that captures the GuardianKind, and
 * attributes maps every declared type, including each guardian kind, to its attribute builder.
 */
package com.altarel.eternalcultivation.entity;

import com.altarel.eternalcultivation.immortal.ImmortalEntity;
import com.altarel.eternalcultivation.progression.MeridianReflection;
import com.altarel.eternalcultivation.sect.SectCultivator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    /**
     * Declared before every holder because static fields initialize in textual order, and each
     * holder below calls TYPES.register during that initialization.
     */
    public static final DeferredRegister<EntityType<?>> TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "eternal_cultivation");

    /**
     * A large, fire-immune monster tracked within 12 chunks that sends position updates every 2
     * ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<JadeflameQilin>> JADEFLAME_QILIN =
        TYPES.register("jadeflame_qilin", () -> EntityType.Builder.of(JadeflameQilin::new, MobCategory.MONSTER)
        .sized(3.8F, 6.0F).eyeHeight(4.5F).fireImmune().clientTrackingRange(12).updateInterval(2)
        .build("eternal_cultivation:jadeflame_qilin"));

    private ModEntities() {
    }

    public static final DeferredHolder<EntityType<?>, EntityType<ImmortalEntity>> IMMORTAL =
        TYPES.register("immortal", () -> EntityType.Builder.of(ImmortalEntity::new, MobCategory.CREATURE)
            .sized(0.6F, 1.95F).eyeHeight(1.7F).fireImmune().clientTrackingRange(8)
            .build("eternal_cultivation:immortal"));

    public static final DeferredHolder<EntityType<?>, EntityType<MeridianReflection>>
        MERIDIAN_REFLECTION = TYPES.register("meridian_reflection",
        () -> EntityType.Builder.of(MeridianReflection::new, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).fireImmune().clientTrackingRange(8).updateInterval(2)
            .build("eternal_cultivation:meridian_reflection"));

    /**
     * Guardian types differ only in kind and hitbox size; the helper supplies the shared settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CelestialGuardian>>
        CINDERWING_PHOENIX = guardian(GuardianKind.PHOENIX, 3.8F, 6.0F);

    public static final DeferredHolder<EntityType<?>, EntityType<CelestialGuardian>>
        TIDAL_AZURE_DRAGON = guardian(GuardianKind.DRAGON, 5.8F, 6.4F);

    public static final DeferredHolder<EntityType<?>, EntityType<CelestialGuardian>>
        BLACKSTONE_XUANWU = guardian(GuardianKind.XUANWU, 7.2F, 6.5F);

    /**
     * Registers under the kind's id, giving the phoenix an eye height of 4.6 and the other kinds
     * 3.0.
     */
    private static DeferredHolder<EntityType<?>, EntityType<CelestialGuardian>> guardian(
            GuardianKind kind, float width, float height) {
        return TYPES.register(kind.id,
            () -> EntityType.Builder.<CelestialGuardian>of((type, level) -> new CelestialGuardian(type, level, kind),
                    MobCategory.MONSTER).sized(width, height)
                .eyeHeight(kind == GuardianKind.PHOENIX ? 4.6F : 3.0F).fireImmune()
                .clientTrackingRange(14).updateInterval(2)
                .build("eternal_cultivation:" + kind.id));
    }

    /**
     * Resolves a kind to its registered type; the switch lists each of the three kinds, and get
     * only works once the register has been populated.
     */
    public static EntityType<CelestialGuardian> guardian(GuardianKind kind) {
        return switch (kind) {
            case PHOENIX -> CINDERWING_PHOENIX.get();
            case DRAGON -> TIDAL_AZURE_DRAGON.get();
            case XUANWU -> BLACKSTONE_XUANWU.get();
        };
    }

    public static final DeferredHolder<EntityType<?>, EntityType<SectCultivator>> SECT_CULTIVATOR =
        TYPES.register("sect_cultivator",
            () -> EntityType.Builder.of(SectCultivator::new, MobCategory.CREATURE)
                .sized(0.6F, 1.95F).eyeHeight(1.7F).fireImmune().clientTrackingRange(8)
                .build("eternal_cultivation:sect_cultivator"));

    /**
     * Supplies attribute sets to the event: one for each single-type entity plus one for every
     * GuardianKind, reached through the guardian lookup above.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(IMMORTAL.get(), ImmortalEntity.attributes().build());
        event.put(MERIDIAN_REFLECTION.get(), MeridianReflection.attributes().build());
        event.put(JADEFLAME_QILIN.get(), JadeflameQilin.createAttributes().build());
        for (GuardianKind kind : GuardianKind.values()) {
            event.put(guardian(kind), CelestialGuardian.attributes(kind).build());
        }
        event.put(SECT_CULTIVATOR.get(), SectCultivator.attributes().build());
    }
}
