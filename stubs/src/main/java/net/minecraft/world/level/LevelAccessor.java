// Stand-in for Minecraft's LevelAccessor (net.minecraft.world.level): a readable/writable level with time, difficulty, sounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    long dayTime();

    MinecraftServer getServer();

    Difficulty getDifficulty();

    RandomSource getRandom();

    void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void levelEvent(Player except, int type, BlockPos pos, int data);

    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }

    /**
     * Built from difficulty alone; Minecraft's Level also weighs time of day, the chunk's
     * inhabited time and moon phase.
     */
    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }

    default void blockUpdated(BlockPos pos, Block block) {}
}
