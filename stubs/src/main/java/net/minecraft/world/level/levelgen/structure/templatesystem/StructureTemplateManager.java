// Stand-in for Minecraft's StructureTemplateManager (net.minecraft.world.level.levelgen.structure.templatesystem): named templates kept in memory.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }

    /**
     * Only looks in memory, unlike Minecraft, which also loads templates from generated files and
     * resources.
     */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }

    public void register(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }

    public void remove(ResourceLocation id) {
        templates.remove(id);
    }
}
