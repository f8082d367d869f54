// Stand-in for Minecraft's StructurePiece (net.minecraft.world.level.levelgen.structure): a box of a structure placed chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads the common fields written by {@link #createTag}. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), BoundingBox.fromIntArray(boxArray(tag)));
        int o = tag.contains("O") ? tag.getInt("O") : -1;
        setOrientation(o < 0 ? null : Direction.from2DDataValue(o));
    }

    private static int[] boxArray(CompoundTag tag) {
        int[] box = tag.getIntArray("BB");
        // A missing or malformed box becomes all zeros here, where Minecraft fails to load the
        // piece.
        return box.length == 6 ? box : new int[6];
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.STRUCTURE_PIECE.getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putIntArray("BB", boundingBox.toIntArray());
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public StructurePieceType getType() { return type; }
    public int getGenDepth() { return genDepth; }
    public void setGenDepth(int genDepth) { this.genDepth = genDepth; }
    public BoundingBox getBoundingBox() { return boundingBox; }
    public Direction getOrientation() { return orientation; }
    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }

    public BlockPos getLocatorPosition() {
        return boundingBox.getCenter();
    }

    public void move(int dx, int dy, int dz) {
        boundingBox.move(dx, dy, dz);
    }

    public boolean isCloseToChunk(ChunkPos chunk, int distance) {
        int cx = chunk.getMinBlockX(), cz = chunk.getMinBlockZ();
        return boundingBox.intersects(cx - distance, cz - distance, cx + 15 + distance, cz + 15 + distance);
    }

    /**
     * Orientation picks how local x/z map onto the box: SOUTH (or none) is the identity, NORTH flips z,
     * WEST and EAST swap the axes. Mirror and rotation are chosen so block facings follow the same mapping.
     */
    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
        if (orientation == null) {
            mirror = Mirror.NONE;
            rotation = Rotation.NONE;
        } else {
            // Minecraft maps SOUTH to a LEFT_RIGHT mirror, WEST to LEFT_RIGHT with CLOCKWISE_90,
            // EAST to CLOCKWISE_90 alone, and NORTH to neither. This stub mirrors NORTH and EAST
            // instead, so block facings from placeBlock differ from Minecraft's, while getWorldX
            // and getWorldZ match.
            switch (orientation) {
                case NORTH -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.NONE; }
                case WEST -> { mirror = Mirror.NONE; rotation = Rotation.CLOCKWISE_90; }
                case EAST -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.CLOCKWISE_90; }
                default -> { mirror = Mirror.NONE; rotation = Rotation.NONE; }
            }
        }
    }

    protected int getWorldX(int x, int z) {
        if (orientation == null) return boundingBox.minX() + x;
        return switch (orientation) {
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> boundingBox.minX() + x;
        };
    }

    protected int getWorldY(int y) {
        return boundingBox.minY() + y;
    }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return boundingBox.minZ() + z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> boundingBox.minZ() + z;
        };
    }

    protected BlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Places the state at local coordinates, only when the world position lies inside {@code box}. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) return;
        if (mirror != Mirror.NONE) state = state.mirror(mirror);
        if (rotation != Rotation.NONE) state = state.rotate(rotation);
        // After this setBlock, Minecraft schedules a zero-delay tick for any fluid now at the
        // position and marks certain blocks for post-processing. This stub does neither.
        level.setBlock(pos, state, 2);
    }

    protected BlockState getBlock(WorldGenLevel level, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        return box.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    protected void generateBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY,
            int maxZ, BlockState edge, BlockState inside, boolean keepAir) {
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            if (keepAir && getBlock(level, x, y, z, box).isAir()) continue;
            boolean isEdge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
            placeBlock(level, isEdge ? edge : inside, x, y, z, box);
        }
    }

    protected void generateAirBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX,
            int maxY, int maxZ) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++)
            placeBlock(level, air, x, y, z, box);
    }
}
