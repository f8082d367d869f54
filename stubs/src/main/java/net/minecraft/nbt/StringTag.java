// Stand-in for Minecraft's StringTag (net.minecraft.nbt): holds one string.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    public StringTag(String data) { this.data = data; }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public String getAsString() { return data; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && data.equals(t.data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * Always double-quotes; Minecraft single-quotes text whose first quote is double.
     */
    @Override public String toString() { return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
