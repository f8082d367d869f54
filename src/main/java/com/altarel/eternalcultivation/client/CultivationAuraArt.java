/*
 * Builds a meditating cultivator's aura on an AuraArtMesh from a ground seal, the sculpture drawn
 * by CultivationAuraSculpture, a ring of orbiting clouds and rising particles. scale() folds realm
 * and stage into one size factor that every piece multiplies into its radius, size and alpha. draw
 * takes a reduced first-person path or the full path: compact stops after the clouds, and
 * simplified lowers counts and alpha. Motion comes only from time and seed, so equal inputs give
 * an equal frame.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.effect.KiAuraProfile;

public final class CultivationAuraArt {
	private static final double TAU = Math.PI * 2.0;

	private CultivationAuraArt() {
	}

	/**
	 * Realm maps to a curved size and stage adds up to four percent: realm 10, stage 9 gives (0.2
	 * + 0.62 + 0.18) * 1.0 = 1.0, and realm 5, stage 1 gives (0.2 + 0.3923 * 0.62) * 0.96 ≈ 0.43.
	 */
	public static double scale(KiAuraProfile profile) {
		double realm = profile.realm() / 10.0;
		double stage = 0.96 + (profile.stage() - 1) * 0.04 / 8.0;
		return (0.2 + Math.pow(realm, 1.35) * 0.62 + (profile.realm() == 10 ? 0.18 : 0.0)) * stage;
	}

	public static void draw(
			AuraArtMesh mesh,
			double x,
			double y,
			double z,
			double time,
			double seed,
			KiAuraProfile profile,
			double opacity,
			boolean simplified,
			boolean compact,
			boolean firstPerson,
			double yaw
	) {
		// Nothing is drawn unless MEDITATING is set and HIDDEN is clear, or when opacity is zero.
		if (!profile.flag(KiAuraProfile.MEDITATING) || profile.flag(KiAuraProfile.HIDDEN) || opacity <= 0.0) {
			return;
		}
		double scale = scale(profile);
		double alpha = opacity * (simplified ? 0.85 : 1.0);
		boolean formation = profile.flag(1);
		// Path 2 turns the aura dark only when the formation flag is clear, and the floor seal and
		// particle tiles follow that choice.
		boolean dark = profile.path() == 2 && !formation;
		int floorTile = dark ? AuraArtMesh.DEMON_SEAL : AuraArtMesh.LOTUS_SEAL;
		// The first-person variant draws only the floor (realm 3 and up) and clouds, always in simplified
		// compact form.
		if (firstPerson) {
			if (!formation && profile.realm() >= 3) {
				mesh.floor(floorTile, x, y + 0.025, z, 0.65 + scale * 2.0, time * 0.001, alpha * 0.28, 0xffffff);
			}
			clouds(mesh, x, y, z, time, seed, scale, alpha * 0.3, dark, true, true);
			return;
		}
		// In third person the seal appears from realm 2, one realm earlier than in first person,
		// and path 0 tints it instead of leaving it white.
		if (!formation && profile.realm() >= 2) {
			mesh.floor(
					floorTile,
					x,
					y + 0.027,
					z,
					0.55 + scale * 2.1,
					time * 0.0015,
					alpha * (0.25 + scale * 0.3),
					profile.path() == 0 ? 0xc0d8f5 : 0xffffff
			);
		}
		CultivationAuraSculpture.draw(mesh, x, y, z, time, seed, profile, alpha, simplified, compact, yaw);
		clouds(mesh, x, y, z, time, seed, scale, alpha * (formation ? 0.4 : 0.65), dark, simplified, compact);
		if (compact) {
			return;
		}
		// The ternary binds looser than the addition, so this is 3 when simplified and otherwise 4
		// + realm.
		int count = simplified ? 3 : 4 + profile.realm();
		for (int i = 0; i < count; i++) {
			// Each particle's phase is offset by a fixed fraction, so the particles rise at
			// staggered heights instead of in step, and fract wraps each one back to the bottom.
			double life = KiFlowMesh.fract(time * (formation ? 0.006 : 0.0045) + i * 0.381966);
			double angle = seed + i * 2.399 + time * 0.006;
			double radius = (0.65 + (i % 4) * 0.24) * scale * 1.65;
			double py = y + 0.16 + life * (0.5 + scale * 2.5);
			boolean particleDark = dark || formation && i % 2 == 0;
			int tile = particleDark ? AuraArtMesh.FLAME : formation ? AuraArtMesh.CLOUD : AuraArtMesh.PETAL;
			mesh.billboard(
					tile,
					x + Math.cos(angle) * radius,
					py,
					z + Math.sin(angle) * radius,
					0.06 + scale * 0.06,
					0.08 + scale * 0.08,
					angle + time * 0.018,
					Math.sin(life * Math.PI) * alpha * 0.5,
					particleDark ? formation ? 0x7b668f : 0xffb27d : profile.has(KiAuraProfile.STARS) ? 0xdaf4ff
							: formation ? 0xe3f5ff : 0xfff0ad
			);
		}
	}

	private static void clouds(
			AuraArtMesh mesh,
			double x,
			double y,
			double z,
			double time,
			double seed,
			double scale,
			double alpha,
			boolean dark,
			boolean simplified,
			boolean compact
	) {
		// With scale 1.0 the full ring has 5 + 3 = 8 clouds, spaced evenly by TAU / count. Dark
		// clouds turn the opposite way.
		int count = compact ? 2 : simplified ? 3 : 5 + (int)(scale * 3.0);
		for (int i = 0; i < count; i++) {
			double angle = seed + i * TAU / count + time * (dark ? -0.004 : 0.003);
			double radius = 0.35 + scale * (1.75 + 0.12 * Math.sin(time * 0.018 + i));
			mesh.billboard(
					AuraArtMesh.CLOUD,
					x + Math.cos(angle) * radius,
					y + 0.08 + scale * 0.16 + 0.03 * Math.sin(time * 0.027 + i),
					z + Math.sin(angle) * radius,
					0.30 + scale * 0.85,
					0.16 + scale * 0.34,
					0.04 * Math.sin(time * 0.02 + i),
					alpha * 0.6,
					dark ? 0x7e2948 : 0xe0fff9
			);
		}
	}
}
