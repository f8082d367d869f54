// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): a ByteBuf wrapper (shares the source's bytes and indices) with game helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public ByteBuf source() { return buf; }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(buf, value); return this; }
    public int readVarInt() { return VarInt.read(buf); }
    public FriendlyByteBuf writeVarLong(long value) { VarLong.write(buf, value); return this; }
    public long readVarLong() { return VarLong.read(buf); }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }
    public FriendlyByteBuf writeUtf(String text, int maxLength) { Utf8String.write(buf, text, maxLength); return this; }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    public String readUtf(int maxLength) { return Utf8String.read(buf, maxLength); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }
    public UUID readUUID() { return new UUID(buf.readLong(), buf.readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { buf.writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(buf.readLong()); }

    public void writeVec3(Vec3 vec) {
        buf.writeDouble(vec.x);
        buf.writeDouble(vec.y);
        buf.writeDouble(vec.z);
    }
    public Vec3 readVec3() { return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends net.minecraft.core.Registry<T>> registryKey) {
        return ResourceKey.create(registryKey, readResourceLocation());
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        // A non-compound tag is written as absent here; Minecraft's writeNbt writes any tag, with
        // null sent as an end tag.
        ByteBufCodecs.OPTIONAL_COMPOUND_TAG.encode(buf, Optional.ofNullable(tag instanceof CompoundTag c ? c : null));
        return this;
    }
    public CompoundTag readNbt() { return ByteBufCodecs.OPTIONAL_COMPOUND_TAG.decode(buf).orElse(null); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) { ByteBufCodecs.BYTE_ARRAY.encode(buf, bytes); return this; }
    public byte[] readByteArray() { return ByteBufCodecs.BYTE_ARRAY.decode(buf); }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }
    public int[] readVarIntArray() {
        // No length cap here; Minecraft's readVarIntArray rejects a length above the readable byte
        // count with a DecoderException.
        int[] out = new int[readVarInt()];
        for (int i = 0; i < out.length; i++) out[i] = readVarInt();
        return out;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeVarInt(values.size());
        for (T v : values) encoder.encode(this, v);
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        int size = readVarInt();
        C out = factory.apply(size);
        for (int i = 0; i < size; i++) out.add(decoder.decode(this));
        return out;
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) { return readCollection(ArrayList::new, decoder); }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keys, StreamEncoder<? super FriendlyByteBuf, V> values) {
        writeVarInt(map.size());
        map.forEach((k, v) -> { keys.encode(this, k); values.encode(this, v); });
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keys,
                                                 StreamDecoder<? super FriendlyByteBuf, V> values) {
        int size = readVarInt();
        M out = factory.apply(size);
        for (int i = 0; i < size; i++) out.put(keys.decode(this), values.decode(this));
        return out;
    }

    public <T> void writeOptional(Optional<T> value, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> encoder.encode(this, v));
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        return readBoolean() ? Optional.of(decoder.decode(this)) : Optional.empty();
    }

    public <T> void writeNullable(T value, StreamEncoder<? super FriendlyByteBuf, T> encoder) { writeOptional(Optional.ofNullable(value), encoder); }

    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> decoder) { return readOptional(decoder).orElse(null); }
}
