// Stand-in for Minecraft's NbtOps (net.minecraft.nbt): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override public Tag createNumeric(Number value) {
        // Picks the tag by boxed type; Minecraft's NbtOps.createNumeric always returns a
        // DoubleTag.
        return switch (value) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    /** All-byte/int/long lists become array tags; other lists of one tag type become a ListTag; mixed lists wrap each element in a compound under "". */
    @Override public Tag createList(List<Tag> values) {
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof ByteTag)) {
            byte[] a = new byte[values.size()];
            for (int i = 0; i < a.length; i++) a[i] = ((ByteTag) values.get(i)).getAsByte();
            return new ByteArrayTag(a);
        }
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof IntTag)) {
            return new IntArrayTag(values.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        }
        if (!values.isEmpty() && values.stream().allMatch(t -> t instanceof LongTag)) {
            return new LongArrayTag(values.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        }
        ListTag list = new ListTag();
        boolean uniform = values.stream().map(Tag::getId).distinct().count() <= 1;
        for (Tag t : values) {
            if (uniform) list.add(t);
            else {
                // Every element of a mixed list is wrapped, compounds too; Minecraft leaves
                // compounds that are not wrappers unwrapped.
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                list.add(wrapper);
            }
        }
        return list;
    }

    @Override public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach((k, v) -> { if (v != EndTag.INSTANCE) tag.put(k, v); });
        return tag;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsByte() != 0) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<List<Tag>> getList(Tag input) {
        List<Tag> out = new ArrayList<>();
        switch (input) {
            case ListTag list -> {
                for (Tag t : list) {
                    out.add(t instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : t);
                }
            }
            case ByteArrayTag a -> { for (byte b : a.getAsArray()) out.add(ByteTag.valueOf(b)); }
            case IntArrayTag a -> { for (int i : a.getAsArray()) out.add(IntTag.valueOf(i)); }
            case LongArrayTag a -> { for (long l : a.getAsArray()) out.add(LongTag.valueOf(l)); }
            default -> { return DataResult.error(() -> "Not a list: " + input); }
        }
        return DataResult.success(out);
    }

    @Override public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) out.put(key, c.get(key));
        return DataResult.success(out);
    }

    @SuppressWarnings("unchecked")
    @Override public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (out == this) return (U) input.copy();
        return switch (input) {
            case EndTag e -> out.empty();
            case ByteTag b -> out.createByte(b.getAsByte());
            case ShortTag s -> out.createShort(s.getAsShort());
            case IntTag i -> out.createInt(i.getAsInt());
            case LongTag l -> out.createLong(l.getAsLong());
            case FloatTag f -> out.createFloat(f.getAsFloat());
            case DoubleTag d -> out.createDouble(d.getAsDouble());
            case StringTag s -> out.createString(s.getAsString());
            default -> DynamicOps.super.convertTo(out, input);
        };
    }

    @Override public String toString() { return "NBT"; }
}
