// Stand-in for Minecraft's IntTag (net.minecraft.nbt): holds one int.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    public IntTag(int data) { this.data = data; }

    /**
     * Always new; Minecraft reuses cached small-value tags.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}
