// Stand-in for Minecraft's NumericTag (net.minecraft.nbt): base of number tags with conversions.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public short getAsShort() { return getAsNumber().shortValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }
    public float getAsFloat() { return getAsNumber().floatValue(); }

    @Override public String getAsString() { return String.valueOf(getAsNumber()); }
    @Override public NumericTag copy() { return this; }

    @Override public boolean equals(Object o) {
        // Number.equals makes NaN equal itself and 0.0 differ from -0.0; Minecraft's FloatTag and
        // DoubleTag use ==.
        return o instanceof NumericTag t && t.getId() == getId() && t.getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    @Override public String toString() { return getAsString(); }
}
