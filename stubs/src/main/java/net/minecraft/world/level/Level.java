// Stand-in for the game's level: its loaded chunks (blocks and block entities) and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    private final Map<ChunkPos, LevelChunk> loadedChunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public RandomSource getRandom() {
        return random;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void loadChunk(LevelChunk chunk) {
        loadedChunks.put(chunk.getPos(), chunk);
    }

    public boolean isLoaded(BlockPos pos) {
        return loadedChunks.containsKey(new ChunkPos(pos));
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = loadedChunks.get(new ChunkPos(pos));
        // An unloaded chunk reads as air here, while the game loads the chunk to answer.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockStates().getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a state in a loaded chunk; the block entity goes with the block that it belongs to. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = loadedChunks.get(new ChunkPos(pos));
        if (chunk == null) {
            return false;
        }
        // Flags are ignored and no neighbour updates or new block entity follow, unlike the game,
        // which makes a spawner's block entity along with its block.
        chunk.getBlockStates().put(pos, state);
        chunk.getBlockEntities().remove(pos);
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        loadedChunks.get(new ChunkPos(blockEntity.getBlockPos())).getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunks.get(new ChunkPos(pos));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
