// Stand-in for Minecraft's TerrainAdjustment (net.minecraft.world.level.levelgen.structure): how terrain blends around a structure.
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment {
    NONE, BURY, BEARD_THIN, BEARD_BOX, ENCAPSULATE;

    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
