// Stand-in for Minecraft's Rotation (net.minecraft.world.level.block): quarter turns around the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) { return values()[(ordinal() + other.ordinal()) % 4]; }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) return direction;
        return switch (this) {
            case NONE -> direction;
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
        };
    }

    public int rotate(int rotation, int positionCount) {
        int quarter = positionCount / 4;
        return switch (this) {
            case NONE -> rotation;
            case CLOCKWISE_90 -> (rotation + quarter) % positionCount;
            // Steps are multiples of positionCount / 4 here; Minecraft's positionCount / 2 and
            // positionCount * 3 / 4 differ when positionCount isn't divisible by 4.
            case CLOCKWISE_180 -> (rotation + 2 * quarter) % positionCount;
            case COUNTERCLOCKWISE_90 -> (rotation + 3 * quarter) % positionCount;
        };
    }
}
