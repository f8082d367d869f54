// Stand-in for Minecraft's AttributeMap (net.minecraft.world.entity.ai.attributes): an entity's live attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** Attributes the type's supplier does not list are created on demand at their default value. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // An attribute the supplier does not list gets a fresh default instance here, where
        // vanilla returns null, and the dirty callback is a no-op, so changes are never tracked.
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeInstance made = supplier.createInstance(i -> { }, a);
            return made != null ? made : new AttributeInstance(a, i -> { });
        });
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute) || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return attributes.values();
    }

}
