// Stand-in for Minecraft's ByteArrayTag (net.minecraft.nbt): holds a byte array.
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsArray() { return data; }
    public int size() { return data.length; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    /**
     * Prints the Java array form such as [1, 2] rather than the SNBT form with its B; prefix and b
     * suffixes that Minecraft produces.
     */
    @Override public String getAsString() { return Arrays.toString(data); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return getAsString(); }
}
