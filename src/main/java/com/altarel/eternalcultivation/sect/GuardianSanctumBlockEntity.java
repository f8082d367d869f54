/*
 * Keeps one sanctum's guardian alive and tracked. Every 20 game ticks the server tick marks the
 * sanctum defeated from the JadeSpringDefeats record. Otherwise, with a player close and the
 * surrounding chunks entity-ticking, it confirms the bound guardian, rebinds to a matching one
 * nearby, or spawns a new one after a grace period. The bound UUID and the defeated flag are saved
 * with the block, but the grace counter is not, so it restarts at zero after a reload.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.entity.ModEntities;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Persistent ownership of one guardian sanctum; safely rediscovers a guardian after chunk reloads. */
public final class GuardianSanctumBlockEntity extends BlockEntity {
    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "eternal_cultivation");
    /**
     * One block entity type is shared by all three sanctum blocks.
     */
    public static final Supplier<BlockEntityType<GuardianSanctumBlockEntity>> TYPE = TYPES.register("guardian_sanctum",
            () -> BlockEntityType.Builder.of(GuardianSanctumBlockEntity::new,
                    ModBlocks.PHOENIX_SANCTUM.get(), ModBlocks.DRAGON_SANCTUM.get(), ModBlocks.XUANWU_SANCTUM.get()).build(null));

    /**
     * missingTicks counts, in steps of 20, how long a bound guardian has been unfindable.
     */
    private UUID guardian; private boolean defeated; private int missingTicks;

    public GuardianSanctumBlockEntity(BlockPos pos, BlockState state) { super(TYPE.get(), pos, state); }
    /**
     * Casts the current block, so this entity must sit on a GuardianSanctumBlock.
     */
    public GuardianKind kind() { return ((GuardianSanctumBlock) getBlockState().getBlock()).kind; }
    public boolean isDefeated() { return defeated; }
    public UUID guardianId() { return guardian; }

    public void defeated(CelestialGuardian boss) {
        // Only the bound UUID can close the sanctum; a guardian of the same kind spawned elsewhere
        // cannot.
        if (guardian != null && guardian.equals(boss.getUUID()) && !defeated) { defeated = true; setChanged(); }
    }

    public static void tick(Level world, BlockPos pos, BlockState state, GuardianSanctumBlockEntity altar) {
        if (!(world instanceof ServerLevel level) || level.getGameTime() % 20L != 0L) return;
        if (!altar.defeated && JadeSpringDefeats.get(level).contains(pos, altar.guardian)) { altar.defeated = true; altar.setChanged(); }
        if (altar.defeated || level.getDifficulty() == Difficulty.PEACEFUL) return;
        boolean nobodyNear = level.players().stream().noneMatch(player ->
                player.isAlive() && !player.isCreative() && !player.isSpectator()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < 42.0 * 42.0);
        if (nobodyNear) return;
        // Samples a 5x5 grid of points 16 blocks apart, reaching 32 blocks each way; nothing is
        // searched or spawned unless all of it is loaded and entity-ticking.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos check = pos.offset(x * 16, 0, z * 16);
            if (!level.hasChunkAt(check) || !level.isPositionEntityTicking(check)) return;
        }
        if (altar.guardian != null && level.getEntity(altar.guardian) instanceof CelestialGuardian boss && boss.isAlive()) {
            altar.missingTicks = 0; return;
        }
        // The box reaches 40 blocks around the block, and only a living guardian of this kind
        // anchored to this exact position counts.
        List<CelestialGuardian> found = level.getEntitiesOfClass(CelestialGuardian.class, new AABB(pos).inflate(40),
                guardian -> guardian.kind() == altar.kind() && pos.equals(guardian.sanctumAnchor()) && guardian.isAlive());
        if (!found.isEmpty()) { altar.guardian = found.getFirst().getUUID(); altar.missingTicks = 0; altar.setChanged(); return; }
        // With a guardian bound but missing, the counter grows by 20 per check and a spawn happens
        // on the tenth check, when it reaches 200; a sanctum that never had a guardian spawns at
        // once.
        if (altar.guardian != null && (altar.missingTicks += 20) < 200) return;
        altar.spawnGuardian(level);
    }

    public boolean spawnGuardian(ServerLevel level) {
        if (defeated || level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (guardian != null && level.getEntity(guardian) instanceof CelestialGuardian existing && existing.isAlive()) return false;
        CelestialGuardian boss = ModEntities.guardian(kind()).create(level);
        // The guardian starts at the centre of the block nine blocks north of the altar, at the
        // altar's height.
        boss.setPos(worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() - 8.5);
        boss.bindSanctum(worldPosition);
        // A blocked spot leaves the old binding and counter as they are, so every later check
        // tries again.
        if (level.noCollision(boss) && level.addFreshEntity(boss)) {
            guardian = boss.getUUID(); missingTicks = 0; setChanged(); return true;
        }
        return false;
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries); tag.putBoolean("Defeated", defeated);
        if (guardian != null) tag.putUUID("Guardian", guardian);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries); defeated = tag.getBoolean("Defeated");
        guardian = tag.hasUUID("Guardian") ? tag.getUUID("Guardian") : null;
    }
}
