// Stand-in for Minecraft's SyncedDataHolder (net.minecraft.network.syncher): notified when synced values change.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
