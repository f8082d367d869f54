// Stand-in for Minecraft's LongTag (net.minecraft.nbt): holds one long.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;

    public LongTag(long data) { this.data = data; }

    /**
     * Always new; Minecraft reuses cached small-value tags.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}
