// Stand-in for the game's data component types, only the one the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class DataComponents {
    public static final DataComponentType<TypedEntityData<BlockEntityType<?>>> BLOCK_ENTITY_DATA = new DataComponentType<>();

    private DataComponents() {
    }
}
