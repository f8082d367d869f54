// Stand-in for Minecraft's Mirror (net.minecraft.world.level.block): flips along the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT swaps north/south, FRONT_BACK swaps east/west. */
    public Rotation getRotation(Direction direction) {
        Direction.Axis axis = direction.getAxis();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }

    public Direction mirror(Direction direction) { return getRotation(direction).rotate(direction); }

    public int mirror(int rotation, int positionCount) {
        int half = positionCount / 2;
        int r = rotation > half ? rotation - positionCount : rotation;
        return switch (this) {
            case NONE -> rotation;
            case LEFT_RIGHT -> (half - r + positionCount) % positionCount;
            case FRONT_BACK -> (positionCount - r) % positionCount;
        };
    }
}
