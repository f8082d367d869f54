// Stand-in for NeoForge's AttachmentHolder (net.neoforged.neoforge.attachment): map-backed attachment storage with codec save/load and copy-on-death.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DataResult;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override
    public final boolean hasAttachments() { return attachments != null && !attachments.isEmpty(); }

    @Override
    public final boolean hasData(AttachmentType<?> type) { return attachments != null && attachments.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.createDefault();
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data);
        return (T) map().put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    /** Encodes every serializable attachment with its codec, keyed by registry id; null if none. */
    public final CompoundTag serializeAttachments() {
        if (attachments == null) return null;
        // An existing map with nothing serializable still yields an empty tag here, whereas
        // NeoForge returns null when no attachment was written.
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            Tag encoded = encode(entry.getKey(), entry.getValue());
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (encoded != null && id != null) tag.put(id.toString(), encoded);
        }
        return tag;
    }

    /** Reads attachments written by serializeAttachments; unknown ids are skipped. */
    public final void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            // Unknown ids are skipped silently here, while NeoForge logs an error for each unknown
            // attachment id before skipping it.
            if (type == null || !type.isSerializable()) continue;
            decodeInto(type, tag.get(key));
        }
    }

    /** Copies copyOnDeath attachments (or all serializable ones when not a death) from another holder, via their codecs. */
    public final void copyAttachmentsFrom(AttachmentHolder from, boolean isDeath) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (!type.isSerializable() || isDeath && !type.copyOnDeath()) continue;
            Tag encoded = encode(type, entry.getValue());
            if (encoded != null) decodeInto(type, encoded);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value) {
        if (!type.isSerializable()) return null;
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    private <T> void decodeInto(AttachmentType<T> type, Tag tag) {
        DataResult<T> result = type.codec().parse(NbtOps.INSTANCE, tag);
        result.result().ifPresent(value -> map().put(type, value));
    }
}
