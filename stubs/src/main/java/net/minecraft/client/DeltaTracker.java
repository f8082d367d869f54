// Stand-in for Minecraft's DeltaTracker (net.minecraft.client): frame timing values.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = of(0.0F);
    DeltaTracker ONE = of(1.0F);

    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    static DeltaTracker of(float partialTick) {
        return new DeltaTracker() {
            @Override public float getGameTimeDeltaTicks() { return partialTick; }
            @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
            @Override public float getRealtimeDeltaTicks() { return partialTick; }
        };
    }
}
