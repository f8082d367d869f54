/*
 * Extends the player model so cultivator mobs strike a casting pose and breathe. The cast pose
 * runs on a timeline of up to 100 ticks measured from the entity's castStarted time, and
 * per-category arm and body angles are blended in with smoothstep curves. When no cast is active
 * and the mob is nearly still, elders and scholars hold a folded-arm idle. The overlay parts are
 * copied from the base parts last, so they follow the final pose.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.effect.NpcCastPose;
import com.altarel.eternalcultivation.immortal.ImmortalEntity;
import com.altarel.eternalcultivation.sect.SectCultivator;
import com.altarel.eternalcultivation.technique.TechniqueChoreography;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.PathfinderMob;

public final class CultivatorModel<T extends PathfinderMob & NpcCastPose> extends PlayerModel<T> {
	private static final TechniqueDefinition[] ARTS = TechniqueDefinition.values();

	public CultivatorModel(ModelPart root) {
		super(root, false);
	}

	/**
	 * Clamps to [0, 1], then applies smoothstep: 0.5 maps to 0.5 and 0.25 to 0.15625.
	 */
	private static float smooth(double value) {
		value = Math.clamp(value, 0.0, 1.0);
		return (float)(value * value * (3.0 - 2.0 * value));
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float yaw, float pitch) {
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, yaw, pitch);
		// The entity id shifts the phase so nearby cultivators do not breathe in unison.
		float breathing = (float)Math.sin((ageInTicks + entity.getId() * 7) * Math.PI / 40.0) * 0.018F;
		int art = entity.castArt();
		// ageInTicks minus tickCount leaves the partial tick, so age counts ticks since the cast
		// started with smooth frames.
		double age = entity.level().getGameTime() - entity.castStarted() + ageInTicks - entity.tickCount;
		if (art >= 0 && art < ARTS.length && age >= 0 && age < 100) {
			TechniqueDefinition technique = ARTS[art];
			int strikeBase = entity instanceof ImmortalEntity ? 32 : 30;
			// Raise over 10 ticks, snap over 3 ticks at strike, hold, then release over 12. For
			// example, for a non-immortal whose preparation is 0, strike is 30 and at age 5 active
			// is 0.5, so the right arm sits halfway between its base pose and the prepare angle.
			double strike = strikeBase + TechniqueChoreography.preparation(technique);
			float prepare = smooth(age / 10.0);
			float impact = smooth((age - strike) / 3.0);
			float recover = 1.0F - smooth((age - strike - 10.0) / 12.0);
			float active = prepare * recover;
			float rightPrepare = -1.15F;
			float leftPrepare = -0.80F;
			float rightYaw = -0.45F;
			float leftYaw = 0.50F;
			float bodyYaw = -0.15F;
			switch (technique.category()) {
				case SWORD -> {
					rightPrepare = -1.90F;
					leftPrepare = -1.15F;
					rightYaw = -0.60F;
					bodyYaw = -0.28F;
				}
				case SABER -> {
					rightPrepare = -2.85F;
					leftPrepare = -2.20F;
					rightYaw = -0.10F;
					leftYaw = 0.15F;
					bodyYaw = -0.22F;
				}
				case SPEAR -> {
					rightPrepare = -0.80F;
					leftPrepare = -1.45F;
					rightYaw = -0.80F;
					leftYaw = 0.65F;
					bodyYaw = -0.38F;
				}
				case PALM -> {
					rightPrepare = technique == TechniqueDefinition.HEAVENLY_JUDGMENT_PALM ? -2.80F : -1.35F;
					leftPrepare = -0.75F;
				}
				default -> {
				}
			}
			rightArm.xRot = lerp(rightArm.xRot, lerp(rightPrepare, -1.55F, impact), active);
			leftArm.xRot = lerp(leftArm.xRot, lerp(leftPrepare, -1.25F, impact), active);
			rightArm.yRot = lerp(rightArm.yRot, lerp(rightYaw, 0.10F, impact), active);
			leftArm.yRot = lerp(leftArm.yRot, lerp(leftYaw, 0.20F, impact), active);
			// The body turns into the strike, then swings back past center by 45 percent of the
			// same angle on impact.
			body.yRot += lerp(bodyYaw, -bodyYaw * 0.45F, impact) * active;
			rightArm.zRot -= 0.12F * active;
			leftArm.zRot += 0.10F * active;
		} else if (limbSwingAmount < 0.08F) {
			// Fades the idle pose out as walking starts and drops it fully at a limbSwingAmount of
			// 0.08.
			float idle = 1.0F - Math.clamp(limbSwingAmount / 0.08F, 0.0F, 1.0F);
			boolean elder = entity instanceof ImmortalEntity immortal
					? immortal.rank() > 0
					: entity instanceof SectCultivator cultivator && cultivator.role() >= 5;
			boolean scholar = entity instanceof SectCultivator cultivator && cultivator.role() == 2;
			if (elder || scholar) {
				rightArm.xRot += (-0.35F + breathing) * idle;
				leftArm.xRot += (-0.35F - breathing) * idle;
				rightArm.yRot -= 0.15F * idle;
				leftArm.yRot += 0.15F * idle;
			}
		}
		rightArm.zRot += breathing;
		leftArm.zRot -= breathing;
		hat.copyFrom(head);
		jacket.copyFrom(body);
		rightSleeve.copyFrom(rightArm);
		leftSleeve.copyFrom(leftArm);
		rightPants.copyFrom(rightLeg);
		leftPants.copyFrom(leftLeg);
	}

	private static float lerp(float start, float end, float amount) {
		return start + (end - start) * amount;
	}
}
