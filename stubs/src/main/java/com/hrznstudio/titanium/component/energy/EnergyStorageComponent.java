// Stand-in for Titanium's EnergyStorageComponent (com.hrznstudio.titanium.component.energy): stored energy of a machine.
package com.hrznstudio.titanium.component.energy;

/**
 * Unlike Titanium's component, this has no receiveEnergy or extractEnergy.
 */
public class EnergyStorageComponent<T> {
    private final int capacity;
    private int energy;

    public EnergyStorageComponent(int capacity) { this.capacity = capacity; }

    public int getEnergyStored() { return energy; }
    public int getMaxEnergyStored() { return capacity; }
    public void setEnergyStored(int energy) { this.energy = Math.max(0, Math.min(capacity, energy)); }
}
