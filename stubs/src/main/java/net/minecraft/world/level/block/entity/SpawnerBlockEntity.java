// Stand-in for the game's spawner block entity: the entity it spawns (SpawnData).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public class SpawnerBlockEntity extends BlockEntity {
    private CompoundTag spawnData = new CompoundTag();

    public SpawnerBlockEntity(BlockPos pos) {
        super(pos);
    }

    /**
     * Replaces all of SpawnData and ignores the random, while the game sets only the id inside the
     * current entity tag.
     */
    public void setEntityId(EntityType<?> type, RandomSource random) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        spawnData = new CompoundTag();
        spawnData.put("entity", entity);
    }

    @Override
    public CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("SpawnData", spawnData.copy());
        return tag;
    }
}
