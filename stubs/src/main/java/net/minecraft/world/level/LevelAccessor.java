// Stand-in for the game's view of a level that events hand out.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    boolean removeBlock(BlockPos pos, boolean isMoving);
}
