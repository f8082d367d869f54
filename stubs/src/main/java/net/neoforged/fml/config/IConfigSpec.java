// Stand-in for FML's IConfigSpec (net.neoforged.fml.config): a config spec that can load and save its values.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads values from the file (if it exists) and remembers the file for save(); null means memory only. */
    void load(Path file);
    void save();
    boolean isEmpty();
}
