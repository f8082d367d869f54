// Stand-in for Advanced Loot Info's IPlugin (com.yanny.ali.api): a loot-info plugin.
package com.yanny.ali.api;

public interface IPlugin {
    String getModId();

    default void registerCommon(ICommonRegistry registry) {}
}
