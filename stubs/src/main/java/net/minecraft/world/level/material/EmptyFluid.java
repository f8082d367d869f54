// Stand-in for Minecraft's EmptyFluid (net.minecraft.world.level.material): "no fluid here".
package net.minecraft.world.level.material;

public class EmptyFluid extends Fluid {
    @Override public boolean isEmpty() { return true; }
    @Override protected float getExplosionResistance() { return 0.0F; }
}
