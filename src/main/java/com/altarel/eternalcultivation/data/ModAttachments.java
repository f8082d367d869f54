/*
 * Declares the mod's player data attachments under the eternal_cultivation namespace. Each
 * attachment pairs a default factory with a codec for saving, and each is marked copyOnDeath so
 * its value carries over to the respawned player. ATTACHMENT_TYPES must be registered on the mod
 * event bus before any of these suppliers is read.
 */
package com.altarel.eternalcultivation.data;

import com.mojang.serialization.Codec;
import com.altarel.eternalcultivation.sect.SectProgress;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private ModAttachments() { }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "eternal_cultivation");

    /**
     * Full cultivation record, starting from CultivationData.initial and saved through its own
     * codec.
     */
    public static final Supplier<AttachmentType<CultivationData>> CULTIVATION =
            ATTACHMENT_TYPES.register("cultivation", () -> AttachmentType.builder(CultivationData::initial)
                    .serialize(CultivationData.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Boolean flag that starts false for every player.
     */
    public static final Supplier<AttachmentType<Boolean>> ELIXIR_CONSUMED =
            ATTACHMENT_TYPES.register("elixir_consumed", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build());

    /**
     * The default comes from List::of, which is an immutable empty list, so callers must store a
     * new list rather than add to the default.
     */
    public static final Supplier<AttachmentType<List<String>>> CONSUMED_ELIXIRS =
            ATTACHMENT_TYPES.register("consumed_elixirs", () -> AttachmentType.builder(List::of)
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    /**
     * Free-form NBT that starts as a fresh empty tag for each holder.
     */
    public static final Supplier<AttachmentType<CompoundTag>> INNER_WORLD =
            ATTACHMENT_TYPES.register("inner_world", () -> AttachmentType.builder(CompoundTag::new)
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<CompoundTag>> IMMORTAL_JOURNEY =
            ATTACHMENT_TYPES.register("immortal_journey", () -> AttachmentType.builder(CompoundTag::new)
                    .serialize(CompoundTag.CODEC).copyOnDeath().build());

    /**
     * Integer counter that starts at 0.
     */
    public static final Supplier<AttachmentType<Integer>> QILIN_HUNT =
            ATTACHMENT_TYPES.register("qilin_hunt", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).copyOnDeath().build());

    public static final Supplier<AttachmentType<CompoundTag>> ASCENSION =
            ATTACHMENT_TYPES.register("ascension", () -> AttachmentType.builder(CompoundTag::new)
                    .serialize(CompoundTag.CODEC).copyOnDeath().build());

    /**
     * Integer counter that starts at 0 and is saved with Codec.INT.
     */
    public static final Supplier<AttachmentType<Integer>> GUARDIAN_HUNTS =
            ATTACHMENT_TYPES.register("guardian_hunts", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).copyOnDeath().build());

    public static final Supplier<AttachmentType<CompoundTag>> GUARDIAN_RETURN =
            ATTACHMENT_TYPES.register("guardian_return", () -> AttachmentType.builder(CompoundTag::new)
                    .serialize(CompoundTag.CODEC).copyOnDeath().build());

    /**
     * Sect progress, starting from SectProgress.initial and saved through its own codec.
     */
    public static final Supplier<AttachmentType<SectProgress>> SECT =
            ATTACHMENT_TYPES.register("sect", () -> AttachmentType.builder(SectProgress::initial)
                    .serialize(SectProgress.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * One-time flag that starts false and persists through death.
     */
    public static final Supplier<AttachmentType<Boolean>> SECT_GUIDE_SHOWN =
            ATTACHMENT_TYPES.register("sect_guide_shown", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build());

    /**
     * Starts false; copyOnDeath keeps the flag set after respawn.
     */
    public static final Supplier<AttachmentType<Boolean>> CODEX_RECEIVED =
            ATTACHMENT_TYPES.register("codex_received", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build());
}
