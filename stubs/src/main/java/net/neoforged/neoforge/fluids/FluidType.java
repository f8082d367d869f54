// Stand-in for NeoForge's FluidType (net.neoforged.neoforge.fluids): physical properties, sounds and client extensions shared by a fluid's forms.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    private final String descriptionId;
    private final int lightLevel;
    private final int density;
    private final int temperature;
    private final int viscosity;
    private final boolean canConvertToSource;
    private final boolean canSwim;
    private final boolean canDrown;
    private final boolean supportsBoating;
    private final float motionScale;
    private final Map<SoundAction, SoundEvent> sounds;
    private IClientFluidTypeExtensions clientExtensions;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
        this.temperature = properties.temperature;
        this.viscosity = properties.viscosity;
        this.canConvertToSource = properties.canConvertToSource;
        this.canSwim = properties.canSwim;
        this.canDrown = properties.canDrown;
        this.supportsBoating = properties.supportsBoating;
        this.motionScale = properties.motionScale;
        this.sounds = Map.copyOf(properties.sounds);
    }

    /** The fluid type of a fluid from this stand-in (BaseFlowingFluid), or null. */
    public static FluidType of(Fluid fluid) {
        return fluid instanceof BaseFlowingFluid flowing ? flowing.getFluidType() : null;
    }

    public String getDescriptionId() { return descriptionId; }
    public int getLightLevel() { return lightLevel; }
    public int getDensity() { return density; }
    public int getTemperature() { return temperature; }
    public int getViscosity() { return viscosity; }
    /**
     * NeoForge's forms of these checks take the fluid state, entity or boat concerned, and its
     * motionScale takes an entity and returns a double. Here each one just returns the stored
     * setting.
     */
    public boolean canConvertToSource() { return canConvertToSource; }
    public boolean canSwim() { return canSwim; }
    public boolean canDrown() { return canDrown; }
    public boolean supportsBoating() { return supportsBoating; }
    public float motionScale() { return motionScale; }
    public SoundEvent getSound(SoundAction action) { return sounds.get(action); }

    /** Client hooks; called once, the extension it hands out is kept. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public IClientFluidTypeExtensions clientExtensions() {
        if (clientExtensions == null) {
            IClientFluidTypeExtensions[] found = {IClientFluidTypeExtensions.DEFAULT};
            initializeClient(ext -> found[0] = ext);
            clientExtensions = found[0];
        }
        return clientExtensions;
    }

    @Override
    public String toString() { return "FluidType[" + descriptionId + "]"; }

    public static final class Properties {
        private String descriptionId = "fluid";
        private int lightLevel = 0;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private boolean canConvertToSource = false;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean supportsBoating = false;
        private float motionScale = 0.014F;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }
        public Properties lightLevel(int lightLevel) { this.lightLevel = lightLevel; return this; }
        public Properties density(int density) { this.density = density; return this; }
        public Properties temperature(int temperature) { this.temperature = temperature; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties canConvertToSource(boolean canConvertToSource) { this.canConvertToSource = canConvertToSource; return this; }
        public Properties canSwim(boolean canSwim) { this.canSwim = canSwim; return this; }
        public Properties canDrown(boolean canDrown) { this.canDrown = canDrown; return this; }
        public Properties supportsBoating(boolean supportsBoating) { this.supportsBoating = supportsBoating; return this; }
        public Properties motionScale(double motionScale) { this.motionScale = (float) motionScale; return this; }
        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }
    }
}
