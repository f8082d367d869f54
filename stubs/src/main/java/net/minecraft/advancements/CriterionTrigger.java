// Stand-in for Minecraft's CriterionTrigger (net.minecraft.advancements): a kind of game event advancements can listen to.
package net.minecraft.advancements;

public interface CriterionTrigger<T> {
}
