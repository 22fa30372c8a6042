// Stand-in for the game's block entity types: only the spawner's.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = new BlockEntityType<>();
}
