// Stand-in for FML's ModContainer (net.neoforged.fml): one loaded mod with its info, event bus and configs.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    /** Folder config files are written to; null keeps configs in memory only. */
    public static Path configDir;

    public ModContainer(String modId, String version) {
        this(modId, version, BusBuilder.builder().build());
    }

    public ModContainer(String modId, String version, IEventBus eventBus) {
        IModInfo.Version v = new IModInfo.Version(version);
        this.modInfo = new IModInfo() {
            @Override public String getModId() { return modId; }
            // The display name is always the mod id in this stub, while the public class reads it
            // from the mod's metadata.
            @Override public String getDisplayName() { return modId; }
            @Override public Version getVersion() { return v; }
        };
        this.eventBus = eventBus;
    }

    public String getModId() { return modInfo.getModId(); }
    public IModInfo getModInfo() { return modInfo; }
    public IEventBus getEventBus() { return eventBus; }
    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, this, fileName);
        configs.add(config);
        config.load(configDir == null ? null : configDir.resolve(fileName));
    }
}
