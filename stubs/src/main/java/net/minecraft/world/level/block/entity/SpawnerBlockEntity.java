// Stand-in for the game's spawner block entity: the entity it spawns (SpawnData) and, when set,
// its weighted alternatives (SpawnPotentials).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class SpawnerBlockEntity extends BlockEntity {
    private CompoundTag spawnData = new CompoundTag();
    @Nullable
    private ListTag spawnPotentials;

    public SpawnerBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        spawnData = new CompoundTag();
        spawnData.put("entity", entity);
        spawnPotentials = null;
    }

    public void setSpawnPotentials(@Nullable ListTag spawnPotentials) {
        this.spawnPotentials = spawnPotentials;
    }

    @Override
    public CompoundTag saveWithoutMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("SpawnData", spawnData.copy());
        if (spawnPotentials != null) {
            tag.put("SpawnPotentials", spawnPotentials.copy());
        }
        return tag;
    }
}
