// Stand-in for Minecraft's ByteTag (net.minecraft.nbt): holds one byte.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    private final byte data;

    public ByteTag(byte data) { this.data = data; }

    /**
     * Always allocates a new tag, where Minecraft returns a cached tag for each byte value.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
