// Stand-in for Titanium's RedstoneAction (com.hrznstudio.titanium.block.redstone): how a machine reacts to redstone.
package com.hrznstudio.titanium.block.redstone;

public enum RedstoneAction { IGNORE, NO_POWER, WITH_POWER, ONCE }
