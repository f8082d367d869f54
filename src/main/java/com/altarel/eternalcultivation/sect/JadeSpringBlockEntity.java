/*
 * Holds one jade spring's seal state and drives its guardian on the server. Once a second, tick
 * consults the level's defeat record, then either keeps releasing the essence basin or, with a
 * qualifying player near and the surrounding chunks ticking, tracks, adopts or respawns the
 * guardian qilin. defeated() unseals directly when the tracked guardian is passed in. Only the
 * unsealed flag and guardian UUID persist.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.entity.JadeflameQilin;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JadeSpringBlockEntity extends BlockEntity {
    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "eternal_cultivation");
    public static final Supplier<BlockEntityType<JadeSpringBlockEntity>> TYPE = TYPES.register(
            "jade_spring_seal",
            () -> BlockEntityType.Builder.of(JadeSpringBlockEntity::new, ModBlocks.JADE_SPRING_SEAL.get()).build(null));
    /**
     * Compared against squared distance, so any player within 48 blocks wakes the guardian.
     */
    private static final double WAKE_RANGE_SQUARED = 48.0 * 48.0;
    /**
     * Counted up by 20 per qualifying check, so ten consecutive one-second checks without a
     * guardian reach it.
     */
    private static final int MISSING_REPLACEMENT_TICKS = 200;

    private UUID guardian;
    private boolean unsealed;
    private int missingTicks;

    public JadeSpringBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE.get(), pos, state);
    }

    public boolean isUnsealed() { return unsealed; }
    public UUID guardianId() { return guardian; }

    /**
     * Ignored unless called server-side, while still sealed, with the exact qilin whose UUID this
     * spring tracks, so any other qilin cannot unseal it.
     */
    public void defeated(JadeflameQilin qilin) {
        if (level == null || level.isClientSide || unsealed || guardian == null
                || !guardian.equals(qilin.getUUID())) return;
        unsealed = true;
        setChanged();
        releaseLoadedCells();
    }

    private void releaseLoadedCells() {
        // The basin is the 5x5 area one block below the seal and 3 to 7 blocks south (x -2..2, z
        // 3..7), which matches the sealed essence inside the quartz rim the structure places.
        for (int x = -2; x <= 2; x++) for (int z = 3; z <= 7; z++) {
            BlockPos cell = worldPosition.offset(x, -1, z);
            // Unloaded cells are skipped rather than loaded, and only still-sealed blocks are
            // swapped, so the per-second repeat converts cells as their chunks load.
            if (level.hasChunkAt(cell) && level.getBlockState(cell).is(ModBlocks.SEALED_JADE_ESSENCE.get()))
                level.setBlock(cell, ModBlocks.PRIMORDIAL_JADE_ESSENCE.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    public static void tick(Level world, BlockPos pos, BlockState ignoredState, JadeSpringBlockEntity spring) {
        if (!(world instanceof ServerLevel level) || level.getGameTime() % 20L != 0) return;
        // The level's saved defeat record is checked before every other bail (e.g. Peaceful),
        // so a recorded defeat of this spring's guardian always unseals it.
        if (!spring.unsealed && JadeSpringDefeats.get(level).contains(pos, spring.guardian)) {
            spring.unsealed = true;
            spring.setChanged();
        }
        // An unsealed spring only keeps converting basin cells and never tracks or spawns a
        // guardian again.
        if (spring.unsealed) { spring.releaseLoadedCells(); return; }
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        // Dead, creative and spectator players never count; distance is taken from the block's
        // horizontal centre at its base height.
        boolean eligible = level.players().stream().anyMatch(player ->
                player.isAlive() && !player.isCreative() && !player.isSpectator()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < WAKE_RANGE_SQUARED);
        if (!eligible) return;
        // Every chunk in the surrounding 5x5 area must be loaded and entity-ticking.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            // Offsets step by 16 so one point is sampled per chunk; any unloaded or non-ticking
            // chunk skips the whole check, so missingTicks cannot grow while the area is partly
            // loaded.
            BlockPos check = pos.offset(x * 16, 0, z * 16);
            if (!level.hasChunkAt(check) || !level.isPositionEntityTicking(check)) return;
        }
        if (spring.guardian != null && level.getEntity(spring.guardian) instanceof JadeflameQilin alive && alive.isAlive()) {
            spring.missingTicks = 0;
            return;
        }
        // When the UUID lookup fails, a living qilin within 40 blocks anchored to this seal is
        // adopted, taking the first one returned, and its UUID is tracked from then on.
        List<JadeflameQilin> found = level.getEntitiesOfClass(
                JadeflameQilin.class,
                new AABB(pos).inflate(40.0),
                qilin -> pos.equals(qilin.springAnchor()) && qilin.isAlive());
        if (!found.isEmpty()) {
            spring.guardian = found.getFirst().getUUID();
            spring.missingTicks = 0;
            spring.setChanged();
            return;
        }
        // At least 10 seconds of verified absence before replacing an existing guardian.
        // A first spawn (no guardian ever recorded) needs no grace.
        if (spring.guardian != null) {
            spring.missingTicks += 20;
            if (spring.missingTicks < MISSING_REPLACEMENT_TICKS) return;
        }
        // A failed spawn leaves missingTicks at or past the grace, so the next qualifying check
        // retries at once.
        spring.spawnGuardian(level);
    }

    public boolean spawnGuardian(ServerLevel level) {
        // Rechecks seal and difficulty itself so it can be called outside tick, and refuses to
        // replace a guardian that is still alive.
        if (unsealed || level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (guardian != null && level.getEntity(guardian) instanceof JadeflameQilin alive && alive.isAlive()) return false;
        JadeflameQilin qilin = ModEntities.JADEFLAME_QILIN.get().create(level);
        // The guardian spawns 7 blocks north of the seal's centre, at seal height. Yaw 0 faces
        // south, towards the seal.
        qilin.setPos(worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() - 6.5);
        qilin.bindSpring(worldPosition);
        qilin.setYRot(0.0F);
        // A blocked spawn spot adds no entity; the UUID is recorded and the grace counter cleared
        // only after addFreshEntity succeeds.
        if (!level.noCollision(qilin) || !level.addFreshEntity(qilin)) return false;
        guardian = qilin.getUUID();
        missingTicks = 0;
        setChanged();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // missingTicks is not written, so the grace period restarts from zero after a reload.
        tag.putBoolean("Unsealed", unsealed);
        if (guardian != null) tag.putUUID("Guardian", guardian);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        unsealed = tag.getBoolean("Unsealed");
        guardian = tag.hasUUID("Guardian") ? tag.getUUID("Guardian") : null;
    }
}
