// Stand-in for NeoForge SPI's IModInfo (net.neoforged.neoforgespi.language): a mod's id, name and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
    String getDisplayName();
    Version getVersion();

    /** Plain version value; toString gives the version text. */
    record Version(String text) {
        @Override public String toString() { return text; }
    }
}
