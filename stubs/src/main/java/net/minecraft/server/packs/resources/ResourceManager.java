// Stand-in for Minecraft's ResourceManager (net.minecraft.server.packs.resources): opens resources by location.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    BufferedReader openAsReader(ResourceLocation location) throws IOException;
}
