// Stand-in for Minecraft's MobEffect (net.minecraft.world.effect): an effect kind with a category and colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    /**
     * Stays effect.unregistered unless named is called; Minecraft derives it from the registry id.
     */
    private String descriptionId = "effect.unregistered";

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect named(String id) {
        this.descriptionId = "effect.minecraft." + id;
        return this;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
