// Stand-in for Titanium's RedstoneManager (com.hrznstudio.titanium.block.redstone): a machine's redstone mode.
package com.hrznstudio.titanium.block.redstone;

public class RedstoneManager<T> {
    private T action;

    public RedstoneManager(T action) { this.action = action; }

    public T getAction() { return action; }
    public void setAction(T action) { this.action = action; }
}
