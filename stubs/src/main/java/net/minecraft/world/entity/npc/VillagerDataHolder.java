// Stand-in for Minecraft's VillagerDataHolder (net.minecraft.world.entity.npc): something with villager data.
package net.minecraft.world.entity.npc;

public interface VillagerDataHolder {
    VillagerData getVillagerData();

    void setVillagerData(VillagerData data);
}
