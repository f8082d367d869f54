// Stand-in for NeoForge's ICondition (net.neoforged.neoforge.common.conditions): a data-load condition with its codec.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may look at while data loads; the stand-in carries nothing. */
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
