// Stand-in for the game's block entity: data bound to one block in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntity {
    private final BlockPos pos;
    @Nullable
    private Level level;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }

    public CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        return new CompoundTag();
    }

    /**
     * Does nothing here, while the game marks the chunk as changed so it gets saved.
     */
    public void setChanged() {
    }
}
