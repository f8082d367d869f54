// Stand-in for Minecraft's VillagerProfession (net.minecraft.world.entity.npc): a villager job, by name only.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession NITWIT = new VillagerProfession("nitwit");

    @Override
    public String toString() {
        return name;
    }
}
