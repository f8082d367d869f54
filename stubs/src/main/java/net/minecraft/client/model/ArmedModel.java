// Stand-in for Minecraft's ArmedModel (net.minecraft.client.model): a model that can place held items at a hand.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
    void translateToHand(HumanoidArm side, PoseStack pose);
}
