// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model): baked-model store; nothing is loaded.
package net.minecraft.client.resources.model;

public class ModelManager {
}
