// Stand-in for NeoForge's CropGrowEvent (net.neoforged.neoforge.event.level.block): a crop about to grow / having grown.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class CropGrowEvent extends BlockEvent {
    protected CropGrowEvent(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }

    /** Result DEFAULT lets the crop's own rules decide, DO_NOT_GROW blocks the growth. */
    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }

        public Result getResult() { return result; }
        public void setResult(Result result) { this.result = result; }

        public enum Result { GROW, DEFAULT, DO_NOT_GROW }
    }

    public static class Post extends CropGrowEvent {
        private final BlockState original;

        public Post(Level level, BlockPos pos, BlockState original, BlockState state) {
            super(level, pos, state);
            this.original = original;
        }

        public BlockState getOriginalState() { return original; }
    }
}
