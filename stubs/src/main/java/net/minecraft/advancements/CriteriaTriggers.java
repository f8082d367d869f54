// Stand-in for Minecraft's CriteriaTriggers (net.minecraft.advancements): the vanilla triggers used.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;

public final class CriteriaTriggers {
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();

    private CriteriaTriggers() {
    }
}
